// Part of the launcher stand-in (stubs/launcher), not the launcher itself.
package dev.launcher.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the launcher's side of the bridge. A WebSocket server on 127.0.0.1 with a free port
 * and a random token; it writes {"port":..,"token":..} to the file named on its command line,
 * closes a connection whose hello has a wrong token, prints every frame it receives (one JSON a
 * line), and sends each JSON line typed on its console to the mod.
 */
public final class LauncherStandIn extends WebSocketServer {

    private final String token = HexFormat.of().formatHex(new SecureRandom().generateSeed(16));
    private final Set<WebSocket> greeted = ConcurrentHashMap.newKeySet();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final PrintStream out;

    public LauncherStandIn(PrintStream out) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.out = out;
        setReuseAddr(true);
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        LauncherStandIn launcher = new LauncherStandIn(out);
        launcher.open(Path.of(args[0]));
        out.println("launcher: waiting on port " + launcher.getPort() + ", bridge file " + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                launcher.send(line.trim());
            }
        }
        launcher.stop();
    }

    /** Starts the server and writes the bridge file for the game. */
    public void open(Path bridgeFile) throws IOException, InterruptedException {
        start();
        started.await();
        JsonObject file = new JsonObject();
        file.addProperty("port", getPort());
        file.addProperty("token", token);
        Files.writeString(bridgeFile, file.toString());
    }

    /** Sends one frame to every game that said hello with the right token. */
    public void send(String frame) {
        greeted.forEach(socket -> socket.send(frame));
    }

    /** Every frame received, in order. */
    public BlockingQueue<String> received() {
        return received;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        out.println("launcher: game connected");
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        out.println(message);
        received.add(message);
        if (!greeted.contains(socket)) {
            JsonObject hello = JsonParser.parseString(message).getAsJsonObject();
            if (!"hello".equals(hello.get("t").getAsString()) || !token.equals(hello.get("token").getAsString())) {
                out.println("launcher: wrong hello, closing");
                socket.close(4001, "bad token");
                return;
            }
            greeted.add(socket);
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        greeted.remove(socket);
        out.println("launcher: game disconnected (" + reason + ")");
    }

    @Override
    public void onError(WebSocket socket, Exception error) {
        out.println("launcher: " + error);
        started.countDown();
    }
}
