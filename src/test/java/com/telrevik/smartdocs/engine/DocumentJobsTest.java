/*
 * Each test builds a message with document(), which writes a source file and resets that id's rows
 * in storage_reference and backup_file. It publishes the message and polls the status columns with
 * await, then reads the Solr document "doc-" plus the id. On success, publish_status and the index
 * status become 2 and the content field holds the text; on failure, the status column becomes -1.
 * All tests share one company database and collection, so each uses its own document ids.
 */
package com.telrevik.smartdocs.engine;

import static com.telrevik.smartdocs.engine.EngineFixture.await;
import static com.telrevik.smartdocs.engine.EngineFixture.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rabbitmq.client.Channel;
import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.common.SolrDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The publish, republish, metadata and image jobs, through the running engine, RabbitMQ, MariaDB,
 * the analyzer stand-in and the SolrCloud that stubs/solr launches (its ZooKeeper address in the
 * environment variable SOLR_ZK_HOST) with the collection collection_engine_it.
 */
public class DocumentJobsTest {

    private static final String COMPANY = "engine_it";
    /**
     * The default matches the launcher's default ZooKeeper port, 9983. The same address also goes
     * into every message as its search engine host.
     */
    private static final String ZK_HOST = System.getenv().getOrDefault("SOLR_ZK_HOST", "127.0.0.1:9983");
    private static CloudSolrClient solr;

    /**
     * Order matters: the database and its tables must exist before install. The client's default
     * collection is "collection_" plus the company, which the launcher must have been told to
     * create.
     */
    @BeforeClass
    public static void installCompany() throws Throwable {
        EngineFixture.start();
        EngineFixture.createCompanyDatabase(COMPANY);
        EngineFixture.install(COMPANY);
        solr = new CloudSolrClient.Builder().withZkHost(ZK_HOST).build();
        solr.setDefaultCollection("collection_" + COMPANY);
    }

    @AfterClass
    public static void closeSolr() throws Exception {
        solr.close();
    }

    @Test
    public void publishRecordsStatusAndPagesAndIndexesTheText() throws Exception {
        // The form feed splits the text into two pages. That gives the expected page count of 2,
        // and the indexed content is expected to hold both pages separated by a space.
        ResourceAnalyzerMessageInfo message = document(101, "report.txt", "first page words\fsecond page words");
        publish(COMPANY + "_x_backup", COMPANY + "_q_backup", message);

        // "2 2" is publish_status 2 followed by file_page_count 2.
        assertPublishedAndIndexed(101, "2 2", "first page words second page words");
    }

    @Test
    public void republishTakesThePublishPath() throws Exception {
        ResourceAnalyzerMessageInfo message = document(102, "again.docx", "republished text");
        publish(COMPANY + "_x_republish", COMPANY + "_q_republish", message);

        // Republish ends in the same state as a backup publish: status 2 and one page for this
        // single-page text.
        assertPublishedAndIndexed(102, "2 1", "republished text");
    }

    @Test
    public void metadataUpdatesTheFieldsAndTheAdvancedProperties() throws Exception {
        ResourceAnalyzerMessageInfo message = document(103, "plan.txt", "unused");
        // Index required with content indexing off selects the metadata update, which sets
        // metadata_index_status rather than index_status.
        message.setIndexRequired(true);
        message.setContentIndexRequired(false);
        message.setTitle("Quarterly plan");
        message.setAdvancedProperties(new ArrayList<>(Arrays.asList("7|STRING|blue", "8|LONG|15")));
        publish(COMPANY + "_x_backup_metadata", COMPANY + "_q_backup_metadata", message);

        awaitIndexed(103, "metadata_index_status");
        SolrDocument indexed = solr.getById("doc-103");
        assertEquals("Quarterly plan", indexed.getFieldValue("title"));
        assertEquals("blue", indexed.getFieldValue("ap_7_t"));
        // The LONG property is stored in an "_tl" field and comes back from Solr as a Long, so the
        // expected value is 15L, not an int.
        assertEquals(15L, indexed.getFieldValue("ap_8_tl"));

        // a message that asks for both updates at once fails and leaves the stored fields alone
        message.setContentIndexRequired(true);
        // The same document now asks for both content and metadata indexing, sent through the
        // backup queue.
        publish(COMPANY + "_x_backup", COMPANY + "_q_backup", message);
        await("the index failure", () -> "-1".equals(status("SELECT index_status FROM backup_file WHERE id = ?", 103)));
        // The title read again from Solr shows that the failed message changed nothing already
        // stored.
        assertEquals("Quarterly plan", solr.getById("doc-103").getFieldValue("title"));
    }

    @Test
    public void imageTakesTheImageCommandAndIsIndexed() throws Exception {
        ResourceAnalyzerMessageInfo message = document(104, "scan.png", "scanned words");
        // The image flag plus the shared sd_q_image queue route this document through the image
        // command.
        message.setImageFile(true);
        publish("sd_x_image", "sd_q_image", message);

        assertPublishedAndIndexed(104, "2 1", "scanned words");
    }

    @Test
    public void anUnreadableSourceOrAnUnknownContainerFailsThePublishAndIndexesNothing() throws Exception {
        ResourceAnalyzerMessageInfo message = document(105, "lost.txt", "never read");
        // Deleting the source file makes the first document unreadable. The second fails through
        // container type 9, which the expected -1 shows the engine refuses.
        Files.delete(Paths.get(message.getServerPath()));
        ResourceAnalyzerMessageInfo unknown = document(107, "odd.txt", "odd words");
        unknown.setContainerTypeId((byte) 9);
        publish(COMPANY + "_x_backup", COMPANY + "_q_backup", message);
        publish(COMPANY + "_x_backup", COMPANY + "_q_backup", unknown);

        for (long id : new long[]{105, 107}) {
            // A publish failure is status -1 with page count 0. index_status stays at the 0 that
            // document() wrote, and no Solr document exists for the id.
            await("the publish failure of " + id, () -> "-1 0".equals(
                    status("SELECT publish_status, file_page_count FROM storage_reference WHERE id = ?", id)));
            assertNull(solr.getById("doc-" + id));
            assertEquals("0", status("SELECT index_status FROM backup_file WHERE id = ?", id));
        }
    }

