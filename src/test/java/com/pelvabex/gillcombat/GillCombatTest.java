/*
 * Checks that the plugin starts and stops as expected. Enabling without WorldGuard must copy the
 * bundled config.yml unchanged into the data folder, and a bare /gcombat must print the help. A
 * single hit tags two players, and the stop command must clear both tags, which is read directly
 * from the tag manager.
 */
package com.pelvabex.gillcombat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class GillCombatTest extends ServerTest {

    @Test
    void enablesWithDefaultConfigAndDisablesClearingTags() throws Exception {
        assertPrints(start(false), "WorldGuard not found, region support disabled.", "GillCombat has been enabled!");
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(configFile().toPath()));
        assertPrints(run("gcombat"), "GillCombat Help", "/gcombat untag <player> - Remove combat tag from a player");

        run("join Alice", "join Bob", "hit Alice Bob");
        assertEquals(2, GillCombat.getInstance().getTagManager().getTaggedPlayerCount());
        assertPrints(run("stop"), "[INFO] [GillCombat] GillCombat has been disabled!");
        assertEquals(0, GillCombat.getInstance().getTagManager().getTaggedPlayerCount());
    }
}
