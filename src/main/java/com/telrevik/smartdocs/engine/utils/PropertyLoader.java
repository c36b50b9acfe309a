package com.telrevik.smartdocs.engine.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyLoader {
	/**
	 * Default constructor.
	 */
	public PropertyLoader() {
		super();
	}

	/**
	 * Loads the properties from the given XML property file.
	 * 
	 * @param file
	 *            path of the XML property file.
	 */
	public synchronized void init(String file) {
		props = new Properties();
		try (InputStream stream = new FileInputStream(file)) {
			props.loadFromXML(stream);
		} catch (IOException ex) {
			System.out.println("Failed to load inputfile xml  [class :PropertyLoader]:" + ex);
		}
	}

	/**
	 * Method to get the configuration properties.
	 * 
	 * @return the list of Properties object.
	 */
	public synchronized Properties get() {

		if (null == props) {
			throw new RuntimeException("Properties not initialized.");
		} else
			return props;
	}

	/***************************************************************************
	 * Properties object(a list of name/value) attached to each property file.
	 * 
	 */
	private static Properties props = null;

}
