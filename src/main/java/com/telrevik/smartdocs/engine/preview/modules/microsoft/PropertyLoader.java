package com.telrevik.smartdocs.engine.preview.modules.microsoft;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds one property set for each thread; each init replaces the thread's set, so the last file
 * loaded on a thread wins there.
 */
public class PropertyLoader {
	private PropertyLoader() {

	}

	public static void init(String file) throws IOException {
		Properties loaded = new Properties();
		props.set(loaded);
		try (InputStream stream = new FileInputStream(file)) {
			loaded.loadFromXML(stream);
		}
	}

	public static String get(String attribute) throws RuntimeException {

		if (null == props.get()) {
			throw new RuntimeException("Properties not initialized.");
		}
		// A missing key yields an empty string, never null.
		return props.get().getProperty(attribute, "");
	}

	private static final ThreadLocal<Properties> props = new ThreadLocal<Properties>();
}
