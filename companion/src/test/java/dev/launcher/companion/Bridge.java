package dev.launcher.companion;

import dev.launcher.standin.LauncherStandIn;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

/** The launcher stand-in in this process, with its bridge file named by the system property. */
final class Bridge {

    private Bridge() {
    }

    static LauncherStandIn open(Path dir) throws Exception {
        LauncherStandIn launcher = new LauncherStandIn(new PrintStream(OutputStream.nullOutputStream()));
        Path file = dir.resolve("bridge.json");
        launcher.open(file);
        System.setProperty("launcher.bridge.file", file.toString());
        return launcher;
    }

    /** Waits for the game's hello, then takes the property away again. */
    static void connected(LauncherStandIn launcher) throws Exception {
        launcher.received().take();
        System.clearProperty("launcher.bridge.file");
    }
}
