/*
 * Installs a company and publishes a delete message for document 4242 to the shared sd_q_delete
 * queue. It then polls until the engine has put that document into SysConfig's deleted items list
 * and no message is left ready in the queue.
 */
package com.telrevik.smartdocs.engine;

import static com.telrevik.smartdocs.engine.EngineFixture.await;

import com.rabbitmq.client.Channel;
import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.core.SysConfig;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeleteJobTest {

    @BeforeClass
    public static void startEngine() throws Throwable {
        EngineFixture.start();
    }

    @Test
    public void aDeleteMessageIsAcknowledgedAndListed() throws Exception {
        EngineFixture.install("delete_it");
        ResourceAnalyzerMessageInfo message = new ResourceAnalyzerMessageInfo();
        message.setDbName("delete_it");
        message.setDocumentId(4242L);

        // a body that is no message, one for each consumer, holds none of them
        Channel channel = EngineFixture.channel();
        // Reads the consumer count once and sends that many unreadable bodies ahead of the real
        // message. The drain check below then requires that none of them stays ready in the queue.
        for (int i = channel.queueDeclarePassive("sd_q_delete").getConsumerCount(); i > 0; i--) {
            EngineFixture.publish("sd_x_delete", "sd_q_delete", "no message".getBytes(StandardCharsets.UTF_8));
        }
        EngineFixture.publish("sd_x_delete", "sd_q_delete", message);

        await("the delete message to be listed", () -> SysConfig.getDeletedItemsList().stream()
                .anyMatch(item -> Long.valueOf(4242L).equals(((ResourceAnalyzerMessageInfo) item).getDocumentId())));
        // getMessageCount counts only ready messages, so this passes once nothing waits for
        // delivery in sd_q_delete.
        await("the delete queue to drain", () -> channel.queueDeclarePassive("sd_q_delete").getMessageCount() == 0);
        // Closing the connection also closes the channel opened on it.
        channel.getConnection().close();
    }
}
