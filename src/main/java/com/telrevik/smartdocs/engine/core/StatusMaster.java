/*
 * Publish status values, each carrying an integer code that get renders as text.
 */
package com.telrevik.smartdocs.engine.core;

public enum StatusMaster {


    PUBLISH_STATUS_WIP(1),
    PUBLISH_STATUS_SUCCESS(2),
    PUBLISH_STATUS_FAIL(-1),
    PUBLISH_STATUS_SUCCESS_INDEXONLY(3);

    int index;

    StatusMaster(int index) {
        this.index = index;
    }


    /**
     * Returns the code in decimal, e.g. PUBLISH_STATUS_FAIL gives -1.
     */
    public String get() {
        return "" + this.index;
    }


}
