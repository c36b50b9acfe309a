/*
 * Handles the publisher install request. Only POST is accepted, and the form-encoded body is read
 * asynchronously. Once a company value is found, the company's setup runs through
 * PostConfig.build, and then a fixed XML success document is written. A missing company is
 * answered with 400 and a failed setup with 500, both through ErrorParser.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.errors.InitException;
import com.telrevik.smartdocs.engine.errors.PostInitException;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.http.HttpServerResponse;

public class InstallCompany {

    /**
     * emitResponse() method - process the request
     * <p>
     * provides as a utility method for the HttpRequestHandler class method to invoke
     */


    public static void emitResponse(HttpServerRequest request, HttpServerResponse response) {

        // The method comparison ignores case; anything but POST gets the GET-method error and no
        // body is read.
        if (!request.method().toLowerCase().equals("post")) {

            ErrorParser.emitExceptionForGetMethod(response);
            return;
        }

        processRequest(request);

    }


    /**
     * processRequest() method - parses the form-encoded request body and replies
     */

    private static void processRequest(HttpServerRequest req) {

        Map<String, String> params = new HashMap<>();

        // The handler runs once the whole body has arrived, after processRequest has already
        // returned.
        req.bodyHandler(new Handler<Buffer>() {

            @Override
            public void handle(Buffer buffer) {

                LogManager.logger.info("Request params: " + buffer.toString());

                String[] paramSplits = buffer.toString().split("&");
                if (paramSplits.length > 0) {

                    for (String param : paramSplits) {

                        // Splitting a=b=c gives three parts, and only b is kept as the value; a
                        // pair like company= splits to one part because trailing empty strings are
                        // dropped, so it is skipped.
                        String[] valueSplits = param.split("=");

                        if (valueSplits.length > 1) {

                            try {

                                // Only the value is URL-decoded and the key is used raw; a
                                // repeated key keeps its last value, and a value that fails to
                                // decode is logged and left out.
                                params.put(valueSplits[0], URLDecoder.decode(valueSplits[1], "UTF-8"));

                            } catch (UnsupportedEncodingException | IllegalArgumentException ex) {

                                LogManager.logger.error(ex);

                            }

                        }

                    }

                    // Reply once, after all params are collected
                    if (params.containsKey("company")) {

                        // A failed build is reported as a 500 carrying the exception message, and
                        // no success document is sent.
                        try {

                            sendReply(params, req.response());

                        } catch (PostInitException | InitException ex) {

                            LogManager.logger.error(ex);
                            ErrorParser.emit(req.response(), 500, "Publisher installation failed. " + ex.getMessage());

                        }

                    } else {

                        ErrorParser.emit(req.response(), 400, "The company parameter is required.");

                    }

                }

            }

        });

    }


    private static void sendReply(Map<String, String> params, HttpServerResponse response)
            throws PostInitException, InitException {

        String company = params.get("company");
        LogManager.logger.info("Request received to start preview process for " + company);


        // Runs before the success body is written, so a 200 is sent only after the company's
        // folders, configuration file and queue consumers are set up without an exception.
        PostConfig.build(company);


        //Send 200 through response

        StringBuffer buffer = new StringBuffer();

        buffer.append(
                "<installResponse><header><code>200</code><message>Success</message></header></installResponse>");

        response.headers().set("Content-Type", "text/xml");
        response.end(buffer.toString());

        LogManager.logger.info("Setup completed for " + company);


    }

}
