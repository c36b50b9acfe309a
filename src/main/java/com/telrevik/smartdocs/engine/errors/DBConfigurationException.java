/*
 * Carries an optional message; it extends Throwable, so catch (Exception) blocks do not catch it.
 */
package com.telrevik.smartdocs.engine.errors;

public class DBConfigurationException extends Throwable {

    public DBConfigurationException(String msg) {
        super(msg);
    }

    public DBConfigurationException() {
        super();
    }

}