    @Test
    public void aBodyThatIsNoMessageIsRejectedAndTheQueueGoesOn() throws Exception {
        // Pairs of exchange and queue: three company queues and the shared image queue.
        String[][] queues = {{COMPANY + "_x_project", COMPANY + "_q_project"}, {COMPANY + "_x_republish", COMPANY + "_q_republish"},
                {COMPANY + "_x_share_metadata", COMPANY + "_q_share_metadata"}, {"sd_x_image", "sd_q_image"}};
        long id = 110;
        for (String[] queue : queues) {
            // Sends an unreadable body first, then a valid message. The queue draining to zero
            // ready messages shows its consumer went past the bad body.
            publish(queue[0], queue[1], "no message".getBytes(StandardCharsets.UTF_8));
            // id++ gives each queue its own document, 110 to 113.
            publish(queue[0], queue[1], document(id++, "next.txt", "next words"));
        }

        Channel channel = EngineFixture.channel();
        for (String[] queue : queues) {
            await(queue[1] + " to go on", () -> channel.queueDeclarePassive(queue[1]).getMessageCount() == 0);
        }
        channel.getConnection().close();
    }

    @Test
    public void aMessageThatNeedsNoPublishingIsIndexedOnly() throws Exception {
        ResourceAnalyzerMessageInfo message = document(106, "plain.txt", "index only\fwords");
        // With publishing off, publish_status keeps the 5 that document() wrote and the page count
        // stays 0, while indexing still runs; hence "5 0".
        message.setPublishRequired(false);
        publish(COMPANY + "_x_backup", COMPANY + "_q_backup", message);

        assertPublishedAndIndexed(106, "5 0", "index only words");
    }

    /** A backup document whose source file holds the text, with its rows reset in the database. */
    private static ResourceAnalyzerMessageInfo document(long id, String fileName, String text) throws Exception {
        // Each call makes its own temporary directory, so two documents with the same file name do
        // not overwrite each other.
        Path source = Files.createTempDirectory("source").resolve(fileName);
        Files.write(source, text.getBytes(StandardCharsets.UTF_8));
        try (Connection db = EngineFixture.database()) {
            db.setCatalog(COMPANY);
            // REPLACE INTO removes any row with the same id before inserting. A rerun therefore
            // starts again from publish status 5, page count 0 and index statuses 0.
            update(db, "REPLACE INTO storage_reference (id, publish_status, file_page_count) VALUES (?, 5, 0)", id);
            update(db, "REPLACE INTO backup_file (id, index_status, metadata_index_status) VALUES (?, 0, 0)", id);
        }
        ResourceAnalyzerMessageInfo message = new ResourceAnalyzerMessageInfo();
        message.setDbName(COMPANY);
        message.setId("doc-" + id);
        message.setDocumentId(id);
        message.setStorageRefId(id);
        message.setResourceTypeId((byte) 1);
        message.setContainerTypeId((byte) 1);
        message.setFileName(fileName);
        message.setServerPath(source.toString());
        message.setSearchEngineHost(ZK_HOST);
        message.setPublishRequired(true);
        message.setContentIndexRequired(true);
        return message;
    }

    private static void update(Connection db, String sql, long id) throws Exception {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            statement.setLong(1, id);
            statement.executeUpdate();
        }
    }

    /** The columns of the one row the query selects, joined by spaces. */
    private static String status(String sql, long id) throws Exception {
        // Opens a fresh connection per query, so each poll in await sees the engine's latest
        // committed rows.
        try (Connection db = EngineFixture.database()) {
            db.setCatalog(COMPANY);
            try (PreparedStatement statement = db.prepareStatement(sql)) {
                statement.setLong(1, id);
                try (ResultSet row = statement.executeQuery()) {
                    // The result of next() is not checked: if no row matches, getString throws,
                    // and await passes that exception on at once instead of retrying.
                    row.next();
                    StringBuilder columns = new StringBuilder();
                    for (int i = 1; i <= row.getMetaData().getColumnCount(); i++) {
                        // SQL NULL becomes the text "null". For example, publish_status 2 and
                        // file_page_count 1 give "2 1".
                        columns.append(i > 1 ? " " : "").append(row.getString(i));
                    }
                    return columns.toString();
                }
            }
        }
    }

    /** Waits for the index status 2, then checks the publish status, the page count and the indexed text. */
    private static void assertPublishedAndIndexed(long id, String statusAndPages, String words) throws Exception {
        awaitIndexed(id, "index_status");
        assertEquals(statusAndPages, status("SELECT publish_status, file_page_count FROM storage_reference WHERE id = ?", id));
        // String.valueOf turns a missing content field into "null", and the check needs only the
        // words as a substring of the content.
        assertTrue(String.valueOf(solr.getById("doc-" + id).getFieldValue("content")).contains(words));
    }

    private static void awaitIndexed(long id, String column) throws Exception {
        // The column name is joined into the SQL text, so only the fixed column names used in this
        // class are passed.
        await(column + " of " + id, () -> "2".equals(status("SELECT " + column + " FROM backup_file WHERE id = ?", id)));
    }
}
