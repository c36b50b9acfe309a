/*
 * Dispatches each incoming HTTP request by its lowercased URI: the root path gets the status page,
 * and the two publisher paths go to InstallCompany and UninstallCompany. Anything else is answered
 * by ErrorParser.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.utils.LogManager;

import org.vertx.java.core.Handler;
import org.vertx.java.core.http.HttpServerRequest;

public class HttpRequestHandler implements Handler<HttpServerRequest> {

    @Override
    public void handle(final HttpServerRequest req) {

        //  @formatter:off

        switch (req.uri().toLowerCase()) {

            case "/":
                LogManager.logger.info("Processing the HTTP request - /");
                InfoService.emitInfo(req.response());

                break;

            case "/install/publisher":
                LogManager.logger.info("Processing the HTTP request - /install/publisher");
                InstallCompany.emitResponse(req, req.response());

                break;

            case "/uninstall/publisher":
                LogManager.logger.info("Processing the HTTP request - /uninstall/publisher");
                UninstallCompany.emitResponse(req, req.response());

                break;

            // The match is on the whole URI string, so /Install/Publisher matches but
            // /install/publisher/ falls through to here.
            default:
                ErrorParser.emitException(req.response());

                break;

        }
        //  @formatter:on

    }

}
