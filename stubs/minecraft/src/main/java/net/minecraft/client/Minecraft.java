// Part of the Minecraft stand-in (stubs/minecraft), not the game itself.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the Minecraft client: its state (screen, server, world, player) and its loop of 20
 * ticks a second on one game thread. Each loop runs the queued tasks, then {@link #tick()}, then a
 * frame.
 */
public class Minecraft {

    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static Minecraft instance;

    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final Path gameDirectory;
    public final String username;
    public LocalPlayer player;
    public ClientLevel level;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerData currentServer;
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private Window window = Window.none();
    private volatile boolean running = true;
    private long ticks;

    public Minecraft(Path gameDirectory, String username) {
        this.gameDirectory = gameDirectory;
        this.username = username;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues a task onto the game thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public Window getWindow() {
        return window;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public void run() {
        window = Window.open(this);
        gui.setScreen(new TitleScreen());
        long next = System.nanoTime();
        while (running) {
            window.pollEvents();
            runTasks();
            tick();
            gameRenderer.render(new DeltaTracker(1.0F));
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(sleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    running = false;
                }
            }
        }
        leave();
        window.close();
        synchronized (this) {
            notifyAll();
        }
    }

    /** Runs the tasks queued onto the game thread. */
    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** One client tick. */
    public void tick() {
        synchronized (this) {
            ticks++;
            notifyAll();
        }
    }

    /** Blocks the calling thread, never the game thread, until {@code count} more ticks have run. */
    public synchronized void waitTicks(long count) throws InterruptedException {
        long until = ticks + count;
        while (ticks < until && running) {
            wait();
        }
    }

    public void stop() {
        running = false;
    }

    /** In game on a server, once the connection is made. */
    public void joinServer(ServerData data, Socket socket) {
        leave();
        currentServer = data;
        connection = new ClientPacketListener(socket);
        enterLevel();
        connection.addPlayer(player.getUUID());
        System.out.println("joined " + data.ip);
    }

    /** In game in a singleplayer world, its folder saves/NAME under the game dir. */
    public void openWorld(String name) {
        leave();
        Path folder = gameDirectory.resolve("saves").resolve(name);
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        singleplayerServer = new IntegratedServer(folder);
        enterLevel();
        System.out.println("entered world " + name);
    }

    private void enterLevel() {
        level = new ClientLevel("overworld");
        player = new LocalPlayer(username);
        player.setPos(0.5, 64.0, 0.5);
        level.players().add(player);
        gui.setScreen(null);
    }

    /** Out of any server or world; the screen stays as it is. */
    public void leave() {
        if (connection != null) {
            connection.close();
        }
        if (singleplayerServer != null) {
            singleplayerServer.halt();
        }
        connection = null;
        currentServer = null;
        singleplayerServer = null;
        level = null;
        player = null;
    }

    /** The server dropped the connection. */
    public void disconnect(String reason) {
        leave();
        gui.setScreen(new DisconnectedScreen(Component.literal(reason)));
    }

    /** Back to the title screen. */
    public void quitToTitle() {
        leave();
        gui.setScreen(new TitleScreen());
    }
}
