package com.telrevik.smartdocs.engine.core;

import org.vertx.java.core.http.HttpServerResponse;

public class InfoService {

    /**
     * emitInfo method - displays the service status
     * <p>
     * provides as a utility method for the HttpRequestHandler class method to invoke
     */

    public static void emitInfo(HttpServerResponse response) {


        StringBuilder buffer = new StringBuilder();
        buffer.append("<b>SmartDocs Preview Server (6.3) is up and running ...");


        //  @formatter:off
        response.headers()
                .set("Content-Type", "text/html");

        response.end(buffer.toString());
        //  @formatter:on


    }

}
