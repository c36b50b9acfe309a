package com.telrevik.smartdocs.engine.preview.modules.microsoft;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds one process-wide property set; each init replaces it, so the last loaded file wins.
 */
public class PropertyLoader {
	private PropertyLoader() {

	}

	public static void init(String file) throws IOException {
		props = new Properties();
		InputStream stream = new FileInputStream(file);
		props.loadFromXML(stream);
		stream.close();
	}

	public static String get(String attribute) throws RuntimeException {

		if (null == props) {
			throw new RuntimeException("Properties not initialized.");
		}
		// A missing key yields an empty string, never null.
		return props.getProperty(attribute, "");
	}

	private static Properties props = null;
}
