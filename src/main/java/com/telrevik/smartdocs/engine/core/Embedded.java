package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.errors.BootstrapException;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.util.HashMap;

import org.vertx.java.core.Vertx;
import org.vertx.java.core.VertxFactory;

/**
 * Starts an embedded Vert.x HTTP server on the trimmed sdport setting and routes every request to
 * HttpRequestHandler. It then holds the calling thread by blocking on standard input.
 */
public class Embedded {

    /**
     * run() method - bakes up the Vert.x server instance
     */

    public static void run(HashMap<String, String> map) throws BootstrapException {

        try {

            Vertx vertx = VertxFactory.newVertx();
            vertx.createHttpServer().requestHandler(new HttpRequestHandler())
                    .listen(Integer.parseInt(map.get("sdport").trim()));

            LogManager.logger.info("Server started on " + map.get("sdport").trim());
            // Returns once a byte or end of input arrives on stdin.
            System.in.read();

        } catch (Exception e) {
            throw new BootstrapException("Server instance failed to start.");
        }

    }

}
