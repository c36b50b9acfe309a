/*
 * Sets up, starts and tears down per-company publishing resources. build cleans up the company
 * name and creates the company directory tree under company_home. It then writes the company XML
 * configuration from the bootstrap template and starts the RabbitMQ consumers through startWorkers
 * and SysConfig. All of this relies on DSConfig's shared map already being loaded, and on
 * initializeWith having set the template directory. deleteConfigFile and cleanupTemp remove the
 * file and the tree, applying the same name rules.
 */
package com.telrevik.smartdocs.engine.core;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.telrevik.smartdocs.engine.core.consumer.MetadataQueueConsumer;
import com.telrevik.smartdocs.engine.core.consumer.PublishQueueConsumer;
import com.telrevik.smartdocs.engine.core.consumer.RePublishQueueConsumer;
import com.telrevik.smartdocs.engine.errors.InitException;
import com.telrevik.smartdocs.engine.errors.PostInitException;
import com.telrevik.smartdocs.engine.utils.Constants;
import com.telrevik.smartdocs.engine.utils.LogManager;
import com.telrevik.smartdocs.engine.utils.PropertyLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;

public class PostConfig {

    /**
     * Directory holding template.xml; it stays null until initializeWith is called, and
     * generateConfigFromTemplate reads it on every build.
     */
    private static String bootStrapConfigPath;


    public static void initializeWith(String configPath) {
        bootStrapConfigPath = configPath;
    }


    /**
     * build() method - build the company specific configuration
     * <p>
     * 1. ensure that the company specific home has been created
     * 2. generate the company configuration from the template and start its queue workers
     * <p>
     * provides as a utility method for the InstallCompany class method to invoke
     */

    public static void build(String company) throws PostInitException, InitException {

        // Dots become underscores, so acme.com is handled as acme_com for every folder and file
        // name; deleteConfigFile and cleanupTemp apply the same rule, so they find what build
        // made.
        company = company.replace('.', '_');


        // company_home and publisher_home come from the shared DSConfig map; if either is absent,
        // Paths.get throws before any folder is touched.
        HashMap<String, String> config = DSConfig.getConfiguration();
        String companyFolder = config.get("company_home");
        String publisherHome = config.get("publisher_home");


        Path cmpFolder = Paths.get(companyFolder);

        // The name is rejected unless it resolves to a child of both the company folder and the
        // conf folder, so a value such as ../x or an empty name stops here with InitException.
        if (!staysInside(cmpFolder, company)
                || !staysInside(Paths.get(publisherHome, "conf"), company + ".xml")) {
            throw new InitException("Invalid company name");
        }

        /*create company path*/
        if (!Files.exists(cmpFolder)) {

            // mkdir creates one level only, so company_home's parent must already exist; the
            // folders below are created top-down in this order because each needs the one above
            // it.
            boolean created = cmpFolder.toFile().mkdir();
            if (!created) {
                throw new InitException("Failed to (post)create company folder path");
            }

        }

        /*create configuration file path*/
        Path companyPath = Paths.get(companyFolder, company);
        // An existing folder is left as it is, so calling build again for the same company reuses
        // the tree and only fills in what is missing.
        if (!Files.exists(companyPath)) {

            boolean created = companyPath.toFile().mkdir();
            if (!created) {
                throw new InitException("Failed to (post)initialize conf path");
            }

        }


        /*create log path*/
        Path logPath = Paths.get(companyFolder, company, "log");
        if (!Files.exists(logPath)) {

            boolean created = logPath.toFile().mkdir();
            if (!created) {
                throw new InitException("Failed to (post)initialize log path");
            }

        }


        /*create backup path*/
        Path tmpBackupPath = Paths.get(companyFolder, company, "temp_bkp");
        if (!Files.exists(tmpBackupPath)) {

            boolean created = tmpBackupPath.toFile().mkdir();
            if (!created) {
                throw new InitException("Failed to (post)initialize backup path");
            }

        }


        /*create project path*/
        Path tmpProjPath = Paths.get(companyFolder, company, "temp_proj");
        if (!Files.exists(tmpProjPath)) {

            boolean created = tmpProjPath.toFile().mkdir();
            if (!created) {
                throw new InitException("Failed to (post)initialize project path");
            }

        }


        /*create myfile path*/
        Path tmpMyFilePath = Paths.get(companyFolder, company, "temp_myfile");
        if (!Files.exists(tmpMyFilePath)) {

            boolean created = tmpMyFilePath.toFile().mkdir();
            if (!created) {
                throw new InitException("Failed to (post)initialize myfile path");
            }

        }


        /*create share path*/
        Path tmpSharePath = Paths.get(companyFolder, company, "temp_share");
        if (!Files.exists(tmpSharePath)) {

            boolean created = tmpSharePath.toFile().mkdir();
            if (!created) {
                throw new InitException("Failed to (post)initialize share path");
            }

        }


        /*create department path*/
        Path tmpDeptPath = Paths.get(companyFolder, company, "temp_dept");
        if (!Files.exists(tmpDeptPath)) {

            boolean created = tmpDeptPath.toFile().mkdir();
            if (!created) {
                throw new InitException("Failed to (post)initialize department path");
            }

        }


        Path confPath = Paths.get(publisherHome, "conf");

        // Writes conf/<company>.xml from the template before the workers start, because
        // startWorkers loads exactly that file.
        generateConfigFromTemplate(confPath.toString(), company);

        // startWorkers is given no full path, so it reads the file just generated. If it fails,
        // the delete consumer is never attempted because of the short-circuit. Either failure
        // becomes PostInitException after the folders and file already exist.
        if (!startWorkers(confPath.toString(), company, null)
                || !SysConfig.startQueueConsumer(Constants.DELETE_Q_CONSUMER, confPath.toString(), company, null)) {
            throw new PostInitException("Failed to start the queue consumers");
        }


    }


