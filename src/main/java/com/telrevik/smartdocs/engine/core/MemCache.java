/*
 * Lazily created single instance holding one Properties set per company. keep must have stored a
 * company's loaded configuration before give can read a key for it.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.utils.PropertyLoader;

import java.util.HashMap;
import java.util.Properties;

public class MemCache {

    private static MemCache instance;
    private static HashMap<String, Properties> _cache;

    private MemCache() {}



    public static MemCache getInstance() {

        if (instance == null) {

            _cache = new HashMap<String, Properties>(20);
            instance = new MemCache();

        }


        return instance;
    }



    public void keep(String company, PropertyLoader props) {

        // A second keep for the same company replaces its earlier Properties.
        _cache.put(company, props.get());
    }

    public String give(String company, String key) {

        Properties props = _cache.get(company);
        return props.getProperty(key);

    }

}
