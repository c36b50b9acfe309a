/*
 * Carries an optional message; as a Throwable subclass, catch (Exception) never catches it.
 */
package com.telrevik.smartdocs.engine.errors;

public class InvalidCommandException extends Throwable {

    public InvalidCommandException(String msg) {
        super(msg);
    }

    public InvalidCommandException() {
        super();
    }

}
