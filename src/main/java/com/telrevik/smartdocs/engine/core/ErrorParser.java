package com.telrevik.smartdocs.engine.core;

import org.vertx.java.core.http.HttpServerResponse;

public class ErrorParser {

    /**
     * emitException() method - answers a path the engine does not serve (404)
     */

    public static void emitException(HttpServerResponse response) {
        emit(response, 404, "The requested resource is not available.");
    }


    /**
     * emitExceptionForGetMethod() method - answers install or uninstall called without POST (405)
     */

    public static void emitExceptionForGetMethod(HttpServerResponse response) {
        emit(response, 405, "Only the POST method is supported for this request.");
    }


    /**
     * emit() method - answers with the given HTTP status code and message
     */

    public static void emit(HttpServerResponse response, int code, String message) {

        StringBuilder buffer = new StringBuilder();
        buffer.append("<errorResponse><header><code>").append(code).append("</code><message>");
        buffer.append(message);
        buffer.append("</message></header></errorResponse>");

        response.setStatusCode(code);
        response.headers().set("Content-Type", "text/xml");
        response.end(buffer.toString());
    }

}
