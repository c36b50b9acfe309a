/*
 * Message-carrying checked throwable; catch (Exception) does not catch it, being no Exception.
 */
package com.telrevik.smartdocs.engine.errors;

public class BootstrapException extends Throwable {

    public BootstrapException(String msg) {
        super(msg);
    }

    public BootstrapException() {
        super();
    }

}
