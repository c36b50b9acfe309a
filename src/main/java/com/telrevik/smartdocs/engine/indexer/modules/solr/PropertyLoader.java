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
        Properties loaded = new Properties();
        props.set(loaded);

        try (InputStream stream = new FileInputStream(file)) {
            // Expects the Properties XML format, not key=value text.
            loaded.loadFromXML(stream);
        }
    }

    public static String get(String attribute) throws RuntimeException {  
        if(null == props.get()) {
            throw new RuntimeException("Properties not initialized.");
        }
        // A missing key returns an empty string, never null.
        return props.get().getProperty(attribute, "");
    }

    // One set for each thread, so the indexer jobs of several worker threads do not read each
    // other's file.
    private static final ThreadLocal<Properties> props = new ThreadLocal<Properties>();
}
