/*
 * Starts one game process for the whole class, linked to a launcher, and checks the link from both
 * sides. Each test sends frames to the game, runs commands in it, then waits for log lines or for
 * frames the game sends back. The game is shared, so every test starts from the title screen, and
 * any setting a test changes, such as do-not-disturb, is set back before the test ends.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher link, where we are and auto-reconnect, through the real launch and the real bridge,
 * with the launcher stand-in.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LauncherLinkTest {

    /**
     * Static so that the single directory serves the one game process kept for all tests.
     */
    @TempDir
    static Path gameDir;
    private GameProcess game;

    /**
     * PER_CLASS lets this non-static method run once, before any test.
     */
    @BeforeAll
    void start() throws Exception {
        game = GameProcess.start(gameDir, true);
    }

    @AfterAll
    void stop() throws Exception {
        game.close();
    }

    @BeforeEach
    void titleScreen() throws Exception {
        // Leaving returns to the title screen whatever the last test left open, and the frames()
        // result is dropped, so frames from earlier tests are not read here.
        game.run("leave");
        game.after(3);
        game.frames();
    }

    @Test
    void helloAndFramesFromTheLauncher() throws Exception {
        // The stand-in checked the hello's token (a wrong one closes the link), so frames flow.
        assertFalse(game.hello().get("token").getAsString().isEmpty());
        // The launch gives "fabricloader" the version 0.17.3, and "minecraft" the id from the
        // game's version.json.
        assertEquals("1.21.11", game.hello().get("mcVersion").getAsString());
        assertEquals("0.17.3", game.hello().get("loaderVersion").getAsString());
        game.send("{\"t\":\"toast\",\"text\":\"раз\"}");
        game.await("[toast] Sonar: раз");
        game.send("{\"t\":\"error\",\"message\":\"два\"}");
        game.await("[toast] Sonar: два");
        game.send("{\"t\":\"notification\",\"data\":{\"title\":\"Steve\",\"body\":\"зовёт\"}}");
        game.await("[toast] Steve: зовёт");
        // With dnd true the next notification must produce no toast in the following five ticks.
        game.send("{\"t\":\"ready\",\"user\":{\"username\":\"Alex\"},\"dnd\":true}");
        game.send("{\"t\":\"notification\",\"data\":{\"title\":\"Steve\",\"body\":\"тихо\"}}");
        assertTrue(game.after(5).stream().noneMatch(line -> line.contains("тихо")));
        // Turns do-not-disturb off again, since later tests share this game.
        game.send("{\"t\":\"ready\",\"user\":{\"username\":\"Alex\"},\"dnd\":false}");

        // Frames the mod cannot read are logged, and the link goes on.
        game.send("not json");
        // Valid JSON without a "t" field counts as unreadable too, so the two sends give the
        // message twice.
        game.send("{\"x\":1}");
        game.await("Лаунчер прислал непонятный ответ");
        game.await("Лаунчер прислал непонятный ответ");
        game.send("{\"t\":\"toast\",\"text\":\"дальше\"}");
        game.await("[toast] Sonar: дальше");
    }

    @Test
    void presenceChangesRefreshFriendsAtMostOnceIn40Ticks() throws Exception {
        // A null presence is enough to count as a change.
        String presence = "{\"t\":\"presence.updated\",\"userId\":\"u1\",\"presence\":null}";
        game.send(presence);
        assertEquals("friends", game.frame("request").get("what").getAsString());
        // Both of these land inside the 40-tick pause started by the first request, so twenty
        // ticks later none has gone out yet.
        game.send(presence);
        game.send(presence);
        game.after(20);
        assertFalse(game.frames().contains("request"));
        // The two changes inside the pause give one more request when it ends, and no more.
        assertEquals("friends", game.frame("request").get("what").getAsString());
        // 45 ticks covers the next whole pause, and nothing is pending, so no request may follow.
        game.after(45);
        assertFalse(game.frames().contains("request"));
    }

    @Test
    void whereWeAre() throws Exception {
        // Bound to 25565 because "join" without a port is expected to report 25565 in the joined
        // frame.
        try (Server server = new Server(25565)) {
            game.run("join 127.0.0.1");
            JsonObject joined = game.frame("server.joined");
            assertEquals("127.0.0.1", joined.get("host").getAsString());
            assertEquals(25565, joined.get("port").getAsInt());
            game.run("leave");
            game.frame("server.left");

            // The launcher's connect frame makes the game connect.
            game.send("{\"t\":\"connect\",\"host\":\"127.0.0.1\",\"port\":25565}");
            game.await("connecting to 127.0.0.1:25565");
            assertEquals(25565, game.frame("server.joined").get("port").getAsInt());
        }
        // A singleplayer world, after the server is closed, gives world frames instead of server
        // ones.
        game.run("world Test");
        assertEquals("Test", game.frame("world.entered").get("name").getAsString());
        game.run("leave");
        game.frame("world.left");
    }

    @Test
    void reconnectsThreeTimesAtMostAfterADrop() throws Exception {
        // Port 0 picks a free port, and no try-with-resources here because the server is closed
        // halfway through the test.
        Server server = new Server(0);
        game.run("join 127.0.0.1:" + server.port());
        game.frame("server.joined");
        game.run("disconnect");
        game.frame("server.left");
        // After 100 ticks on the disconnected screen, a toast and a reconnect that succeeds.
        game.await("[toast] Возвращаюсь на сервер: 127.0.0.1:" + server.port());
        game.frame("server.joined");

        // The server now refuses: the successful join restored three tries, and no more follow.
        server.close();
        // With the server closed each try fails, and the loop expects exactly three
        // toast-and-failure pairs.
        game.run("disconnect");
        for (int attempt = 0; attempt < 3; attempt++) {
            game.await("[toast] Возвращаюсь на сервер");
            game.await("connection failed");
        }
        // 120 ticks is more than the 100-tick wait before a try, so a fourth would show up here.
        assertTrue(game.after(120).stream().noneMatch(line -> line.contains("Возвращаюсь")));
    }

    /** A server that takes connections and holds them. */
    static final class Server implements AutoCloseable {
        private final ServerSocket socket;
        /**
         * Accepted sockets are kept here so that their connections stay open.
         */
        private final List<Socket> accepted = new ArrayList<>();

        Server(int port) throws IOException {
            // Backlog 50, bound to loopback only.
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        accepted.add(socket.accept());
                    }
                } catch (IOException closed) {
                    // Closed by the test.
                }
            });
            // Daemon, so the blocked accept loop does not keep the JVM alive; closing the socket
            // throws in accept() and ends the loop.
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
