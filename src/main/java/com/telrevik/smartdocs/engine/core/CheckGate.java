/*
 * Hands a resource message directly to a waiting consumer thread, using one of three queue pools
 * from SysConfig: general, image or metadata. Each allocate method fetches its pool into the
 * shared queues field. It then scans the array through an RxJava Observable for the first queue
 * that is empty and has a thread blocked on it, and transfers the message to that queue. The
 * result is a one-element boolean array that is true only if a transfer finished; if no queue
 * qualifies the result is false and no exception is thrown. Messages given to allocateDeletedItems
 * skip the queues and are added to a SysConfig collection.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.errors.QueueAllocationException;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.util.concurrent.LinkedTransferQueue;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CheckGate {
    /**
     * Overwritten by every allocate call with the pool it is about to scan, so it reflects only
     * the latest call and is shared by all threads using this instance.
     */
    private LinkedTransferQueue[] queues;

    /**
     * Runs synchronously, because Observable.from over an array with no scheduler emits on the
     * calling thread, so the transfer completes before the flag is returned. With three queues
     * where the first holds an item and the second has no waiting consumer, the third is chosen if
     * it passes the test. If none passes, first signals NoSuchElementException to onError and the
     * flag stays false.
     */
    public boolean[] allocateAndPublishMessage(final ResourceAnalyzerMessageInfo msgObj) throws QueueAllocationException {
        try {
            // A one-element array lets the anonymous subscriber, which can only capture
            // effectively final locals, write the result back to this method.
            final boolean[] _flag = new boolean[1];
            if (isDeletedFile()) {
                _flag[0] = true;
                return _flag;
            }
            queues = SysConfig.getBlockingQueues();
            Observable.from(queues) // rx.Observable of array of queues
                    .first(new Func1<LinkedTransferQueue, Boolean>() {
                        @Override
                        public Boolean call(LinkedTransferQueue ltQueue) {
                            // pick the first idle queue with a waiting consumer
                            return ltQueue.isEmpty() && ltQueue.hasWaitingConsumer();
                        }
                    })
                    .subscribe(new Subscriber<LinkedTransferQueue>() {
                        @Override
                        public void onNext(LinkedTransferQueue _queue) {
                            // put the message on the empty queue
                            try {
                                // transfer blocks until a consumer takes the message; the
                                // waiting-consumer test makes an immediate hand-off likely, but if
                                // another producer claims that consumer first, this call waits for
                                // the next one.
                                _queue.transfer(msgObj);
                                _flag[0] = true;
                            } catch (InterruptedException ex) {
                                // An interrupt during the wait is logged, the thread's interrupt
                                // status is restored for the caller, and the result stays false.
                                LogManager.logger.error(ex);
                                Thread.currentThread().interrupt();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            _flag[0] = false;
                        }

                        @Override
                        public void onCompleted() {
                            if (_flag.length <= 0) {
                                _flag[0] = false;
                            }
                        }
                    });

            return _flag;
        } catch(Exception e) {
            e.printStackTrace();
            throw new QueueAllocationException("Queue allocation failed. " + e.toString());
        }
    }

    /**
     * Same selection and hand-off as allocateAndPublishMessage, over the image queue pool and with
     * its own failure text.
     */
    public boolean[] allocateAndPublishImgMessage(final ResourceAnalyzerMessageInfo msgObj) throws QueueAllocationException {
        try {
            final boolean[] _flag = new boolean[1];
            if (isDeletedFile()) {
                _flag[0] = true;
                return _flag;
            }
            queues = SysConfig.getBlockingQueuesForImgs();
            Observable.from(queues) // rx.Observable of array of queues
                    .first(new Func1<LinkedTransferQueue, Boolean>() {
                        @Override
                        public Boolean call(LinkedTransferQueue ltQueue) {
                            // pick the first idle queue with a waiting consumer
                            return ltQueue.isEmpty() && ltQueue.hasWaitingConsumer();
                        }
                    })
                    .subscribe(new Subscriber<LinkedTransferQueue>() {
                        @Override
                        public void onNext(LinkedTransferQueue _queue) {
                            // put the message on the empty queue
                            try {
                                _queue.transfer(msgObj);
                                _flag[0] = true;
                            } catch (InterruptedException ex) {
                                LogManager.logger.error(ex);
                                Thread.currentThread().interrupt();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            _flag[0] = false;
                        }

                        @Override
                        public void onCompleted() {
                            if (_flag.length <= 0) {
                                _flag[0] = false;
                            }
                        }
                    });

            return _flag;
        } catch(Exception e) {
            e.printStackTrace();
            throw new QueueAllocationException("Queue allocation (for imgs) failed. " + e.toString());
        }
    }

    /**
     * Same selection and hand-off again, over the metadata queue pool.
     */
    public boolean[] allocateAndIndexMetadataMessage(final ResourceAnalyzerMessageInfo msgObj) throws QueueAllocationException {
        try {
            final boolean[] _flag = new boolean[1];
            if (isDeletedFile()) {
                _flag[0] = true;
                return _flag;
            }
            queues = SysConfig.getBlockingQueuesForMetadata();
            Observable.from(queues) // rx.Observable of array of queues
                    .first(new Func1<LinkedTransferQueue, Boolean>() {
                        @Override
                        public Boolean call(LinkedTransferQueue ltQueue) {
                            // pick the first idle queue with a waiting consumer
                            return ltQueue.isEmpty() && ltQueue.hasWaitingConsumer();
                        }
                    })
                    .subscribe(new Subscriber<LinkedTransferQueue>() {
                        @Override
                        public void onNext(LinkedTransferQueue _queue) {
                            // put the message on the empty queue
                            try {
                                _queue.transfer(msgObj);
                                _flag[0] = true;
                            } catch (InterruptedException ex) {
                                LogManager.logger.error(ex);
                                Thread.currentThread().interrupt();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            _flag[0] = false;
                        }

                        @Override
                        public void onCompleted() {
                            if (_flag.length <= 0) {
                                _flag[0] = false;
                            }
                        }
                    });

            return _flag;
        } catch(Exception e) {
            e.printStackTrace();
            throw new QueueAllocationException("Queue allocation (for metadata) failed. " + e.toString());
        }
    }

    /**
     * Does not touch the queues; returns whatever the collection's add reports for this message.
     */
    public boolean allocateDeletedItems(final ResourceAnalyzerMessageInfo msgObj) throws QueueAllocationException {
        return SysConfig.getDeletedItemsList().add(msgObj);
    }

    private boolean isDeletedFile() {
        return false;
    }
}
