/*
 * Drives CompanionMod on a Minecraft object built in the test's temporary game directory, calling
 * onClientTick by hand so each change is seen on a known tick. Tests that need the launcher link
 * use connectedMod, which opens a LauncherStandIn through Bridge and waits for the game's hello,
 * and stopLauncher shuts it afterwards.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.launcher.standin.LauncherStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CompanionMod's rules, driven tick by tick in this process on the game stand-in. */
class CompanionModTest {

    @TempDir
    Path gameDir;
    private Minecraft minecraft;
    private LauncherStandIn launcher;

    @BeforeEach
    void game() {
        System.setProperty("fabric.gameDir", gameDir.toString());
        minecraft = new Minecraft(gameDir, "Player");
    }

    @AfterEach
    void stopLauncher() throws InterruptedException {
        // Only tests that went through connectedMod set launcher; the others leave it null.
        if (launcher != null) {
            launcher.stop(1000);
        }
    }

    /** A started mod whose bridge reached the launcher stand-in. */
    private CompanionMod connectedMod() throws Exception {
        launcher = Bridge.open(gameDir);
        CompanionMod mod = new CompanionMod();
        mod.onInitializeClient();
        Bridge.connected(launcher);
        return mod;
    }

    @Test
    void deathPointOnlyOnTheChangeFromAliveToDead() {
        CompanionMod mod = new CompanionMod();
        mod.onInitializeClient();
        minecraft.openWorld("W");
        // Block coordinates are floored, so 1.5, 70, -2.5 becomes 1 70 -3 as asserted below.
        minecraft.player.setPos(1.5, 70, -2.5);
        mod.onClientTick();
        assertNull(mod.deaths().last());

        // Two dead ticks and then a living one still leave the death from the first change as the
        // last point.
        minecraft.player.setHealth(0);
        mod.onClientTick();
        mod.onClientTick();
        minecraft.player.setHealth(20);
        mod.onClientTick();
        assertEquals("1 70 -3", mod.deaths().last().coords());
        // Single player has an empty server, so describe stops after the dimension.
        assertEquals("1 70 -3 · Обычный мир", mod.deaths().last().describe());

        // The log on disk holds that one point.
        DeathLog loaded = DeathLog.load();
        // Record equality covers every field, the time included, so the point read back from disk
        // matches the one held in memory.
        assertEquals(mod.deaths().last(), loaded.last());
        // With deathPoints off, a new death is not logged, and the last point stays the loaded
        // one.
        mod.config().deathPoints = false;
        minecraft.player.setHealth(0);
        mod.onClientTick();
        assertEquals(loaded.last(), mod.deaths().last());
    }

    @Test
    void aBrokenDeathLogLoadsEmpty() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The entry lacks y, so reading it fails inside load, which clears the log instead of
        // keeping a half-read one.
        Files.writeString(gameDir.resolve("config/launcher-companion-deaths.json"), "[{\"x\":1}]");
        assertNull(DeathLog.load().last());
    }

    @Test
    void addressesNormalize() {
        // Hosts are lowercased and get port 25565 when none is given; an explicit port is kept.
        assertEquals("example.com:25565", CompanionMod.normalizeAddress("Example.com"));
        assertEquals("mc.example:25570", CompanionMod.normalizeAddress("mc.example:25570"));
        // A non-numeric port is not removed; the default port is appended after it.
        assertEquals("mc.example:bad:25565", CompanionMod.normalizeAddress("mc.example:bad"));
        assertEquals("", CompanionMod.normalizeAddress(""));
        assertEquals("", CompanionMod.normalizeAddress(null));
    }

    @Test
    void friendIsHereOnTheSameServerWhateverTheForm() throws Exception {
        CompanionMod mod = connectedMod();
        CompanionState.Friend friend = friend("MC.example");
        assertFalse(mod.isHere(friend));

        // The friend's host MC.example matches only once the join has been seen on a tick, with
        // case and the default port normalized away.
        minecraft.joinServer(new ServerData("S", "mc.example:25565", ServerData.Type.OTHER), null);
        mod.onClientTick();
        assertTrue(mod.isHere(friend));
        assertTrue(mod.isHere(friend("mc.example:25565")));
        assertFalse(mod.isHere(friend("mc.example:25566")));
        assertFalse(mod.isHere(friend("")));
    }

    @Test
    void leavingTheLanWorldLetsEveryoneInAgain() throws Exception {
        CompanionMod mod = connectedMod();
        minecraft.openWorld("W");
        mod.onClientTick();
        // Steve is matched regardless of case; Alex, who is not on the list, is refused until the
        // world is left and a tick passes.
        LanHost.open(0, Set.of("Steve"), false);
        assertTrue(LanHost.isAllowed("steve"));
        assertFalse(LanHost.isAllowed("Alex"));
        minecraft.leave();
        mod.onClientTick();
        assertTrue(LanHost.isAllowed("Alex"));
    }

    private static CompanionState.Friend friend(String host) {
        return new CompanionState.Friend("1", "A", host, true, host);
    }
}
