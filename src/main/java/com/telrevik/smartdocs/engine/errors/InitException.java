/*
 * Optional-message throwable outside Exception; callers must declare or catch it explicitly.
 */
package com.telrevik.smartdocs.engine.errors;

public class InitException extends Throwable {

    public InitException(String msg) {
        super(msg);
    }

    public InitException() {
        super();
    }

}
