/*
 * Reads settings from a properties file into one static map that other engine classes read back
 * through getConfiguration. getDSConfigItems fills that map, so it must run before any caller
 * needs a setting. getConfigProperties does the file reading and turns any failure into
 * InitException. loadDSProps copies four known keys into a new map.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.errors.InitException;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DSConfig {

    private static final HashMap<String, String> map = new HashMap<>();


    /**
     * getDSConfigItems() method - loads the DS settings into a static hash map
     */
    public static HashMap getDSConfigItems(String bootstrapBaseFile) throws InitException {

        Properties props = getConfigProperties(bootstrapBaseFile);

        Set<String> names = props.stringPropertyNames();
        // With no scheduler, the Rx chain runs on the calling thread, so every key is in the map
        // before the method returns; a second call adds or overwrites keys but never removes
        // earlier ones.
        Observable.just(names).flatMap(new Func1<Set<String>, Observable<String>>() {
            @Override
            public Observable<String> call(Set<String> keys) {
                return Observable.from(keys);
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String key) {
                map.put(key, props.getProperty(key));
            }
        });

        return map;

    }

    /**
     * Any failure to open or parse the file, such as a missing path, is logged and replaced by
     * InitException with a fixed message, so the cause appears only in the log.
     */
    public static Properties getConfigProperties(String bootstrapBaseFile) throws InitException {

        Properties properties = new Properties();

        try (FileInputStream fin = new FileInputStream(bootstrapBaseFile)) {
            properties.load(fin);
        } catch (Exception e) {
            LogManager.logger.info(e);
            e.printStackTrace();
            throw new InitException("Configuration initialization failed.");
        }

        return properties;
    }

    public static HashMap loadDSProps(final HashMap<String, String> config) {

        // A key absent from config is stored here with a null value, and the static map is left
        // untouched.
        HashMap<String, String> map = new HashMap<String, String>() {
            {
                put("sdport", config.get("sdport"));
                put("dbhost", config.get("dbhost"));
                put("dbuser", config.get("dbuser"));
                put("dbpwd", config.get("dbpwd"));
            }
        };

        return map;
    }


    public static HashMap<String, String> getConfiguration() {
        return map;
    }

}
