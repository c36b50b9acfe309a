/*
 * Starts one preview worker on a supplied executor and waits on a latch handed only to that
 * worker, so callers start workers one after another.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.preview.PreviewGenWorker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedTransferQueue;

public class PreviewGenWorkerInitializer {

    private static PreviewGenWorkerInitializer me;

    private PreviewGenWorkerInitializer() {
    }


    /**
     * Synchronized on the class, so concurrent callers also queue behind each other's wait.
     */
    public synchronized static void init(int threadId,
                                         int fileCategory,
                                         ExecutorService previewThreadManagerService,
                                         LinkedTransferQueue queue) throws InterruptedException {

        CountDownLatch latch = new CountDownLatch(1);
        PreviewGenWorker worker = new PreviewGenWorker(fileCategory, queue, latch);
        // threadId is zero-based here but one-based in the name, so 0 becomes PreviewThread(1);
        // the queue's hash code shows which queue the thread serves.
        worker.setName("SD6.0-PreviewThread(" + (threadId + 1) + ") using queue " + queue.hashCode());

        previewThreadManagerService.execute(worker);
        // The call returns only once the latch reaches zero; an interrupt ends the wait with
        // InterruptedException.
        latch.await();

    }

}
