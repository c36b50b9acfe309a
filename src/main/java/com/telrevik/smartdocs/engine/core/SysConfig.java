package com.telrevik.smartdocs.engine.core;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.telrevik.smartdocs.engine.core.consumer.DeleteQueueConsumer;
import com.telrevik.smartdocs.engine.core.consumer.ImageQueueConsumer;
import com.telrevik.smartdocs.engine.errors.DBConfigurationException;
import com.telrevik.smartdocs.engine.utils.Constants;
import com.telrevik.smartdocs.engine.utils.LogManager;
import com.telrevik.smartdocs.engine.utils.PropertyLoader;
import com.telrevik.smartdocs.engine.utils.RemoteDataSource;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedTransferQueue;

/**
 * This class consists system related global settings
 *
 */
public  class SysConfig {



	private static ExecutorService queueManagerService;

	// Main queue for params (from Publisher)
	private static LinkedTransferQueue[] blockingQueues;

	// This blocking queue will be used for gen-metadata after Doc SWF generation
	private static LinkedTransferQueue[] blockingQueuesForMetadata;

	// This blocking queue will be used for converting img to text and element
	// detection
	 private static LinkedTransferQueue[] blockingQueuesForImgs;
	 private static ArrayList deletedItemsList = new ArrayList();

    /**
     * Setting up a threaded instance of queue listerner
     */
    public static void setupQueueListener() {

        HashMap<String, String> config = DSConfig.getConfiguration();
        String compLimit = config.get("max_company_limit");

        // The queue needs twice the number of thread
        //(Company_Id)_Res_Analyzer and destination queue are handled by worker threads
        int queueLimit = Integer.parseInt(compLimit) * 2;

        queueManagerService = Executors.newFixedThreadPool(queueLimit);
        LogManager.logger.info("Queue Listener setup complete.");
    }


    /**
     * Gives instance of queue listener
     *
     * @return queue listener
     */
    public static ExecutorService getQueueListener() {
        return queueManagerService;
    }

    /**
     * Retrieves a database connection
     *
     * @return a connection
     */
    public static Connection getDBConnection() throws DBConfigurationException, SQLException {

        RemoteDataSource rds = RemoteDataSource.getInstance();
        return rds.getConnection();
    }

    /**
     * Setup blocking queues for accepting USR documents
     */
    public static void setupBlockingQueues() {
        HashMap<String, String> config = DSConfig.getConfiguration();

        int blockQueueLimit = Integer.parseInt(config.get("max_block_queues_docs"));
        blockingQueues = new LinkedTransferQueue[blockQueueLimit];

        for (int i = 0; i < blockQueueLimit; i++) {
            blockingQueues[i] = new LinkedTransferQueue<String>();
        }

        LogManager.logger.info("Blocking queue setup complete. Size = " + blockQueueLimit);
    }

    /**
     * A separate blocking queue for processing metadata (XMLs)
     */
    public static void setupBlockingQueuesForMetadata() {
        HashMap<String, String> config = DSConfig.getConfiguration();

        int blockQueueLimit = Integer.parseInt(config.get("max_block_queues_docs_metadata"));
        blockingQueuesForMetadata = new LinkedTransferQueue[blockQueueLimit];

        for (int i = 0; i < blockQueueLimit; i++) {
            blockingQueuesForMetadata[i] = new LinkedTransferQueue<String>();
        }

        LogManager.logger.info("Blocking queue setup (for metadata) complete. Size = " + blockQueueLimit);
    }

    /**
     * A separate blocking queue for processing images
     */
    public static void setupBlockingQueuesForImgs() {
        HashMap<String, String> config = DSConfig.getConfiguration();

        int blockQueueLimit = Integer.parseInt(config.get("max_block_queues_imgs"));
        blockingQueuesForImgs = new LinkedTransferQueue[blockQueueLimit];

        for (int i = 0; i < blockQueueLimit; i++) {
            blockingQueuesForImgs[i] = new LinkedTransferQueue<String>();
        }

        LogManager.logger.info("Blocking queue (for images) setup complete.. Size = " + blockQueueLimit);
    }

