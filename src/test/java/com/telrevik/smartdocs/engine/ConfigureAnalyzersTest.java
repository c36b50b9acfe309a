/*
 * Runs ConfigureAnalyzers.setup() against temporary files. It copies a template to the config
 * path, puts the given name in place of each DB_NAME placeholder and returns a progress message;
 * an empty name returns an error message instead.
 */
package com.telrevik.smartdocs.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telrevik.smartdocs.engine.core.ConfigureAnalyzers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class ConfigureAnalyzersTest {

    @Test
    public void everyPlaceholderIsReplacedAndInsertedTextIsNotSearchedAgain() throws Exception {
        Path folder = Files.createTempDirectory("conf");
        Path template = Files.write(folder.resolve("template.xml"), "a DB_NAME b DB_NAME".getBytes(StandardCharsets.UTF_8));
        Path conf = folder.resolve("acme.xml");

        // The name DB_NAME_2 contains the placeholder itself. The expected "a DB_NAME_2 b
        // DB_NAME_2" shows that inserted text is not searched again, or each occurrence would grow
        // further.
        String message = new ConfigureAnalyzers("DB_NAME_2", template.toString(), conf.toString()).setup();

        assertEquals("Config file created from template...Place holders replaced in the config file...", message);
        assertEquals("a DB_NAME_2 b DB_NAME_2", new String(Files.readAllBytes(conf), StandardCharsets.UTF_8));
    }

    @Test
    public void anEmptyParameterGivesAnErrorAndTouchesNoFile() throws Exception {
        Path folder = Files.createTempDirectory("conf");
        Path conf = folder.resolve("acme.xml");

        // The template here is never written, so the expected message shows that the empty name is
        // refused before any file is read or created.
        String message = new ConfigureAnalyzers("", folder.resolve("template.xml").toString(), conf.toString()).setup();

        assertEquals("[ERROR]:\nRequired parameters must not be null or empty", message);
        assertFalse(Files.exists(conf));
    }
}
