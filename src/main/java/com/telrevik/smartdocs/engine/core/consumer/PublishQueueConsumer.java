package com.telrevik.smartdocs.engine.core.consumer;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.core.CheckGate;
import com.telrevik.smartdocs.engine.errors.QueueAllocationException;
import com.telrevik.smartdocs.engine.utils.LogManager;
import com.telrevik.smartdocs.engine.utils.SerializationUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Consumes publish messages from Rabbitmq. Non auto-ack (basic.ack) is used.
 *
 */
public class PublishQueueConsumer extends DefaultConsumer {

    Channel channel;
    String queue;
    int prefetch = 0;
    private final static boolean NO_AUTO_ACK = false;
    // Every queue will have a policy to be HA
    Map<String, Object> headers = new HashMap<String, Object>();

    /**
     * Constructor to setup the channel
     *
     * @param c
     * @throws IOException
     */
    public PublishQueueConsumer(Channel c,String queue,int prefetch) throws IOException {

        super(c);
        this.channel = c;
        // This determines the number of messages a consumer should process at a time
        c.basicQos(prefetch);
        this.prefetch = prefetch;
        headers.put("ha-mode", "all");
        c.basicConsume(queue, NO_AUTO_ACK, headers, this);
    }


    /**
     * Hands the received message over for publishing and acknowledges it once allocated
     *
     * @param consumerTag
     * @param envelope
     * @param properties
     * @param body
     * @throws IOException
     */
    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException{
     try{
          LogManager.logger.info("Thread: " + Thread.currentThread().getName() + ", for routing key " + envelope.getRoutingKey());
          ResourceAnalyzerMessageInfo msgObj = (ResourceAnalyzerMessageInfo) SerializationUtil.deserialize(body);
          LogManager.logger.info("PublishQueueConsumer::handleDelivery()-Message received: " + msgObj.toString());

          while(true){

            // status[0] = true once the message has been allocated; otherwise retry
            boolean[] status = new CheckGate().allocateAndPublishMessage(msgObj);

            if(status.length > 0 && status[0]){
                break;
             }

            Thread.sleep(500);
          }

          // Acknowledge the event only if it was fully processed
          channel.basicAck(envelope.getDeliveryTag(),false);

     } catch(Exception | QueueAllocationException e){

      LogManager.logger.error("PublishQueueConsumer::handleDelivery()-",e);
      e.printStackTrace();
      // Rejected, so that the next message can come; an interrupted hand-off is queued again
      channel.basicNack(envelope.getDeliveryTag(), false, e instanceof InterruptedException);
      }
    }
}
