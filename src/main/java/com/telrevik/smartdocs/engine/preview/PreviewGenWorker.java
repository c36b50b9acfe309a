/*
 * Runs as a worker thread that takes analyzer messages from a transfer queue and, depending on its
 * file category, either indexes metadata or runs a publish step followed by indexing. Each stage's
 * outcome is written to the database. run registers the queue in LocalQueueMap, releases the
 * latch, then loops without end, taking one message at a time and handing it to runJobs. The
 * analyzer and indexer classes are looked up by name in DSConfig and created anew for every
 * message. Publish status is written by storage reference id and index status by document id, each
 * through a new SQLManager for the message's database.
 */
package com.telrevik.smartdocs.engine.preview;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.core.DSConfig;
import com.telrevik.smartdocs.engine.core.StatusMaster;
import com.telrevik.smartdocs.engine.core.db.SQLManager;
import com.telrevik.smartdocs.engine.core.db.SQLQuery;
import com.telrevik.smartdocs.engine.errors.AnalyzerException;
import com.telrevik.smartdocs.engine.errors.DBConfigurationException;
import com.telrevik.smartdocs.engine.utils.Constants;
import com.telrevik.smartdocs.engine.utils.Container;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedTransferQueue;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/*
 * Job class for executing the Analyzer & Indexer
 */

public class PreviewGenWorker extends Thread {

    /**
     * Chooses the branch in runJobs: the metadata category only indexes; every other category
     * publishes first, but only documents and images go on to the status switch.
     */
    private int fileCategory;

    /**
     * Queue this worker consumes; run stores it as this thread's LocalQueueMap entry before
     * reading any message.
     */
    private volatile LinkedTransferQueue linkedQueue = null;
    /**
     * Counted down once, right after the queue is stored, so a thread waiting on it knows this
     * worker is about to consume.
     */
    private CountDownLatch _latch = null;

    public PreviewGenWorker(int fileCategory,LinkedTransferQueue queue, CountDownLatch latch) {

        this.linkedQueue = queue;
        this._latch = latch;
        this.fileCategory = fileCategory;

    }

