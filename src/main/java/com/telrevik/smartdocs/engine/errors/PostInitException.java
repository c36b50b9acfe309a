/*
 * Message-carrying checked throwable; not an Exception, so catch (Exception) misses it.
 */
package com.telrevik.smartdocs.engine.errors;

public class PostInitException extends Throwable {

    public PostInitException(String msg) {
        super(msg);
    }

    public PostInitException() {
        super();
    }

}
