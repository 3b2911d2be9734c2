/*
 * Exercises Cosmetics against a real BridgeClient talking to a LauncherStandIn: what ask sends and
 * when, and how the answers given to apply are looked up. asked() takes the next frame the
 * launcher got, waiting up to five seconds, so each call consumes one frame in arrival order.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.launcher.standin.LauncherStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/** Cosmetics' rules: batches, the pause between asks, no bridge, a new link, empty answers. */
class CosmeticsTest {

    @TempDir
    Path dir;

    @Test
    void asksInBatchesOf50With20TicksBetween() throws Exception {
        LauncherStandIn launcher = Bridge.open(dir);
        try {
            // Frames from the launcher are ignored here; only what the game side sends is checked.
            BridgeClient bridge = new BridgeClient(LoggerFactory.getLogger("test"), frame -> { });
            bridge.connect("1", "2");
            Bridge.connected(launcher);
            List<GameFacts.NearPlayer> nearby = new ArrayList<>();
            // Sixty players is ten more than one batch, so a second batch must carry the rest.
            for (int i = 0; i < 60; i++) {
                nearby.add(new GameFacts.NearPlayer("p" + i, 0, 0, 0, false));
            }
            Cosmetics cosmetics = new Cosmetics();
            // Without a bridge nothing is asked, and nobody counts as asked.
            cosmetics.ask(nearby, null);
            cosmetics.ask(nearby, bridge);
            assertEquals(50, asked(launcher).getAsJsonArray("nicknames").size());
            // These twenty asks fall in the pause after the first batch, so none of them sends a
            // frame.
            for (int tick = 0; tick < 20; tick++) {
                cosmetics.ask(nearby, bridge);
            }
            assertNull(launcher.received().poll(300, TimeUnit.MILLISECONDS));
            // The 21st ask after the first batch sends the remaining ten, p50 to p59, in list
            // order.
            cosmetics.ask(nearby, bridge);
            assertEquals("[\"p50\",\"p51\",\"p52\",\"p53\",\"p54\",\"p55\",\"p56\",\"p57\",\"p58\",\"p59\"]",
                    asked(launcher).get("nicknames").toString());
        } finally {
            launcher.stop(1000);
        }
    }

    @Test
    void anAskAsSoonAsTheLinkIsUpGoesOutAfterTheHello() throws Exception {
        LauncherStandIn launcher = Bridge.open(dir);
        Path file = dir.resolve("bridge.json");
        String handshake = Files.readString(file);
        try {
            // The game thread asks on the first tick that finds the link up, while the hello is
            // being sent; twenty links, so that the two meet.
            for (int link = 0; link < 20; link++) {
                // Each link starts from the same bridge file content that was read before the
                // loop.
                Files.writeString(file, handshake);
                BridgeClient bridge = new BridgeClient(LoggerFactory.getLogger("test"), frame -> { });
                bridge.connect("1", "2");
                assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
                    while (!bridge.isConnected()) {
                        Thread.onSpinWait();
                    }
                });
                new Cosmetics().ask(List.of(new GameFacts.NearPlayer("Bob", 0, 0, 0, false)), bridge);
                // The two asked() calls read two successive frames: the hello must arrive first
                // and the cosmetics ask second.
                assertEquals("hello", asked(launcher).get("t").getAsString());
                assertEquals("cosmetics.ask", asked(launcher).get("t").getAsString());
                bridge.close();
            }
        } finally {
            // Bridge.connected, which would clear the property set by Bridge.open, is never called
            // in this test.
            System.clearProperty("launcher.bridge.file");
            launcher.stop(1000);
        }
    }

    @Test
    void answersAreKeptAndEmptyOnesGiveNone() {
        Cosmetics cosmetics = new Cosmetics();
        cosmetics.apply(JsonParser.parseString("{\"players\":[{\"nickname\":\"Steve\",\"trail\":\"flame\","
                + "\"aura\":null}],\"empty\":[\"Alex\"]}").getAsJsonObject());
        // Lookups ignore case, and a null aura stays null in the Look.
        assertEquals(new Cosmetics.Look("flame", null), cosmetics.lookOf("steve"));
        // A nickname listed as empty maps to the shared Look.NONE instance, checked by identity; a
        // nickname that was never answered gives null.
        assertTrue(cosmetics.lookOf("ALEX") == Cosmetics.Look.NONE);
        assertNull(cosmetics.lookOf("Bob"));
    }

    private static JsonObject asked(LauncherStandIn launcher) throws InterruptedException {
        return JsonParser.parseString(launcher.received().poll(5, TimeUnit.SECONDS)).getAsJsonObject();
    }
}
