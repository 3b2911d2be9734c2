/*
 * Checks how CompanionConfig loads, falls back to its defaults and saves, each test in its own
 * temporary game directory. game() points fabric.gameDir at that directory before any load, and
 * write() puts a file where load reads it.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CompanionConfig's rules: defaults, broken files, saving, the HUD corner. */
class CompanionConfigTest {

    @TempDir
    Path gameDir;

    @BeforeEach
    void gameDir() {
        System.setProperty("fabric.gameDir", gameDir.toString());
    }

    private void write(String json) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/launcher-companion.json"), json);
    }

    @Test
    void missingKeysKeepTheDefaults() throws Exception {
        // Only hud and zoomScale are given, so every other key must come out as its default.
        write("{\"hud\": true, \"zoomScale\": 0.5}");
        CompanionConfig config = CompanionConfig.load();
        assertTrue(config.hud);
        assertEquals(0.5, config.zoomScale);
        assertTrue(config.deathPoints && config.autoReconnect && config.hudPing);
        assertFalse(config.quietGame);
        assertEquals("topLeft", config.hudCorner);
    }

    @Test
    void aBrokenFileKeepsTheDefaults() throws Exception {
        // The JSON cannot be parsed, so both fields keep their defaults: hud off and zoomScale
        // 0.25.
        write("{not json");
        CompanionConfig config = CompanionConfig.load();
        assertFalse(config.hud);
        assertEquals(0.25, config.zoomScale);
    }

    @Test
    void savedValuesLoadBack() {
        // No file exists yet, so this starts from the defaults, and one nextCorner moves topLeft
        // to topRight.
        CompanionConfig config = CompanionConfig.load();
        config.hud = true;
        config.deathPoints = false;
        config.zoomScale = 0.4;
        config.nextCorner();
        config.save();
        CompanionConfig loaded = CompanionConfig.load();
        assertTrue(loaded.hud);
        assertFalse(loaded.deathPoints);
        assertEquals(0.4, loaded.zoomScale);
        assertEquals("topRight", loaded.hudCorner);
    }

    @Test
    void cornersCycleAndAnUnknownOneActsAsTopLeft() {
        CompanionConfig config = new CompanionConfig();
        // An unknown corner is labelled as top left, yet nextCorner takes it to topLeft itself
        // rather than on to topRight.
        config.hudCorner = "middle";
        assertEquals("слева вверху", config.cornerLabel());
        config.nextCorner();
        assertEquals("topLeft", config.hudCorner);
        // From topLeft the cycle runs top right, bottom right, bottom left and back to top left.
        for (String label : new String[] {"справа вверху", "справа внизу", "слева внизу", "слева вверху"}) {
            config.nextCorner();
            assertEquals(label, config.cornerLabel());
        }
    }
}
