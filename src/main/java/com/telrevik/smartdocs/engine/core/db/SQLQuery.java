/*
 * Builds UPDATE statement strings that put dbName in front of the table and leave two
 * placeholders: the new value first, then the id.
 */
package com.telrevik.smartdocs.engine.core.db;

import com.telrevik.smartdocs.engine.utils.Container;

public class SQLQuery {

    public static String thumbnailUpdateQuery(String dbName) {
        return "UPDATE " + dbName + ".storage_reference SET publish_status=? WHERE id IN (?)";
    }

    public static String indexerStatusUpdateQuery(String dbName, Container container) {
        // The table name is the Container constant's name in lower case plus "_file"; for a
        // constant named FOO and dbName "db" it reads db.foo_file.
        return "UPDATE " + dbName + "." + container.name().toLowerCase() + "_file SET index_status=? WHERE id IN (?)";
    }

    public static String metadataIndexerStatusUpdateQuery(String dbName, Container container) {
        return "UPDATE " + dbName + "." + container.name().toLowerCase() + "_file SET metadata_index_status=? WHERE id IN (?)";
    }

    public static String pageCountUpdateQuery(String dbName, Container container, int pageCount) {
        return "UPDATE " + dbName + ".storage_reference SET file_page_count=? WHERE id IN (?)";
    }

}
