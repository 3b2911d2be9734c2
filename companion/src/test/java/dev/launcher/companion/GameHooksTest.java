package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LAN for friends, cosmetics, auto-reconnect switched off, and the link closed on quit, through the
 * real launch with the launcher stand-in.
 */
class GameHooksTest {

    @TempDir
    Path gameDir;

    @Test
    void lanCosmeticsNoReconnectWhenOffAndCloseOnQuit() throws Exception {
        Path config = Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(config.resolve("launcher-companion.json"), "{\"autoReconnect\": false}");
        try (GameProcess game = GameProcess.start(gameDir, true);
                ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Auto-reconnect with the setting off: no reconnect after a drop.
            game.run("join 127.0.0.1:" + server.getLocalPort());
            game.frame("server.joined");
            // Cosmetics: a nearby player is asked about once, and again only after a server change.
            game.run("player Steve 3 64 3");
            JsonObject ask = game.frame("cosmetics.ask");
            assertEquals("[\"Steve\"]", ask.get("nicknames").toString());
            game.send("{\"t\":\"cosmetics\",\"players\":[{\"nickname\":\"Steve\",\"aura\":\"heart\"}]}");
            game.after(25);
            assertFalse(game.frames().contains("cosmetics.ask"));
            game.run("disconnect");
            assertTrue(game.after(110).stream().noneMatch(line -> line.contains("Возвращаюсь")));

            game.run("world Lan", "player Steve 3 64 3");
            assertEquals("[\"Steve\"]", game.frame("cosmetics.ask").get("nicknames").toString());
            // LAN for friends: only allowed nicknames log in.
            int port = freePort();
            game.send("{\"t\":\"lan.open\",\"port\":" + port + ",\"allow\":[\"Steve\"]}");
            assertEquals(port, game.frame("lan.opened").get("port").getAsInt());
            game.run("lanlogin steve", "lanlogin Alex");
            game.await("lan: steve joined the game");
            game.await("lan: Alex refused: Вас не звали в этот мир");
            game.send("{\"t\":\"lan.allow\",\"allow\":[\"Alex\"]}");
            game.after(2);
            game.run("lanlogin Steve", "lanlogin Alex");
            game.await("lan: Steve refused");
            game.await("lan: Alex joined the game");
            // Back in the world after leaving it: a taken port gives lan.failed.
            game.run("leave", "wait 2", "world Lan");
            game.frame("world.left");
            game.frame("world.entered");
            game.send("{\"t\":\"lan.open\",\"port\":" + server.getLocalPort() + ",\"allow\":[]}");
            assertTrue(game.frame("lan.failed").get("reason").getAsString().contains("порт"));

            game.run("join 127.0.0.1:" + server.getLocalPort());
            game.frame("server.joined");
            game.send("{\"t\":\"lan.open\",\"port\":" + port + "}");
            assertEquals("Игра не в одиночном мире", game.frame("lan.failed").get("reason").getAsString());

            // Quitting tells the launcher before the process ends.
            assertTrue(game.quit().contains("launcher: game disconnected (game_stopping)"));
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
