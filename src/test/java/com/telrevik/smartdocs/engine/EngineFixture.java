/*
 * Shared setup for the engine tests. start() copies bootstrap.properties and template.xml from the
 * project's bootstrap folder, points every "run/" path into a temporary folder and sets sdport to
 * a free port, then calls Bootstrap.main once per JVM. The other helpers read DSConfig's loaded
 * configuration for folders, RabbitMQ and database settings, so they work only after start().
 * http() talks to the engine's HTTP server, channel() and publish() to RabbitMQ, and database() to
 * MySQL; await() polls a condition for up to a minute.
 */
package com.telrevik.smartdocs.engine;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.core.Bootstrap;
import com.telrevik.smartdocs.engine.core.ConfigureAnalyzers;
import com.telrevik.smartdocs.engine.core.DSConfig;
import com.telrevik.smartdocs.engine.utils.SerializationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the engine once per test run through Bootstrap, with a copy of the shipped settings whose
 * folders lie in a temporary directory and whose HTTP port is a free one.
 */
public final class EngineFixture {

    /**
     * Acts as the already-started flag. It is set only after Bootstrap.main returns, so if the
     * start throws, the next call tries again.
     */
    private static Path home;
    private static int port;

    private EngineFixture() {
    }

    /**
     * Synchronized so that test classes calling start from several threads still start a single
     * engine.
     */
    public static synchronized void start() throws Throwable {
        if (home != null) {
            return;
        }
        Path root = Files.createTempDirectory("engine");
        // Binding port 0 makes the OS pick a free port, which is released again before the engine
        // binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path settings = Files.createDirectories(root.resolve("bootstrap"));
        // The trailing slash keeps joined paths whole: "run/publisher" becomes the temporary
        // root's "run/publisher".
        String runFolder = root.resolve("run") + "/";
        copySetting("bootstrap.properties", settings, runFolder, "sdport=" + port);
        copySetting("template.xml", settings, runFolder, null);

        // a company installed before the start, whose consumers the start must resume
        Path conf = Files.createDirectories(root.resolve("run/publisher/conf"));
        // Writes start_it's conf where the engine looks for company confs before the engine
        // starts; HttpJobsTest then checks that the start_it queues have consumers.
        new ConfigureAnalyzers("start_it", settings.resolve("template.xml").toString(), conf.resolve("start_it.xml").toString()).setup();

        // Bootstrap waits on standard input after the server starts; an empty one lets it return.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        Bootstrap.main(new String[]{settings.toString()});
        home = root;
    }

    private static void copySetting(String name, Path settings, String runFolder, String port) throws IOException {
        // The path is relative to the working directory, so the tests must run from the folder
        // that holds bootstrap/.
        String text = new String(Files.readAllBytes(Paths.get("bootstrap", name)), StandardCharsets.UTF_8)
                .replace("run/", runFolder);
        if (port != null) {
            // Every line such as "sdport=8080" becomes "sdport=" plus the free port. A null port
            // leaves the text as it is, as for template.xml.
            text = text.replaceAll("sdport=\\d+", port);
        }
        Files.write(settings.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    public static Path publisherHome() {
        return Paths.get(DSConfig.getConfiguration().get("publisher_home"));
    }

    public static Path companyHome() {
        return Paths.get(DSConfig.getConfiguration().get("company_home"));
    }

    /** Sends one request; returns the status code and the body, joined by a space. */
    public static String http(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        connection.setReadTimeout(3000);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on error codes, so the bodies of 4xx and
        // 5xx replies are read from the error stream.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int read; (read = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, read);
        }
        return code + " " + new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String install(String company) throws IOException {
        // Sends the company as a form-style body, the form that HttpJobsTest's install and
        // uninstall calls also use.
        return http("POST", "/install/publisher", "company=" + company);
    }

    public static Channel channel() throws Exception {
        Map<String, String> settings = DSConfig.getConfiguration();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(settings.get("rmqHost"));
        factory.setPort(Integer.parseInt(settings.get("rmqPort")));
        factory.setVirtualHost(settings.get("vhost"));
        factory.setUsername(settings.get("user"));
        factory.setPassword(settings.get("password"));
        // Each call opens a new connection; callers close it with channel.getConnection().close().
        return factory.newConnection().createChannel();
    }

    /** Publishes a message the way the engine binds its queues: routing key = queue + exchange. */
    public static void publish(String exchange, String queue, ResourceAnalyzerMessageInfo message) throws Exception {
        publish(exchange, queue, SerializationUtil.serialize(message));
    }

    public static void publish(String exchange, String queue, byte[] body) throws Exception {
        Channel channel = channel();
        // For example, exchange sd_x_delete and queue sd_q_delete give the routing key
        // "sd_q_deletesd_x_delete".
        channel.basicPublish(exchange, queue + exchange, null, body);
        channel.getConnection().close();
    }

    public static Connection database() throws Exception {
        Map<String, String> settings = DSConfig.getConfiguration();
        // The URL names no database, so callers choose one with setCatalog.
        return DriverManager.getConnection("jdbc:mysql://" + settings.get("dbhost") + "/?useSSL=false",
                settings.get("dbuser"), settings.get("dbpwd"));
    }

    /** Creates the company's database with the shipped schema. */
    public static void createCompanyDatabase(String company) throws Exception {
        String schema = new String(Files.readAllBytes(Paths.get("db", "company.sql")), StandardCharsets.UTF_8);
        try (Connection connection = database()) {
            // The company name is joined into the SQL text, so it must be a plain identifier such
            // as engine_it.
            connection.createStatement().execute("CREATE DATABASE IF NOT EXISTS " + company);
            connection.setCatalog(company);
            // Strips "--" comments up to the line end, then splits on semicolons. The schema must
            // therefore hold semicolons only between statements.
            for (String sql : schema.replaceAll("--[^\n]*", "").split(";")) {
                if (!sql.trim().isEmpty()) {
                    connection.createStatement().execute(sql);
                }
            }
        }
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 200 ms for up to 60 s. An exception thrown by the condition is not caught
        // and ends the wait at once.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(200);
        }
    }
}
