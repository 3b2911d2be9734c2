package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start and death points through the real launch, without a launcher; on the way, the steady
 * camera and the quiet game with their settings on and off, read from the config in the game dir.
 */
class StartTest {

    @TempDir
    Path gameDir;

    @Test
    void startsWithoutLauncherAndKeepsDeathPointsAcrossRestarts() throws Exception {
        Path config = Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(config.resolve("launcher-companion.json"), "{\"steadyCamera\": true}");
        try (GameProcess game = GameProcess.start(gameDir, false)) {
            game.await("Лаунчер не обнаружен");
            game.run("world Test", "pos 10 64 -5", "wait 2", "die");
            game.await("[toast] Место гибели записано: 10 64 -5 · Обычный мир");
            // Still dead: no second point.
            assertTrue(game.after(5).stream().noneMatch(line -> line.contains("Место гибели")));
            // Steady camera: the view does not bob, the hand still does. Quiet game is off.
            assertTrue(game.status().contains("viewBob=false handBob=true"));
            game.run("gametoast Мир сохранён");
            game.await("[toast] Minecraft: Мир сохранён");
        }
        Path log = config.resolve("launcher-companion-deaths.json");
        assertEquals(1, JsonParser.parseString(Files.readString(log)).getAsJsonArray().size());

        Files.writeString(config.resolve("launcher-companion.json"), "{\"quietGame\": true}");
        try (GameProcess game = GameProcess.start(gameDir, false)) {
            game.run("world Test", "dimension the_nether", "pos 1 2 3", "gametoast Мир сохранён", "wait 2", "die");
            // Quiet game drops the game's toast and still shows the mod's own.
            game.await("[toast] Место гибели записано: 1 2 3 · Нижний мир");
            assertTrue(game.after(2).stream().noneMatch(line -> line.contains("Мир сохранён")));
            assertTrue(game.status().contains("viewBob=true handBob=true"));
        }
        // The second start loaded the first point, so the log now holds both.
        assertEquals(2, JsonParser.parseString(Files.readString(log)).getAsJsonArray().size());
    }
}
