/*
 * Runs GillCombat on a fresh server for each test and checks the printed text for the combat-tag
 * rules. It covers who gets tagged and in which worlds, who may hit whom while tagged, AFK
 * blocking, the action-bar countdown, commands blocked in combat, and how death, respawn and quit
 * end tags. Each test calls start once with the config lines it needs, then run, whose result
 * holds only what that call printed. All checks are substring matches, so a message prefix passes
 * whatever text follows it.
 */
package com.pelvabex.gillcombat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CombatTest extends ServerTest {

    @Test
    void hitTagsBothAsPartnersOutsideDisabledWorlds() throws Exception {
        start(false, "disabled-worlds: [world_nether]");
        String out = run("join Alice", "join Bob", "hit Alice Bob", "chat Alice /tag");
        assertPrints(out, "[Bob] You are now in combat with Alice! Do not log out.",
            "[Alice] You are now in combat with Bob! Do not log out.", "Bob was hit by Alice", "[Alice] Combat partners: Bob");
        // A further hit between a pair that is already tagged must not announce the tag again.
        assertNotPrints(run("hit Bob Alice"), "You are now in combat");

        // world_nether is in disabled-worlds, so Carol's hit still lands there but tags neither
        // player.
        out = run("join Carol", "join Dave", "tp Carol world_nether 0 64 0", "tp Dave world_nether 0 64 0",
            "hit Carol Dave", "chat Carol /tag");
        assertPrints(out, "Dave was hit by Carol", "[Carol] Combat status: ✅ NOT IN COMBAT ✅");
        assertNotPrints(out, "You are now in combat");
    }

    @Test
    void onlyCombatPartnersMayHitWhileEitherIsTagged() throws Exception {
        start(false);
        run("join Alice", "join Bob", "join Carol", "hit Alice Bob");
        // Carol is untagged, but Alice is tagged with Bob, so a hit is refused whichever side
        // Carol is on; only Bob, Alice's partner, gets through.
        assertPrints(run("hit Carol Alice"), "[Carol] You can only hit your combat partners while in combat!", "The hit was cancelled");
        assertPrints(run("hit Alice Carol"), "[Alice] You can only hit your combat partners while in combat!", "The hit was cancelled");
        assertPrints(run("hit Bob Alice"), "Alice was hit by Bob");
    }

    @Test
    void afkPlayersCanNeitherHitNorBeHit() throws Exception {
        start(false, "afk-timeout-seconds: 1", "afk-hit-sound: NO_SUCH_SOUND");
        run("join Alice", "join Bob");
        // With afk-timeout-seconds at 1, a 2.5 second wait takes both idle players past the
        // timeout.
        assertPrints(run("wait 2.5"), "[Alice] You are now AFK.", "[Bob] You are now AFK.");

        String out = run("hit Alice Bob");
        assertPrints(out, "[Alice] No hitting while you or your target are AFK!", "The hit was cancelled");
        // With both players AFK the refusal plays no sound; once Alice moves and only Bob is AFK,
        // the same refusal prints the config warning and the fallback sound.
        assertNotPrints(out, "(sound)");

        assertPrints(run("move Alice 1 64 0"), "[Alice] You are no longer AFK.");
        out = run("hit Alice Bob");
        assertPrints(out, "[Alice] No hitting while you or your target are AFK!", "The hit was cancelled",
            "[WARNING] [GillCombat] Invalid sound name in config, using default", "[Alice] (sound) ENTITY_EXPERIENCE_ORB_PICKUP");
        assertNotPrints(out, "You are now in combat");
    }

    @Test
    void tagRunsOutWhileTheActionBarCountsDown() throws Exception {
        start(false, "tag-duration: 2");
        run("join Alice", "join Bob", "hit Alice Bob");
        String out = run("wait 1");
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
        // four action-bar lines give five pieces.
        assertEquals(4, out.split("\\[Alice\\] \\(action bar\\)", -1).length - 1, out);
        assertPrints(out, "[Alice] (action bar) ⚔ Combat Tagged ⚔ (1s)");
        // tag-duration is 2, so this wait takes the total to three seconds and must end the tag on
        // both sides; afterwards the action bar stays silent.
        assertPrints(run("wait 2"), "[Alice] You are no longer in combat.", "[Bob] You are no longer in combat.");
        assertNotPrints(run("wait 0.5"), "(action bar)");
    }

    @Test
    void actionBarStaysOffWhenDisabled() throws Exception {
        start(false, "enable-action-bar: false");
        run("join Alice", "join Bob", "hit Alice Bob");
        assertNotPrints(run("wait 0.5"), "(action bar)");
    }

    @Test
    void disabledCommandsAreBlockedOnlyInCombat() throws Exception {
        start(false);
        run("join Alice", "join Bob");
        assertPrints(run("chat Alice /spawn"), "[Alice] Unknown command: spawn");
        run("hit Alice Bob");
        // The block ignores the case of the label and any arguments, and the blocked command never
        // reaches the server's unknown-command reply.
        String out = run("chat Alice /Spawn now");
        assertPrints(out, "[Alice] You cannot use this command while in combat!");
        assertNotPrints(out, "Unknown command");
        assertPrints(run("chat Alice /essentials:home"), "[Alice] You cannot use this command while in combat!");
        assertPrints(run("chat Alice /tag"), "[Alice] Combat status: ⚔ IN COMBAT ⚔");
    }

    @Test
    void deathRespawnAndQuitEndTagsAndDebugLogsThem() throws Exception {
        start(false, "debug: true");
        run("join Alice", "join Bob");
        assertPrints(run("hit Alice Bob", "tp Alice world 5 64 5"), "[INFO] [GillCombat] Tagged Bob and Alice for combat",
            "[INFO] [GillCombat] Alice teleported while in combat - extending tag duration");
        assertPrints(run("kill Bob Alice"), "[Bob] You are no longer in combat.", "[Alice] You are no longer in combat.",
            "[INFO] [GillCombat] Removed combat tag from Bob due to death and from killer Alice");

        run("hit Alice Bob");
        // Respawn ends Bob's tag but not Alice's; her quit then drops her data, so after rejoining
        // she is untagged and the list is empty.
        String out = run("respawn Bob");
        assertPrints(out, "[Bob] You are no longer in combat.", "[INFO] [GillCombat] Removed combat tag from Bob due to respawn");
        assertNotPrints(out, "[Alice] You are no longer in combat.");

        assertPrints(run("quit Alice"), "[INFO] [GillCombat] Cleaned up combat data for Alice");
        assertPrints(run("join Alice", "chat Alice /tag", "gcombat list"), "[Alice] Combat status: ✅ NOT IN COMBAT ✅",
            "No players are currently in combat.");
    }
}