    @Override
    public void run() {
        try {
            // The queue has to be stored before the get below, since LocalQueueMap returns only
            // what this same thread stored; the get therefore yields linkedQueue itself.
            LocalQueueMap.set(linkedQueue);
            _latch.countDown();

            LinkedTransferQueue<ResourceAnalyzerMessageInfo> queue = LocalQueueMap.get();

            while (true) {

                // Observable.just emits the queue once per pass; map blocks in take until a
                // message arrives, and subscribe runs runJobs on this same thread, so messages are
                // handled one at a time in queue order.
                Observable.just(queue).map(new Func1<LinkedTransferQueue<ResourceAnalyzerMessageInfo>, ResourceAnalyzerMessageInfo>() {
                    @Override
                    public ResourceAnalyzerMessageInfo call(LinkedTransferQueue<ResourceAnalyzerMessageInfo> _ltq) {
                        ResourceAnalyzerMessageInfo msgInfo = null;
                        try {
                            // After an interrupt, null is passed on. runJobs then fails on it,
                            // logs the error, and the loop continues.
                            msgInfo = _ltq.take();
                        } catch (InterruptedException e) {
                            //Ignore any interrupt
                            msgInfo = null;
                        }
                        return msgInfo;
                    }
                })
                .subscribe(new Action1<ResourceAnalyzerMessageInfo>() {
                               @Override
                               public void call(ResourceAnalyzerMessageInfo msgInfo) {
                                   runJobs(msgInfo);
                               }
                           });

            }

        }catch(Exception e) {
            // Any exception that escapes the loop ends this thread after its trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last dot: "report.final.pdf" gives "pdf", while "readme" and
     * "archive." both give an empty string.
     */
    private String findFileExtensionFor(String fileName) {
        String extension = "";

        if (fileName.lastIndexOf(".") >= 0)
            extension = fileName.substring(fileName.lastIndexOf(".") + 1);

        return extension;
    }

    /**
     * Every exception is caught and logged so one bad message cannot stop the worker loop.
     */
    private void runJobs(ResourceAnalyzerMessageInfo msgObj) {

        try {
            // Stays 0 for the metadata category, which the switch below does not handle.
            int publishStatus = 0;
            /**
             * Call appropriate job and act on the returned flag value (+ve, -ve, 0)
             */
            if(Constants.Q_CATEGORY_METADATA == fileCategory) {
                indexMetadata(msgObj);
            }else {

                // A null file name throws here, and the catch below then marks the publish as
                // failed if one was required.
                String extension = findFileExtensionFor(msgObj.getFileName());
                if(msgObj.isPublishRequired()) {
                    // Marks the storage reference as work in progress before the analyzer runs, so
                    // the final success or failure write replaces it.
                    updatePrepublishStatus(msgObj);
                }
                // Becomes -1 if the analyzer class cannot be loaded or the analyzer throws
                // AnalyzerException.
                publishStatus = publishFiles(extension, msgObj);
            }
            // Documents accept 0 (index only) or a page count, for example 3; images need a page
            // count above 0, so a 0 from an image counts as failure.
            switch(fileCategory) {
                case Constants.Q_CATEGORY_DOCUMENTS:
                    // Zero still leads to indexing here, because the analyzer reports 0 when only
                    // content indexing is needed.
                    if(publishStatus >= 0) {
                        LogManager.logger.info("Publisher job returned with status: " + publishStatus);
                        prepareAndStartIndexing(publishStatus,msgObj);
                    } else {
                        LogManager.logger.info("Unable to extract the text from files.....");
                        if(msgObj.isPublishRequired()) {
                            updatePostpublishStatusAsFailure(msgObj);
                        }
                    }
                    break;
                case Constants.Q_CATEGORY_IMAGES:
                    if(publishStatus > 0) {
                        // This runs even when publishing was not required; a DB error here skips
                        // indexing because the outer catch takes it.
                        setPostpublishStatusSuccess(msgObj);
                        // When publishing is required, prepareAndStartIndexing writes the same
                        // success status a second time and then saves the page count.
                        prepareAndStartIndexing(publishStatus,msgObj);
                    } else {
                        if(msgObj.isPublishRequired()) {
                            updatePostpublishStatusAsFailure(msgObj);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch(Exception | DBConfigurationException e) {
            LogManager.logger.error("PreviewGenWorker::runJobs() ", e);
            try {
                // the publish status is not left in progress
                if(Constants.Q_CATEGORY_METADATA != fileCategory && msgObj.isPublishRequired()) {
                    updatePostpublishStatusAsFailure(msgObj);
                }
            } catch(Exception | DBConfigurationException dbe) {
                LogManager.logger.error(dbe);
            }
        }
    }

    /**
     * Index metadata
     *
     * @param msgObj
     */
    private void indexMetadata(ResourceAnalyzerMessageInfo msgObj) {
        // indexFiles returns -1 only when the indexer class cannot be loaded; that records
        // FAILURE, while 0 and positive results both record SUCCESS.
        int indexStatus =  indexFiles(msgObj);
        // A database error while saving the status is dropped without logging.
        try {
            if (indexStatus >= 0)
                setMetadataIndexStatusInDB(msgObj, Constants.SUCCESS);
            else
                setMetadataIndexStatusInDB(msgObj, Constants.FAILURE);
        } catch(DBConfigurationException | SQLException dbe) {
        }
    }

    /**
     * Indexer can be called by publisher OR if requested
     * to create the Index for an already published document
     * @param msgObj
     */
    private void prepareAndStartIndexing(int publishStatus, ResourceAnalyzerMessageInfo msgObj) {
        // Stays 0 when publishStatus is negative or content indexing is not required, and then no
        // index status is written at the end.
        int indexStatus = 0;
        if (publishStatus == 0) {
            LogManager.logger.info("Files need only content indexing (no preview + content search).....");
            try {
                // Records index-only success before indexing starts, so the publish status is set
                // even if indexing later fails.
                if(msgObj.isPublishRequired()) setPostpublishStatusSuccessIdxOnly(msgObj);
            } catch(DBConfigurationException | SQLException dbe) {
                LogManager.logger.info("Exception : " + dbe);
                // A failed status write returns early, so indexing is skipped for this message.
                return;
            }
            LogManager.logger.info("(indexing only) Calling indexFiles()");
            indexStatus = indexFiles(msgObj);
            LogManager.logger.info("(indexing only) Indexer job returned with status: " + indexStatus);
        } else if (publishStatus > 0) {
            try {
                if(msgObj.isPublishRequired()) {
                    // With publishStatus 5, the storage reference becomes SUCCESS and its page
                    // count 5.
                    setPostpublishStatusSuccess(msgObj);
                    setPostpublishStatusPageCount(msgObj,publishStatus);
                }
            } catch(DBConfigurationException | SQLException dbe) {
                return;
            }
            // Unlike the index-only branch, indexing here depends on the message asking for
            // content indexing.
            if(msgObj.isContentIndexRequired()) {
                indexStatus = indexFiles(msgObj);
            }
        }
        try {
            // An indexer result of 0 leaves the index status unchanged; only positive and negative
            // results are written.
            if (indexStatus > 0) {
                //success
                setIndexStatusSuccess(msgObj);
            } else if (indexStatus < 0) {
                //fail
                setIndexStatusFailure(msgObj);
            }
        } catch(DBConfigurationException | SQLException dbe){
        }
    }

    /**
     * Parameters are passed status first and storage reference id second; the other writes that
     * use the thumbnail query pass them in the same order.
     */
    private void updatePrepublishStatus(ResourceAnalyzerMessageInfo command)
            throws DBConfigurationException, SQLException {
        final String storageRefId = String.valueOf(command.getStorageRefId());
        SQLManager manager = new SQLManager(command.getDbName());
        manager.executeUpdate(SQLQuery.thumbnailUpdateQuery(command.getDbName()),
                new ArrayList<String>() {{
                    add(StatusMaster.PUBLISH_STATUS_WIP.get());
                    add(storageRefId);
                }});
    }

    /**
     * Writes SUCCESS against the document id, using a query built for the message's database and
     * the container found from its type id.
     */
    private void setIndexStatusSuccess(ResourceAnalyzerMessageInfo command)
            throws DBConfigurationException, SQLException {
        final String documentId = String.valueOf(command.getDocumentId());
        SQLManager manager = new SQLManager(command.getDbName());
        // A null container type id throws here before anything is written.
        manager.executeUpdate(SQLQuery.indexerStatusUpdateQuery(command.getDbName(),
                Container.get(command.getContainerTypeId().byteValue())),
                new ArrayList<String>(){{
                    add(StatusMaster.PUBLISH_STATUS_SUCCESS.get());
                    add(documentId);
                }});
    }


    /**
     * Creates its SQLManager inside each case, so no connection object is made for an unknown
     * status.
     */
    private void setMetadataIndexStatusInDB(ResourceAnalyzerMessageInfo command, int status)
            throws DBConfigurationException, SQLException {
        final String documentId = String.valueOf(command.getDocumentId());

        // Any status other than SUCCESS or FAILURE writes nothing.
        switch (status) {

            case Constants.SUCCESS:
                SQLManager successManager = new SQLManager(command.getDbName());
                successManager.executeUpdate(SQLQuery.metadataIndexerStatusUpdateQuery(command.getDbName(),
                        Container.get(command.getContainerTypeId().byteValue())),
                        new ArrayList<String>(){{
                            add(StatusMaster.PUBLISH_STATUS_SUCCESS.get());
                            add(documentId);
                        }});
                break;

            case Constants.FAILURE:
                SQLManager failureManager = new SQLManager(command.getDbName());
                failureManager.executeUpdate(SQLQuery.metadataIndexerStatusUpdateQuery(command.getDbName(),
                        Container.get(command.getContainerTypeId().byteValue())),
                        new ArrayList<String>(){{
                            add(StatusMaster.PUBLISH_STATUS_FAIL.get());
                            add(documentId);
                        }});
                break;

            default:
                break;
        }
    }

    /**
     * Writes FAILURE against the document id, through the same query as the success write.
     */
    private void setIndexStatusFailure(ResourceAnalyzerMessageInfo command)
            throws DBConfigurationException, SQLException {
        final String documentId = String.valueOf(command.getDocumentId());
        SQLManager manager = new SQLManager(command.getDbName());
        manager.executeUpdate(SQLQuery.indexerStatusUpdateQuery(command.getDbName(),
                Container.get(command.getContainerTypeId().byteValue())),
                new ArrayList<String>(){{
                    add(StatusMaster.PUBLISH_STATUS_FAIL.get());
                    add(documentId);
                }});
    }

    /**
     * Writes the index-only success value against the storage reference id.
     */
    private void setPostpublishStatusSuccessIdxOnly(ResourceAnalyzerMessageInfo command)
            throws DBConfigurationException, SQLException {
        final String storageRefId = String.valueOf(command.getStorageRefId());
        SQLManager manager = new SQLManager(command.getDbName());
        manager.executeUpdate(SQLQuery.thumbnailUpdateQuery(command.getDbName()),
                new ArrayList<String>() {{
                    add(StatusMaster.PUBLISH_STATUS_SUCCESS_INDEXONLY.get());
                    add(storageRefId);
                }});
    }

    /**
     * Writes publish SUCCESS against the storage reference id; runJobs and prepareAndStartIndexing
     * both call it.
     */
    private void setPostpublishStatusSuccess(ResourceAnalyzerMessageInfo command)
            throws DBConfigurationException, SQLException {
        final String storageRefId = String.valueOf(command.getStorageRefId());
        SQLManager manager = new SQLManager(command.getDbName());
        manager.executeUpdate(SQLQuery.thumbnailUpdateQuery(command.getDbName()),
                new ArrayList<String>() {{
                    add(StatusMaster.PUBLISH_STATUS_SUCCESS.get());
                    add(storageRefId);
                }});
    }

    /**
     * The page count goes both into building the query and, as text, into the first parameter,
     * with the storage reference id second.
     */
    private void setPostpublishStatusPageCount(ResourceAnalyzerMessageInfo command, int pageCount)
            throws DBConfigurationException, SQLException {
        final String storageRefId = String.valueOf(command.getStorageRefId());
        SQLManager manager = new SQLManager(command.getDbName());
        manager.executeUpdate(SQLQuery.pageCountUpdateQuery(command.getDbName(),Container.get(command.getContainerTypeId().byteValue()),pageCount),
                new ArrayList<String>() {{
                    add(String.valueOf(pageCount));
                    add(storageRefId);
                }});
    }

    /**
     * Writes publish FAIL against the storage reference id; called on a negative status, on images
     * returning 0, and from the catch in runJobs.
     */
    private void updatePostpublishStatusAsFailure(ResourceAnalyzerMessageInfo command)
            throws DBConfigurationException, SQLException {
        final String storageRefId = String.valueOf(command.getStorageRefId());
        SQLManager manager = new SQLManager(command.getDbName());
        manager.executeUpdate(SQLQuery.thumbnailUpdateQuery(command.getDbName()),
                new ArrayList<String>() {{
                    add(StatusMaster.PUBLISH_STATUS_FAIL.get());
                    add(storageRefId);
                }});
    }

    /**
     * Creates the analyzer from the "analyzer" configuration class name each time, which needs a
     * public no-argument constructor. Load failures and AnalyzerException give -1; other runtime
     * exceptions go up to the catch in runJobs.
     */
    private int publishFiles(final String extension, final ResourceAnalyzerMessageInfo command) {
        int publisherStatus = 0;
        try {
            AnalyzerJob analyzerJob =
                    (AnalyzerJob) Class.forName(DSConfig.getConfiguration().get("analyzer")).newInstance();
            // The analyzer gets the container's name, found from the message's container type id.
            publisherStatus = analyzerJob.run(extension, command,Container.get(command.getContainerTypeId().byteValue()).name());
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | AnalyzerException ex) {
            ex.printStackTrace();
            publisherStatus = -1;
        }
        return publisherStatus;
    }

    /**
     * Creates the indexer from the "indexer" configuration class name each time. Only load
     * failures give -1; runtime exceptions from the indexer reach the catch in runJobs.
     */
    private int indexFiles(final ResourceAnalyzerMessageInfo command) {
        int indexerStatus = 0;
        try {
            IndexerJob indexerJob = (IndexerJob) Class.forName(DSConfig.getConfiguration().get("indexer")).newInstance();
            indexerStatus = indexerJob.run(command,Container.get(command.getContainerTypeId().byteValue()).name());
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
            ex.printStackTrace();
            indexerStatus = -1;
        }
        return indexerStatus;
    }

}
