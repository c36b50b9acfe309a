/*
 * Carries an optional message; it extends Throwable directly, so catch (Exception) skips it.
 */
package com.telrevik.smartdocs.engine.errors;

public class QueueAllocationException extends Throwable {

    public QueueAllocationException(String msg) {
        super(msg);
    }

    public QueueAllocationException() {
        super();
    }

}