    private static void generateConfigFromTemplate(String confPath, String company) {

        String createdXml = confPath + File.separator + company + ".xml";

        // The template always comes from the bootstrap directory, while the output goes to the
        // publisher's conf folder.
        String templateXml = bootStrapConfigPath + File.separator + "template.xml";

        ConfigureAnalyzers configureAnalyzers = new ConfigureAnalyzers(company, templateXml, createdXml);
        configureAnalyzers.setup();
    }

    private static boolean staysInside(Path base, String name) {
        Path basePath = base.toAbsolutePath().normalize();
        // Both paths are made absolute and normalized so that .. segments are resolved before
        // comparing: with base /data/co, the name ../x becomes /data/x and fails the prefix test.
        Path resolved = basePath.resolve(name).normalize();
        // A name of . or an empty string normalizes to the base itself and is refused by the
        // equality check; a nested name like a/b passes.
        return resolved.startsWith(basePath) && !resolved.equals(basePath);
    }

    public static boolean deleteConfigFile(String company) {

        company = company.replace('.', '_');

        HashMap<String, String> config = DSConfig.getConfiguration();
        String publisherHome = config.get("publisher_home");

        Path confPath = Paths.get(publisherHome, "conf");
        // Returns false without deleting when the name would leave the conf folder.
        if (!staysInside(confPath, company + ".xml")) {
            return false;
        }
        String xmlToBeDeleted = confPath + File.separator + company + ".xml";

        File xmlFile = new File(xmlToBeDeleted);
        // Also false when the file does not exist or cannot be removed.
        return xmlFile.delete();

    }


    /**
     * cleanupTemp() method - discards temporary files
     * <p>
     * parms. company - company code
     */

    public static void cleanupTemp(String company) throws IOException {

        company = company.replace('.', '_');

        HashMap<String, String> config = DSConfig.getConfiguration();
        String cpnyDirName = config.get("company_home");

        // The whole company tree is removed, including the company folder itself; the same
        // containment check guards it and raises IOException for a name that leaves company_home.
        if (!staysInside(Paths.get(cpnyDirName), company)) {
            throw new IOException("Invalid company name");
        }

        Path companyFolder = Paths.get(cpnyDirName, company);
        // Files are deleted on visit and each directory after its contents, the order a non-empty
        // directory needs. Failures on single entries are swallowed so the walk goes on, leaving
        // whatever could not be removed. A missing company folder reaches SimpleFileVisitor's
        // default visitFileFailed, which rethrows it as IOException.
        Files.walkFileTree(companyFolder, new SimpleFileVisitor<Path>() {


            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {

                try {

                    Files.delete(file);

                } catch (Throwable e) {

                    return FileVisitResult.CONTINUE;

                }

                return FileVisitResult.CONTINUE;

            }


            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {

                try {

                    Files.delete(dir);

                } catch (Throwable e) {

                    return FileVisitResult.CONTINUE;

                }

                return FileVisitResult.CONTINUE;

            }


        });


    }


    /**
     * startWorkers() method - init previews worker objects
     * <p>
     * 1. connect to RabbitMQ using the DS settings
     * 2. load the company configuration into the MemCache
     * 3. declare and bind the company's publish, metadata and republish exchanges and queues,
     * attaching a consumer to each queue
     * <p>
     * returns false, with the connection closed, when any step fails
     */


