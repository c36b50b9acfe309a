/*
 * Holds one transfer queue per thread: set stores it for the calling thread, and get returns only
 * what that same thread stored.
 */
package com.telrevik.smartdocs.engine.preview;

import java.util.concurrent.LinkedTransferQueue;

public class LocalQueueMap {

    public static final ThreadLocal<LinkedTransferQueue> local = new ThreadLocal<LinkedTransferQueue>();

    public static void set(LinkedTransferQueue queue){
        local.set(queue);
    }

    public static LinkedTransferQueue get(){
        return local.get();
    }
}