    /**
     * Gives instance of preview generation queue
     *
     * @return a shared blocking queue
     */
    public static LinkedTransferQueue[] getBlockingQueues() {
        return blockingQueues;
    }

    public static ArrayList getDeletedItemsList(){
        return deletedItemsList;
    }


    /**
     * Returns instance of blocking Queues carrying images
     *
     * @return array of blocking queue objects
     */
    public static LinkedTransferQueue[] getBlockingQueuesForImgs() {
        return blockingQueuesForImgs;
    }

    /**
     * Returns instance of blocking Queues carrying metadata
     *
     * @return array of blocking queue objects
     */
    public static LinkedTransferQueue[] getBlockingQueuesForMetadata() {
        return blockingQueuesForMetadata;
    }

    /**
     * Starts the thread pool to work on preview generation
     * (Fixed number of threads. Corresponds to the number of threads as the no.
     * of blocking queues)
     */
    public static void startPreviewThreads(){
        try {            
            ExecutorService previewThreadManagerService = Executors.newFixedThreadPool(getBlockingQueues().length);

            // For each worker thread, create a PreviewGenerationQueue
            for (int i = 0; i < blockingQueues.length ; i++) {
                PreviewGenWorkerInitializer.init(i,Constants.Q_CATEGORY_DOCUMENTS,previewThreadManagerService,blockingQueues[i]);
            }

            previewThreadManagerService.shutdown();
        }catch (Exception e){
            LogManager.logger.info(e);
            e.printStackTrace();
        }
    }

    /**
     * Start a separate index threads for metadata
     */
    public static void startPreviewThreadsForMetadata(){
        try{
            ExecutorService metadataIdxThreadManagerService = Executors.newFixedThreadPool(getBlockingQueuesForMetadata().length);

            for(int i = 0 ;i < blockingQueuesForMetadata.length;i++){
                LogManager.logger.error("Starting index threads for metadata...");
                PreviewGenWorkerInitializer.init(i,Constants.Q_CATEGORY_METADATA,metadataIdxThreadManagerService,blockingQueuesForMetadata[i]);
            }

            metadataIdxThreadManagerService.shutdown();
        }catch(Exception e){
            LogManager.logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Start threads for handling images (one per image blocking queue)
     */
    public static void startPreviewThreadsForImgs(){
        try {            
            ExecutorService previewThreadManagerService = Executors.newFixedThreadPool(getBlockingQueuesForImgs().length);

            for (int i = 0; i < blockingQueuesForImgs.length ; i++) {
                PreviewGenWorkerInitializer.init(i, Constants.Q_CATEGORY_IMAGES, previewThreadManagerService, blockingQueuesForImgs[i]);
            }

            previewThreadManagerService.shutdown();
        }catch (Exception e){
            LogManager.logger.info(e);
            e.printStackTrace();
        }
    }

    /**
     * Restarts all queue consumers
     *
     * @param confPath
     */
    public static void restartAllQueueListeners(Path confPath){

        File[] companyConfigFiles = confPath.toFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if(file.toString().toLowerCase().endsWith("xml")){

                    return true;
                }else{

                    return false;
                }
            }
        });


        // Starting the image queue (GLOBAL)
        SysConfig.startQueueConsumer(Constants.IMAGE_Q_CONSUMER,null,null,null);

