package com.telrevik.smartdocs.engine.indexer.modules.solr;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyLoader {
    private PropertyLoader(){}

    public static void init(String file) throws IOException{
        // props is replaced before loading, so a failed load leaves an empty set rather than the
        // previous values.
        props = new Properties();

        InputStream stream = new FileInputStream(file);
        // Expects the Properties XML format, not key=value text.
        props.loadFromXML(stream);
        stream.close();
    }

    public static String get(String attribute) throws RuntimeException {  
        if(null == props) {
            throw new RuntimeException("Properties not initialized.");
        }
        // A missing key returns an empty string, never null.
        return props.getProperty(attribute, "");
    }

    private static Properties props = null;
}
