/*
 * Carries an optional message; as a Throwable, not an Exception, catch (Exception) misses it.
 */
package com.telrevik.smartdocs.engine.errors;

public class AnalyzerException extends Throwable {

    public AnalyzerException(String msg) {
        super(msg);
    }

    public AnalyzerException() {
        super();
    }

}