        // Loading company specific configurations
        for(File companyConfigFile:companyConfigFiles){
            // Starts the threads for listening worker queues
            PostConfig.startWorkers(null,null,companyConfigFile.toString());
            SysConfig.startQueueConsumer(Constants.DELETE_Q_CONSUMER,null,null,companyConfigFile.toString());
            LogManager.logger.info("Loaded queue configuration from - " + companyConfigFile.toString());
        }
    }

    /**
     * Start a queue consumer
     *
     * @param consumer
     * @param confPath
     * @param company
     * @return false, with the connection closed, when any step fails
     */
    public static boolean startQueueConsumer(int consumer,String confPath,String company,String fullPath){

        LogManager.logger.info("Beginning SysConfig.startQueueConsumer() " + consumer);

        HashMap<String, String> settings = DSConfig.getConfiguration();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setPort(Integer.parseInt(settings.get("rmqPort")));
        factory.setVirtualHost(settings.get("vhost"));
        factory.setUsername(settings.get("user"));
        factory.setPassword(settings.get("password"));
        factory.setAutomaticRecoveryEnabled(true);
        factory.setTopologyRecoveryEnabled(true);
        factory.setRequestedHeartbeat(60);
        factory.setConnectionTimeout(5000);
        // Once the connection is broken, try after 5 secs
        factory.setNetworkRecoveryInterval(5000);

        com.rabbitmq.client.Connection connection = null;

        try{

            String[] address = settings.get("rmqHost").split(",");
            Address[] addressList = new Address[address.length];

            // For multiple RMQ hosts
            int i=0;
            for(String hostAddress:address){

                addressList[i] = new Address(hostAddress, factory.getPort());
                i++;
            }

            connection = factory.newConnection(addressList);
            PropertyLoader propsLoader = new PropertyLoader();

            //loading the properties locally
            if(fullPath!=null){
                propsLoader.init(fullPath);
                LogManager.logger.info("Configuration file loaded from " + fullPath);
            }else{

                propsLoader.init(confPath + File.separator + company + ".xml");
                LogManager.logger.info("Configuration file loaded from " + confPath + File.separator + company + ".xml");
            }

            MemCache.getInstance().keep(company, propsLoader);

            ArrayList<String> qList = null;
            ArrayList<String> exchangeList = null;

            // To identify the type of consumer
            switch (consumer){

                case Constants.DELETE_Q_CONSUMER:
                    // Single exchange for delete
                    String rmqSuffixDelete = MemCache.getInstance().give(company, "rmq.suffix.delete");

                    qList = new ArrayList(){{add(String.format("%s_%s_%s","sd","q",rmqSuffixDelete));}};
                    exchangeList = new ArrayList(){{add(String.format("%s_%s_%s","sd","x",rmqSuffixDelete));}};
                    break;
                case Constants.IMAGE_Q_CONSUMER:
                    // For images
                    qList = new ArrayList(){{add(String.format("%s_%s_%s","sd","q","image"));}};
                    exchangeList = new ArrayList(){{add(String.format("%s_%s_%s","sd","x","image"));}};
                    break;
                default:
                    break;
            }

            int prefetch = 1;
            int pointer = 0;


            for(String queueName:qList){
                // Creating a channel for every queue
                Channel channel = connection.createChannel();
                channel.exchangeDeclare(exchangeList.get(pointer), "direct", true);
                channel.queueDeclare(queueName, true, false, false, null);
                String routingKey = queueName + exchangeList.get(pointer);
                channel.queueBind(queueName, exchangeList.get(pointer), routingKey);

                LogManager.logger.info("Channels[" + queueName + "]--->" + channel.toString());

                // Assigning a consumer for this channel
                if(Constants.DELETE_Q_CONSUMER == consumer){
	             new DeleteQueueConsumer(channel,queueName,prefetch);
                }else if(Constants.IMAGE_Q_CONSUMER == consumer){
                    LogManager.logger.info("Starting img q consumer");
                    new ImageQueueConsumer(channel,queueName,prefetch);
                }

                pointer++;
            }
            return true;
        }catch (Exception e){
            LogManager.logger.error(e);
            e.printStackTrace();
            if(connection != null){
                connection.abort();
            }
            return false;
        }
    }
}
