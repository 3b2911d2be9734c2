package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.launcher.standin.LauncherStandIn;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The game started as README says, through the Fabric stand-in's launch with the mixins applied,
 * optionally with the launcher stand-in as its bridge; its console is driven and read here.
 */
final class GameProcess implements AutoCloseable {

    private final Process process;
    private final Writer console;
    private final List<String> lines = new ArrayList<>();
    private final LauncherStandIn launcher;
    private final ByteArrayOutputStream launcherLog;
    private int mark;
    private JsonObject hello;

    private GameProcess(Process process, LauncherStandIn launcher, ByteArrayOutputStream launcherLog) {
        this.process = process;
        this.launcher = launcher;
        this.launcherLog = launcherLog;
        this.console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    System.out.println("game> " + line);
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // The game stopped.
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the game in {@code gameDir}, with a launcher stand-in when {@code withLauncher}. */
    static GameProcess start(Path gameDir, boolean withLauncher) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        LauncherStandIn launcher = null;
        ByteArrayOutputStream launcherLog = new ByteArrayOutputStream();
        if (withLauncher) {
            launcher = new LauncherStandIn(new PrintStream(launcherLog, true, StandardCharsets.UTF_8));
            Path bridge = Files.createTempFile(gameDir, "bridge", ".json");
            launcher.open(bridge);
            command.add("-Dlauncher.bridge.file=" + bridge);
        }
        command.addAll(List.of("net.fabricmc.loader.launch.Launch", "--gameDir", gameDir.toString()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        GameProcess game = new GameProcess(process, launcher, launcherLog);
        if (launcher != null) {
            game.hello = game.frame("hello");
        }
        return game;
    }

    /** The hello that the launcher stand-in received from this game. */
    JsonObject hello() {
        return hello;
    }

    long pid() {
        return process.pid();
    }

    /** Types console commands, one a line. */
    GameProcess run(String... commands) throws IOException {
        for (String command : commands) {
            console.write(command + "\n");
        }
        console.flush();
        return this;
    }

    /** The next line, after the last one awaited, that contains {@code text}. */
    String await(String text) throws InterruptedException {
        long until = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        synchronized (lines) {
            while (true) {
                for (int i = mark; i < lines.size(); i++) {
                    if (lines.get(i).contains(text)) {
                        mark = i + 1;
                        return lines.get(i);
                    }
                }
                long left = until - System.nanoTime();
                if (left <= 0 || !process.isAlive() && mark >= lines.size()) {
                    return fail("the game did not print \"" + text + "\"");
                }
                lines.wait(TimeUnit.NANOSECONDS.toMillis(left) + 1);
            }
        }
    }

    /** Lets {@code ticks} ticks pass, then gives the lines printed meanwhile. */
    List<String> after(int ticks) throws Exception {
        int from = mark;
        run("wait " + ticks, "status");
        await("status ");
        synchronized (lines) {
            return List.copyOf(lines.subList(from, mark));
        }
    }

    /** The game's state as the console's status line gives it. */
    String status() throws Exception {
        run("status");
        return await("status ");
    }

    /** The next frame of type {@code type} that the launcher stand-in received; others are skipped. */
    JsonObject frame(String type) throws InterruptedException {
        long until = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (System.nanoTime() < until) {
            String text = launcher.received().poll(100, TimeUnit.MILLISECONDS);
            if (text != null) {
                JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                if (type.equals(frame.get("t").getAsString())) {
                    return frame;
                }
            }
        }
        return fail("the launcher got no " + type + " frame");
    }

    /** The types of the frames received so far, taken from the queue. */
    List<String> frames() {
        List<String> types = new ArrayList<>();
        for (String text = launcher.received().poll(); text != null; text = launcher.received().poll()) {
            types.add(JsonParser.parseString(text).getAsJsonObject().get("t").getAsString());
        }
        return types;
    }

    /** Sends a frame from the launcher stand-in to the game. */
    void send(String frame) {
        launcher.send(frame);
    }

    /** Quits the game, then gives what the launcher stand-in printed. */
    String quit() throws Exception {
        close();
        return launcherLog.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws Exception {
        try {
            run("quit");
        } catch (IOException ignored) {
            // Already stopped.
        }
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        if (launcher != null) {
            launcher.stop(1000);
        }
    }
}
