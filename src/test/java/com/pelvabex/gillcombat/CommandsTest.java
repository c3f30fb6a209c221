/*
 * Checks the /gcombat admin subcommands and the players' status commands, sent from the console or
 * as chat. The effects of reload, disableworld and enableworld are checked both in the replies and
 * in the saved config.yml, and each is then shown by whether a hit tags anyone. untag, list, help
 * and the permission gate are checked by their messages. The WorldGuard test starts the server
 * with WorldGuard present and sets up regions before the players join.
 */
package com.pelvabex.gillcombat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        start(false);
        // The replace needs the config to hold exactly "disabled-worlds: []"; without it the file
        // is left as it was and the test fails at the hit.
        Files.writeString(configFile().toPath(), Files.readString(configFile().toPath())
            .replace("disabled-worlds: []", "disabled-worlds: [world]"));
        assertPrints(run("gcombat reload"), "GillCombat configuration reloaded.");
        String out = run("join Alice", "join Bob", "hit Alice Bob");
        assertPrints(out, "Bob was hit by Alice");
        assertNotPrints(out, "You are now in combat");
    }

    @Test
    void disableAndEnableWorldSaveToConfig() throws Exception {
        start(false);
        // Both players are moved into world_nether first, so the later hits show whether that
        // world is disabled.
        run("join Alice", "join Bob", "tp Alice world_nether 0 64 0", "tp Bob world_nether 0 64 0");
        assertPrints(run("gcombat disableworld"), "Usage: /gcombat disableworld <world>");
        assertPrints(run("gcombat disableworld nowhere"), "World not found!");
        assertPrints(run("gcombat disableworld world_nether"), "World world_nether added to disabled worlds.");
        // FileConfiguration saves in block style, so a listed world appears as a "- world_nether"
        // item line.
        assertTrue(Files.readString(configFile().toPath()).contains("- world_nether"));
        assertPrints(run("gcombat disableworld world_nether"), "World is already disabled!");
        assertNotPrints(run("hit Alice Bob"), "You are now in combat");

        assertPrints(run("gcombat enableworld"), "Usage: /gcombat enableworld <world>");
        assertPrints(run("gcombat enableworld nowhere"), "World not found!");
        assertPrints(run("gcombat enableworld world_nether"), "World world_nether removed from disabled worlds.");
        // After removal the name must be gone from the whole file, not just from the list.
        assertFalse(Files.readString(configFile().toPath()).contains("world_nether"));
        assertPrints(run("gcombat enableworld world_nether"), "World is not disabled!");
        assertPrints(run("hit Alice Bob"), "[Bob] You are now in combat with Alice!");
    }

    @Test
    void untagEndsTheTagAndTellsBoth() throws Exception {
        start(false);
        run("join Alice", "join Bob", "hit Alice Bob");
        assertPrints(run("gcombat untag Alice"), "Removed combat tag from Alice",
            "[Alice] Your combat tag has been removed by an administrator.", "[Alice] You are no longer in combat.");
        assertPrints(run("gcombat untag Alice"), "Alice is not in combat!");
        assertPrints(run("gcombat untag Nobody"), "Player not found!");
        assertPrints(run("gcombat untag"), "Usage: /gcombat untag <player>");
    }

    @Test
    void listShowsTaggedPlayersWithTimeLeft() throws Exception {
        start(false);
        assertPrints(run("gcombat list"), "No players are currently in combat.");
        // Only the first digit of the time left is matched, so any remaining time that starts with
        // 1 passes.
        assertPrints(run("join Alice", "join Bob", "hit Alice Bob", "gcombat list"),
            "⚔ Currently tagged players (2):", "- Alice (1", "- Bob (1");
    }

    @Test
    void worldGuardRegionsNamedInConfigStopTagging() throws Exception {
        assertPrints(start(true, "disabled-regions: [spawn]"), "WorldGuard integration successfully initialized!",
            "WorldGuard integration enabled!");
        assertPrints(run("gcombat worldguard"), "WorldGuard is enabled and working properly!");
        // spawn spans x and z from -10 to 10 and arena spans 90 to 110; only spawn is in
        // disabled-regions, so the first hit tags no one and the hit at 100 64 100 does.
        run("region world spawn -10 0 -10 10 255 10", "region world arena 90 0 90 110 255 110", "join Alice", "join Bob");
        String out = run("hit Alice Bob");
        assertPrints(out, "Bob was hit by Alice");
        assertNotPrints(out, "You are now in combat");
        assertPrints(run("move Alice 100 64 100", "move Bob 100 64 100", "hit Alice Bob"), "[Bob] You are now in combat with Alice!");
    }

    @Test
    void helpAndPermissions() throws Exception {
        start(false);
        assertPrints(run("gcombat nonsense"), "GillCombat Help");
        run("join Alice");
        // Alice is not an op, and the test server's hasPermission answers only by op status, so
        // every admin subcommand must be refused.
        for (String subcommand : new String[] {"reload", "disableworld world", "enableworld world", "untag Alice", "list", "worldguard"}) {
            assertPrints(run("chat Alice /gcombat " + subcommand), "[Alice] You don't have permission to do that!");
        }
        // /gillcombat must reach the same command as /gcombat once Alice is an op.
        assertPrints(run("op Alice", "chat Alice /gillcombat list"), "[Alice] ✅ No players are currently in combat.");
        assertPrints(run("gcombat worldguard"), "WorldGuard is not enabled on this server.");
    }

    @Test
    void statusCommandsShowCombatAndPartners() throws Exception {
        start(false);
        // Run from the console, both status commands must refuse a sender that is not a player.
        assertPrints(run("tag", "combatpartners"), "This command can only be used by players!");
        run("join Alice", "join Bob");
        assertPrints(run("chat Alice /combat", "chat Alice /combatpartners"), "[Alice] Combat status: ✅ NOT IN COMBAT ✅",
            "[Alice] ✅ You are not in combat.");
        run("hit Alice Bob");
        assertPrints(run("chat Alice /tag"), "[Alice] Combat status: ⚔ IN COMBAT ⚔", "[Alice] Time remaining: 1",
            "[Alice] Combat partners: Bob");
        assertPrints(run("chat Alice /combatpartners"), "[Alice] ⚔ You are in combat with: Bob");
        // Alice is still tagged after Bob quits, but no partner of hers is online any more.
        assertPrints(run("quit Bob", "chat Alice /combatpartners"), "[Alice] ⚔ You are in combat but have no active partners.");
    }
}
