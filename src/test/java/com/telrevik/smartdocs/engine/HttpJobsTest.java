/*
 * Exercises the engine's HTTP endpoints and checks their effects on disk and in RabbitMQ.
 * Installing writes conf/<company>.xml under publisher_home, creates the company's folders under
 * company_home and gives its queues consumers. Uninstalling removes the folder and the conf.
 * Unknown paths, wrong methods and missing or escaping company names get error replies.
 */
package com.telrevik.smartdocs.engine;

import static com.telrevik.smartdocs.engine.EngineFixture.companyHome;
import static com.telrevik.smartdocs.engine.EngineFixture.http;
import static com.telrevik.smartdocs.engine.EngineFixture.install;
import static com.telrevik.smartdocs.engine.EngineFixture.publisherHome;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpJobsTest {

    @BeforeClass
    public static void startEngine() throws Throwable {
        EngineFixture.start();
    }

    @Test
    public void theStartResumesTheConsumersOfEveryCompanyConf() throws Exception {
        // start_it's conf was written in EngineFixture.start() before Bootstrap ran, so these
        // consumers come from the start itself, not from an install.
        assertConsumed("start_it_q_backup", "start_it_q_share_metadata", "start_it_q_republish", "sd_q_image");
    }

    @Test
    public void statusPageSaysTheServerRuns() throws Exception {
        String reply = http("GET", "/", null);
        assertTrue(reply, reply.startsWith("200 ") && reply.contains("is up and running"));
    }

    @Test
    public void installWritesTheConfMakesTheFoldersAndConsumesTheQueues() throws Exception {
        // The extra note field shows that the company is picked out of a body holding several form
        // fields.
        String reply = http("POST", "/install/publisher", "note=x&company=http_it");
        assertTrue(reply, reply.startsWith("200 ") && reply.contains("<code>200</code>"));

        String conf = new String(Files.readAllBytes(publisherHome().resolve("conf/http_it.xml")), StandardCharsets.UTF_8);
        assertTrue(conf.contains("<entry key=\"database.name\">http_it</entry>"));
        // No DB_NAME placeholder may be left once the conf is written from the template.
        assertFalse(conf.contains("DB_NAME"));
        for (String folder : new String[]{"log", "temp_bkp", "temp_proj", "temp_myfile", "temp_share", "temp_dept"}) {
            assertTrue(folder, Files.isDirectory(companyHome().resolve("http_it").resolve(folder)));
        }
        // sd_q_delete is a shared queue, yet it is also expected to have a consumer after the
        // install.
        assertConsumed("http_it_q_backup", "http_it_q_department_metadata", "http_it_q_republish", "sd_q_delete");
    }

    @Test
    public void uninstallRemovesTheFolderAndTheConf() throws Exception {
        // a dot in the name stands as an underscore in both
        for (String company : new String[]{"gone_it", "gone.it"}) {
            install(company);
            String reply = http("POST", "/uninstall/publisher", "company=" + company);
            assertTrue(reply, reply.contains("finished successfully"));
            // The company is the assertion message, so a failure names the spelling that failed.
            assertFalse(company, Files.exists(companyHome().resolve("gone_it")));
            assertFalse(company, Files.exists(publisherHome().resolve("conf/gone_it.xml")));
        }
    }

    @Test
    public void unknownPathsNonPostCallsAndCallsWithoutACompanyAreAnsweredWithErrors() throws Exception {
        // 404 comes from ErrorParser.emitException for an unknown path, 405 from a GET on install
        // or uninstall, and 400 from a body with no company field.
        assertTrue(http("GET", "/nothing/here", null).startsWith("404 "));
        assertTrue(http("GET", "/install/publisher", null).startsWith("405 "));
        assertTrue(http("GET", "/uninstall/publisher", null).startsWith("405 "));
        assertTrue(http("POST", "/install/publisher", "").startsWith("400 "));
        assertTrue(http("POST", "/uninstall/publisher", "note=x").startsWith("400 "));
    }

    @Test
    public void aCompanyNameThatLeavesItsFolderIsRefused() throws Exception {
        String reply = http("POST", "/install/publisher", "company=../x");
        // The reply must be a 500 and must not report success.
        assertTrue(reply, reply.startsWith("500 ") && !reply.contains("Success"));
        Path outside = companyHome().getParent();
        // These are the paths "../x" could produce: x beside company_home, a traversal from
        // publisher_home, or "__" under company_home or conf if the dots are turned into
        // underscores.
        for (Path made : new Path[]{outside.resolve("x"), companyHome().resolve("__"),
                publisherHome().resolve("x.xml"), publisherHome().resolve("conf/__")}) {
            assertFalse(made.toString(), Files.exists(made));
        }
    }

    private static void assertConsumed(String... queues) throws Exception {
        Channel channel = EngineFixture.channel();
        for (String queue : queues) {
            // queueDeclarePassive throws when the queue does not exist, so this also proves the
            // queue was declared.
            assertTrue(queue, channel.queueDeclarePassive(queue).getConsumerCount() > 0);
        }
        channel.getConnection().close();
    }
}
