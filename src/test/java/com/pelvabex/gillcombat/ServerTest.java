/*
 * Shared setup for the plugin tests. Each test gets a temporary folder as the server's data folder
 * and one buffer that everything printed goes into. start builds the console and must be called
 * before run, which uses it. run empties the buffer first, so each call returns only the lines it
 * produced.
 */
package com.pelvabex.gillcombat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import server.Console;

/**
 * Runs GillCombat from target/classes in the stand-in server, as its console loads a plugin jar
 */
abstract class ServerTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Console console;

    /**
     * Starts the server and returns what it printed; with settings, the data folder gets the plugin's config.yml with those top-level lines changed
     */
    String start(boolean worldGuard, String... settings) throws Exception {
        if (settings.length > 0) {
            String config = Files.readString(Path.of("src/main/resources/config.yml"));
            for (String setting : settings) {
                // For "tag-duration: 2" the key is tag-duration, and the pattern
                // (?m)^tag-duration:.*$ replaces the first unindented line with that key. A key
                // the file lacks changes nothing, and a setting with no colon makes substring
                // throw.
                config = config.replaceFirst("(?m)^" + setting.substring(0, setting.indexOf(':')) + ":.*$", setting);
            }
            // A new temporary folder has no plugins/GillCombat directory, so it is created before
            // the config is written.
            configFile().getParentFile().mkdirs();
            Files.writeString(configFile().toPath(), config);
        }
        // Autoflush and UTF-8 make sure symbols such as ⚔ are in the buffer and decode correctly
        // when it is read back.
        console = new Console(new PrintStream(output, true, StandardCharsets.UTF_8), folder, worldGuard);
        console.enable(List.of(new File("target/classes")));
        return output.toString(StandardCharsets.UTF_8);
    }

    File configFile() {
        return new File(folder, "plugins/GillCombat/config.yml");
    }

    String run(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            console.line(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    static void assertPrints(String output, String... expected) {
        for (String line : expected) {
            assertTrue(output.contains(line), "expected \"" + line + "\" in:\n" + output);
        }
    }

    static void assertNotPrints(String output, String unexpected) {
        assertFalse(output.contains(unexpected), "did not expect \"" + unexpected + "\" in:\n" + output);
    }
}
