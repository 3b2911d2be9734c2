/*
 * Drives the panel, HUD and zoom with real input and runs only when a display is set. One game
 * serves all tests: start() finds its window through xdotool by process id, focuses it, and sends
 * a ready frame and a state frame with one offline friend and two channels. Each test begins with
 * no screen open, and helpers turn the game's dump of drawn texts into click targets and read the
 * open screen from its status line.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The panel with its chat, friends and settings tabs, the HUD and zoom, in the game's window, with
 * keys and clicks sent by xdotool.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PanelTest {

    /**
     * Static and shared with the single game kept for the class.
     */
    @TempDir
    static Path gameDir;
    private GameProcess game;
    private String window;

    @BeforeAll
    void start() throws Exception {
        game = GameProcess.start(gameDir, true);
        // The window search only makes sense once the game reports its window opened.
        game.await("window opened");
        // --sync waits until a window of the process exists, and the first id printed is used.
        window = new String(new ProcessBuilder("xdotool", "search", "--sync", "--pid", String.valueOf(game.pid()))
                .start().getInputStream().readAllBytes()).trim().split("\\s+")[0];
        // Keys go to the focused window; a window named in the same call would get synthetic ones.
        new ProcessBuilder("xdotool", "windowfocus", "--sync", window).start().waitFor();
        // dnd false so toasts show; the state gives friend u1 "Steve" with null presence and
        // channels c1 then c2, and the chat test expects c1 selected first.
        game.send("{\"t\":\"ready\",\"user\":{\"username\":\"Alex\"},\"dnd\":false}");
        game.send("{\"t\":\"state\",\"friends\":[{\"user\":{\"id\":\"u1\",\"username\":\"Steve\",\"presence\":null}}],"
                + "\"channels\":[{\"id\":\"c1\",\"title\":\"Общий\",\"type\":\"g\"},{\"id\":\"c2\",\"title\":\"Другой\",\"type\":\"g\"}]}");
    }

    @AfterAll
    void stop() throws Exception {
        game.close();
    }

    @BeforeEach
    void noScreen() throws Exception {
        // Clears both any joined server or world and any open screen left by the last test.
        game.run("leave", "screen none");
        game.after(3);
        game.frames();
    }

    private void xdotool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        // waitFor keeps input in order, and the two ticks that follow give the game time to handle
        // it before anything is checked.
        new ProcessBuilder(command).inheritIO().start().waitFor();
        game.after(2);
    }

    private void shiftTab() throws Exception {
        // Shift goes down before Tab and comes up after it, so the game sees Tab with Shift held.
        xdotool("keydown", "shift", "keydown", "Tab");
        xdotool("keyup", "Tab", "keyup", "shift");
    }

    private String screen() throws Exception {
        String status = game.status();
        // 7 is the length of "screen=", so for "screen=OverlayScreen server=…" this gives
        // "OverlayScreen"; the status must hold " server=" after the screen.
        return status.substring(status.indexOf("screen=") + 7, status.indexOf(" server="));
    }

    /** The texts of the last frame, each "x y text". */
    private List<String> texts() throws Exception {
        // One tick first, so the dump describes a frame drawn after the last input.
        game.run("wait 1", "texts");
        // 6 is the length of "text: ", leaving "x y text".
        return game.after(0).stream().filter(line -> line.startsWith("text: ")).map(line -> line.substring(6)).toList();
    }

    /** Clicks the text {@code label}, or with {@code button} the rightmost text on its row. */
    private void click(String label, boolean button) throws Exception {
        List<String> texts = texts();
        // Splitting into at most three parts keeps labels with spaces whole, such as "Steve — не в
        // сети".
        String row = texts.stream().filter(text -> text.split(" ", 3)[2].equals(label)).findFirst().orElseThrow();
        int y = Integer.parseInt(row.split(" ")[1]);
        // Texts within one unit of the label's y count as its row, and reduce keeps the last of
        // them in dump order.
        String target = !button ? row : texts.stream()
                .filter(text -> Math.abs(Integer.parseInt(text.split(" ")[1]) - y) <= 1)
                .reduce((a, b) -> b).orElseThrow();
        int x = Integer.parseInt(target.split(" ")[0]);
        // Text coordinates become window pixels as x*2+4 and y*2+6, so a text at 50 20 is clicked
        // at 104 46.
        xdotool("mousemove", "--window", window, String.valueOf(x * 2 + 4), String.valueOf(y * 2 + 6), "click", "1");
    }

    @Test
    void shiftTabOpensAndClosesThePanelOverNoTitleOrServerListScreen() throws Exception {
        game.run("screen title");
        shiftTab();
        assertEquals("OverlayScreen", screen());
        // Opening the panel asks the launcher for the friends list.
        assertEquals("friends", game.frame("request").get("what").getAsString());
        shiftTab();
        assertEquals("none", screen());
        game.run("screen servers");
        shiftTab();
        assertEquals("OverlayScreen", screen());
        game.run("screen options");
        shiftTab();
        // Over the options screen shift+Tab leaves the plain Screen in place.
        assertEquals("Screen", screen());
        game.run("world Test");
        shiftTab();
        assertEquals("OverlayScreen", screen());
        xdotool("key", "Escape");
        assertEquals("none", screen());
    }

    @Test
    void chatTypesSendsSwitchesChannelsAndTakesBackARejectedText() throws Exception {
        shiftTab();
        game.run("clipboard XY");
        xdotool("type", "hello");
        // BackSpace drops the "o" and the paste adds "XY", giving "hellXY".
        xdotool("key", "BackSpace", "ctrl+v", "Return");
        JsonObject sent = game.frame("chat.send");
        assertEquals("c1", sent.get("channelId").getAsString());
        assertEquals("hellXY", sent.get("content").getAsString());
        // Right switches to c2, and the game asks for that channel's messages.
        xdotool("key", "Right");
        assertEquals("c2", game.frame("request").getAsJsonObject("params").get("channelId").getAsString());
        game.send("{\"t\":\"chat.message\",\"message\":{\"channelId\":\"c2\",\"content\":\"hi\","
                + "\"author\":{\"username\":\"Steve\"}}}");
        // The nonce ties the rejection to the sent message, so its text returns to the input,
        // shown with the trailing "_" cursor.
        game.send("{\"t\":\"chat.rejected\",\"clientNonce\":\"" + sent.get("clientNonce").getAsString()
                + "\",\"reason\":\"нельзя\"}");
        game.await("[toast] Сообщение не ушло: нельзя");
        List<String> texts = texts();
        assertTrue(texts.stream().anyMatch(text -> text.endsWith(" Steve: hi")), texts::toString);
        assertTrue(texts.stream().anyMatch(text -> text.endsWith(" hellXY_")), texts::toString);
    }

    @Test
    void friendCalledIntoOwnWorld() throws Exception {
        // The invite needs the player in their own world.
        game.run("world Test");
        shiftTab();
        click("Друзья", false);
        // With button true this clicks the last text on Steve's row.
        click("Steve — не в сети", true);
        assertEquals("u1", game.frame("coop.invite").get("toUserId").getAsString());
    }

    @Test
    void settingsSaveAtOnceAndTheHudShowsInItsCorner() throws Exception {
        Path config = gameDir.resolve("config/launcher-companion.json");
        shiftTab();
        click("Настройки", false);
        click("Показывать сведения", true);
        // Reading the file right after the click shows the setting was saved without closing the
        // panel.
        assertTrue(JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("hud").getAsBoolean());
        click("Угол экрана", true);
        assertEquals("topRight", JsonParser.parseString(Files.readString(config)).getAsJsonObject()
                .get("hudCorner").getAsString());
        // Closes the panel so the HUD is drawn without it.
        shiftTab();

        // The socket only listens and never accepts, yet the game still sends server.joined.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            game.run("join 127.0.0.1:" + server.getLocalPort());
            game.frame("server.joined");
            game.run("pos 10 64 -5", "ping 42", "armor head 100 90 2", "armor chest 100 50 6",
                    "effect Сила 2 90 good", "player Bob 11 64 -5");
            List<String> hud = texts().stream().map(text -> text.split(" ", 3)[2]).toList();
            // Armor 2 and 6 add up to 8, one nearby player gives "рядом 1", and effect level 2 for
            // 90 becomes "Сила II 1:30".
            assertEquals(List.of("10 64 -5", "42 мс", "рядом 1", "броня 8", "шлем: 10%", "Сила II 1:30"), hud);
            // An x above 200 shows the HUD sits on the right after the corner switch.
            assertTrue(Integer.parseInt(texts().get(0).split(" ")[0]) > 200);
            game.run("hidehud");
            assertTrue(texts().isEmpty());
            // The same command again turns the HUD back on for later tests.
            game.run("hidehud");
        }
    }

    @Test
    void holdingCZoomsOnlyWithoutAScreen() throws Exception {
        xdotool("keydown", "c");
        try {
            // 17.5 is a quarter of the 70.0 shown without zoom.
            assertTrue(game.status().contains("fov=17.5"));
            // The status tells of the last frame, so one tick passes after the screen opens.
            game.run("screen options", "wait 1");
            assertTrue(game.status().contains("fov=70.0"));
            game.run("screen none");
        } finally {
            // Released in finally so that a failed check does not leave c held for later tests.
            xdotool("keyup", "c");
        }
        assertTrue(game.status().contains("fov=70.0"));
    }
}