    public static boolean startWorkers(String confPath, String company, String fullPath) {


        // Reads rmqPort, vhost, user, password and rmqHost from the shared DSConfig map.
        HashMap<String, String> settings = DSConfig.getConfiguration();

        ConnectionFactory factory = new ConnectionFactory();
        factory.setPort(Integer.parseInt(settings.get("rmqPort")));
        factory.setVirtualHost(settings.get("vhost"));
        factory.setUsername(settings.get("user"));
        factory.setPassword(settings.get("password"));
        // Automatic and topology recovery let the client reconnect and redeclare exchanges,
        // queues, bindings and consumers after a network failure, retrying every 5000 ms. The
        // heartbeat is 60 seconds and the connect timeout 5000 ms.
        factory.setAutomaticRecoveryEnabled(true);
        factory.setTopologyRecoveryEnabled(true);
        factory.setNetworkRecoveryInterval(5000);
        factory.setRequestedHeartbeat(60);
        factory.setConnectionTimeout(5000);


        Connection connection = null;

        try {

            // rmqHost is a comma-separated list and every host shares the one port, so h1,h2
            // yields two addresses on the same port.
            String[] address = settings.get("rmqHost").split(",");
            Address[] addressList = new Address[address.length];
            int i = 0;

            for (String hostAddress : address) {

                addressList[i] = new Address(hostAddress, factory.getPort());
                i++;

            }

            connection = factory.newConnection(addressList);

            PropertyLoader propsLoader = new PropertyLoader();

            // A full path wins over confPath and company; build passes null here, so it loads
            // conf/<company>.xml.
            if (fullPath != null) {
                propsLoader.init(fullPath);
                LogManager.logger.info("Configuration file loaded from " + fullPath);
            } else {
                propsLoader.init(confPath + File.separator + company + ".xml");
                LogManager.logger.info("Configuration file loaded from " + confPath + File.separator + company + ".xml");
            }

            // derive the company from the configuration file name when none was given
            if (company == null && fullPath != null && fullPath.toLowerCase().endsWith(".xml")) {
                // Used when the caller gives only a full path: with / as the separator,
                // /conf/acme_com.xml becomes acme_com, the text between the last separator and
                // .xml.
                company = fullPath.substring(fullPath.lastIndexOf(File.separator) + 1, fullPath.lastIndexOf(".xml"));
                company = company.trim();
            }
            // The company key must be set by now, since every setting below is read back from
            // MemCache under it.
            MemCache.getInstance().keep(company, propsLoader);


            // These values shape every exchange and queue name; a missing key comes back null and
            // is formatted as the text null.
            final String PUBLISH_SUFFIX_BACKUP = MemCache.getInstance().give(company, "rmq.suffix.backup");
            final String PUBLISH_SUFFIX_PROJECT = MemCache.getInstance().give(company, "rmq.suffix.project");
            final String PUBLISH_SUFFIX_MYFILE = MemCache.getInstance().give(company, "rmq.suffix.myfiles");
            final String PUBLISH_SUFFIX_SHARE = MemCache.getInstance().give(company, "rmq.suffix.share");
            final String PUBLISH_SUFFIX_DEPT = MemCache.getInstance().give(company, "rmq.suffix.department");
            final String REPUBLISH_SUFFIX = MemCache.getInstance().give(company, "republish");
            final String METADATA_SUFFIX = MemCache.getInstance().give(company, "metadata");


            final String databaseName = MemCache.getInstance().give(company, "database.name");

            // Names follow database_q_suffix and database_x_suffix: with database.name db and
            // suffix bkp, the queue is db_q_bkp and its exchange db_x_bkp. The five entries of
            // each list must stay in the same order because the loops pair them by index.
            ArrayList<String> qList = new ArrayList<String>() {
                {
                    add(String.format("%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_BACKUP));
                    add(String.format("%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_PROJECT));
                    add(String.format("%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_MYFILE));
                    add(String.format("%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_SHARE));
                    add(String.format("%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_DEPT));
                }
            };


            ArrayList<String> exchangeList = new ArrayList<String>() {
                {
                    add(String.format("%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_BACKUP));
                    add(String.format("%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_PROJECT));
                    add(String.format("%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_MYFILE));
                    add(String.format("%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_SHARE));
                    add(String.format("%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_DEPT));
                }
            };


            // Metadata names add the metadata suffix at the end, for example db_q_bkp_meta with a
            // suffix of meta.
            ArrayList<String> metadataQueueList = new ArrayList<String>() {
                {
                    add(String.format("%s_%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_BACKUP, METADATA_SUFFIX));
                    add(String.format("%s_%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_PROJECT, METADATA_SUFFIX));
                    add(String.format("%s_%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_MYFILE, METADATA_SUFFIX));
                    add(String.format("%s_%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_SHARE, METADATA_SUFFIX));
                    add(String.format("%s_%s_%s_%s", databaseName, "q", PUBLISH_SUFFIX_DEPT, METADATA_SUFFIX));
                }
            };

            ArrayList<String> metadataExchangeList = new ArrayList<String>() {
                {
                    add(String.format("%s_%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_BACKUP, METADATA_SUFFIX));
                    add(String.format("%s_%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_PROJECT, METADATA_SUFFIX));
                    add(String.format("%s_%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_MYFILE, METADATA_SUFFIX));
                    add(String.format("%s_%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_SHARE, METADATA_SUFFIX));
                    add(String.format("%s_%s_%s_%s", databaseName, "x", PUBLISH_SUFFIX_DEPT, METADATA_SUFFIX));
                }
            };

            // The republish set holds a single queue and exchange, named from the republish key
            // alone.
            ArrayList<String> qRePubList = new ArrayList<String>() {
                {
                    add(String.format("%s_%s_%s", databaseName, "q", REPUBLISH_SUFFIX));
                }

            };

            ArrayList<String> exchangeRePubList = new ArrayList<String>() {
                {
                    add(String.format("%s_%s_%s", databaseName, "x", REPUBLISH_SUFFIX));
                }
            };


            // The same value is passed to each of the eleven consumers below: five publish, five
            // metadata and one republish.
            int prefetch = 1;
            {
                int pointer = 0;
                for (final String queueName : qList) {

                    // Each queue gets its own channel on the shared connection.
                    Channel channel = connection.createChannel();

                    // The exchange is direct and durable, and the queue durable, not exclusive and
                    // not auto-deleted, so both survive a broker restart; redeclaring with the
                    // same settings on a later call is harmless.
                    channel.exchangeDeclare(
                            exchangeList.get(pointer),
                            "direct",
                            true
                    );

                    channel.queueDeclare(queueName, true, false, false, null);

                    // The routing key is the queue name followed by the exchange name with no
                    // separator, e.g. db_q_bkpdb_x_bkp; publishers must use that exact key for
                    // messages to reach the queue.
                    String routingKey = queueName + exchangeList.get(pointer);
                    channel.queueBind(queueName, exchangeList.get(pointer), routingKey);

                    LogManager.logger.info("Channels[" + queueName + "]--->" + channel.toString());

                    // The consumer object is not kept here; it is given the channel, queue name
                    // and prefetch value.
                    new PublishQueueConsumer(channel, queueName, prefetch);


                    pointer++;

                }
            }

            {
                int pointer = 0;
                for (final String metadataQueueName : metadataQueueList) {

                    Channel channel = connection.createChannel();

                    channel.exchangeDeclare(
                            metadataExchangeList.get(pointer),
                            "direct",
                            true
                    );

                    channel.queueDeclare(metadataQueueName, true, false, false, null);

                    String routingKey = metadataQueueName + metadataExchangeList.get(pointer);
                    channel.queueBind(metadataQueueName, metadataExchangeList.get(pointer), routingKey);

                    LogManager.logger.info("Channels[" + metadataQueueName + "]--->" + channel.toString());

                    new MetadataQueueConsumer(channel, metadataQueueName, prefetch);


                    pointer++;

                }
            }

            {
                int pointer = 0;
                for (final String queueName : qRePubList) {

                    Channel channel = connection.createChannel();

                    channel.exchangeDeclare(
                            exchangeRePubList.get(pointer),
                            "direct",
                            true
                    );

                    channel.queueDeclare(queueName, true, false, false, null);

                    String routingKey = queueName + exchangeRePubList.get(pointer);
                    channel.queueBind(queueName, exchangeRePubList.get(pointer), routingKey);

                    LogManager.logger.info("Channels[" + queueName + "]--->" + channel.toString());

                    new RePublishQueueConsumer(channel, queueName, prefetch);


                    pointer++;

                }
            }

            // On success the connection is left open, as the consumers' channels live on it.
            return true;

        } catch (Exception e) {

            LogManager.logger.error(e);
            e.printStackTrace();
            if (connection != null) {
                // abort closes the connection and every channel opened so far without throwing, so
                // a failure part way leaves no consumers from this call running.
                connection.abort();
            }
            return false;

        }

    }

}
