package com.telrevik.smartdocs.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Optional;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * Launcher of a one-node SolrCloud for the engine's indexer: the real Solr and ZooKeeper, run
 * in this JVM. It starts ZooKeeper on 127.0.0.1 (port from -Dzk.port, 9983 by default), puts
 * solr.xml and the configset "engine" into it, starts one Solr node, creates each collection
 * named on the command line, prints the ZooKeeper address and runs until it is killed.
 * Usage: java -cp 'target/classes:target/lib/*' com.telrevik.smartdocs.stubs.SolrCloudLauncher collection_acme ...
 */
public class SolrCloudLauncher {

    private static final String CONFIGSET = "engine";

    public static void main(String[] args) throws Exception {
        File home = Files.createTempDirectory("solrcloud").toFile();
        File zkData = new File(home, "zookeeper");
        zkData.mkdirs();

        int zkPort = Integer.parseInt(System.getProperty("zk.port", "9983"));
        ZooKeeperServer zooKeeper = new ZooKeeperServer(zkData, zkData, 2000);
        ServerCnxnFactory connections = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", zkPort), 100);
        connections.startup(zooKeeper);
        String zkHost = "127.0.0.1:" + connections.getLocalPort();

        try (SolrZkClient zkClient = new SolrZkClient(zkHost, 30000)) {
            zkClient.makePath("/solr.xml", resource("solr.xml"), true);
            zkClient.makePath("/configs/" + CONFIGSET + "/solrconfig.xml", resource("solrconfig.xml"), true);
            zkClient.makePath("/configs/" + CONFIGSET + "/schema.xml", resource("schema.xml"), true);
        }

        System.setProperty("zkHost", zkHost);
        File solrHome = new File(home, "node");
        solrHome.mkdirs();
        JettySolrRunner solr = new JettySolrRunner(solrHome.getAbsolutePath(),
                JettyConfig.builder().setPort(0).setContext("/solr").build());
        solr.start();

        try (CloudSolrClient client = new CloudSolrClient.Builder(Collections.singletonList(zkHost), Optional.empty()).build()) {
            for (String collection : args) {
                CollectionAdminRequest.createCollection(collection, CONFIGSET, 1, 1).process(client);
                System.out.println("Created collection " + collection);
            }
        }

        System.out.println("SolrCloud ready, ZooKeeper at " + zkHost);
        Thread.currentThread().join();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = SolrCloudLauncher.class.getResourceAsStream("/solrcloud/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
