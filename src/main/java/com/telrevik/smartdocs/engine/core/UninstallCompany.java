/*
 * Uninstalls a company over HTTP. A POST request's body is read asynchronously and parsed as
 * form-encoded pairs; when a "company" value is present, its temporary resources are cleaned up,
 * its configuration file is deleted, and an XML reply is written. Any other method gets the
 * GET-method error, and a missing company gets a 400.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.errors.InitException;
import com.telrevik.smartdocs.engine.errors.PostInitException;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.http.HttpServerResponse;

/**
 * Handles un-installation of a company from the engine
 *
 */

public class UninstallCompany {


    /**
     * The method name is lowercased before comparing, so "POST" and "post" both pass; every other
     * verb takes the error branch.
     */
    public static void emitResponse ( HttpServerRequest request, HttpServerResponse response) {

        // Accept only post method
        if (!request.method().toLowerCase().equals("post")) {
            ErrorParser.emitExceptionForGetMethod(response);
        } else {
            processRequest(request);
        }
    }

    /**
     * Takes care of request inputs
     *
     * @param req
     */
    private static void processRequest (HttpServerRequest req) {

        final Map<String, String> params = new HashMap<String, String>();

        // The handler runs only after the whole body has arrived, so parsing and the reply both
        // happen here rather than when processRequest returns.
        req.bodyHandler(new Handler<Buffer>() {
            @Override
            public void handle(Buffer buffer) {
                LogManager.logger.info("Request params: " + buffer.toString());
                String[] paramSplits = buffer.toString().split("&");

                if(paramSplits.length > 0){

                    for(String param:paramSplits){

                        // A pair with no value, such as "company=", splits to one element and is
                        // skipped, so an empty company is treated as missing and gets the 400
                        // reply.
                        String[] valueSplits = param.split("=");

                        if(valueSplits.length > 1){
                            try{
                                // "a%20b" decodes to "a b". A malformed escape throws
                                // IllegalArgumentException, which is logged, and only that pair is
                                // dropped. A repeated key keeps its last value.
                                params.put(valueSplits[0], URLDecoder.decode(valueSplits[1], "UTF-8"));
                            }catch(UnsupportedEncodingException | IllegalArgumentException ex){
                                LogManager.logger.error(ex);
                            }
                        }
                    }

                    // Reply once, after all params are collected
                    if(params.containsKey("company")){
                        try{
                            // Either checked exception from sendReply becomes a 500 reply carrying
                            // the exception message.
                            sendReply(params,req.response());
                        }catch(PostInitException | InitException ex){
                            LogManager.logger.error(ex);
                            ErrorParser.emit(req.response(), 500, "Publisher un-installation failed. " + ex.getMessage());
                        }
                    }else{
                        ErrorParser.emit(req.response(), 400, "The company parameter is required.");
                    }
                }

            }

        });



    }


    /**
     * Processes the request and sends the reply
     *
     * @param params
     * @param response
     * @throws PostInitException
     * @throws InitException
     */
    private static void sendReply(Map<String, String> params,HttpServerResponse response) throws PostInitException,InitException{

        String company = params.get("company");

        LogManager.logger.info("Request received to start preview process for " + company);

        // Cleanup the temporary resources
        try{
            // A cleanup IOException is only logged, so the configuration file is still deleted
            // afterwards.
            PostConfig.cleanupTemp(company);
        }catch(IOException ex){

            LogManager.logger.error("Exception while uninstallation (cleanupTemp()) " + company);
        }

        // Deleting the configuration file
        boolean deleteStatus = PostConfig.deleteConfigFile(company);

        StringBuilder buffer = new StringBuilder();

        // Both outcomes send code 200; only the message text tells success apart from errors.
        if(deleteStatus){
            buffer.append("<unInstallResponse><header><code>200</code><message>");
            buffer.append("Publisher un-installation finished successfully.");
            buffer.append("</message></header></unInstallResponse>");
        }else{
            buffer.append("<unInstallResponse><header><code>200</code><message>");
            buffer.append("Publisher un-installation finished with errors.");
            buffer.append("</message></header></unInstallResponse>");
        }

        // The header is set before end(), because headers can't change once the body is written.
        response.headers().set("Content-Type", "text/xml");
        response.end(buffer.toString());

        LogManager.logger.info("Uninstallation completed for " + company);
    }
}
