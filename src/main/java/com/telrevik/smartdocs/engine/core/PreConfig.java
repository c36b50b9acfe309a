package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.errors.InitException;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PreConfig {

    /**
     * build() method - build the base configuration
     * <p>
     * 1. ensure that the base level configuration item has been created
     * 2. set up the system queues and start the preview threads
     * 3. initializes multiple queue listeners in thread mode
     */

    public static void build(String publisherHomeDir) throws InitException {


        Path path = Paths.get(publisherHomeDir);

        if (!Files.exists(path)) {
            boolean created = path.toFile().mkdirs();

            if (!created) {
                throw new InitException("Failed to initialize base path");
            }

        }

        Path confPath = Paths.get(publisherHomeDir, "conf");  //Configuration folder for the preview service

        if (!Files.exists(confPath)) {
            boolean created = confPath.toFile().mkdir();

            if (!created) {
                throw new InitException("Failed to initialize conf path");
            }

        }

        SysConfig.setupBlockingQueues(); //sys queues for publish
        SysConfig.startPreviewThreads();  //thread logic for publish process

        LogManager.logger.info("Initializing metadata file related q");
        SysConfig.setupBlockingQueuesForMetadata(); //sys queues for metadata
        LogManager.logger.info("Calling startPreviewThreadsForMetadata()");
        SysConfig.startPreviewThreadsForMetadata(); //thread logic for metadata process

        LogManager.logger.info("Initializing image file related q");
        SysConfig.setupBlockingQueuesForImgs(); //sys queues for Imgs
        LogManager.logger.info("Calling startPreviewThreadsForImgs()");
        SysConfig.startPreviewThreadsForImgs(); //thread logic for Imgs process


        SysConfig.restartAllQueueListeners(confPath); //starts all configured queue consumers
    }

}
