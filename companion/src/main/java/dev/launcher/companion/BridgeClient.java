package dev.launcher.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import org.slf4j.Logger;

/** Authenticated WebSocket connection to the launcher bridge server. */
public final class BridgeClient {
    /**
     * The launcher passes the path of a JSON file holding the bridge port and token through this
     * system property.
     */
    private static final String PROPERTY = "launcher.bridge.file";

    private final Logger logger;
    private final Consumer<JsonObject> onFrame;

    private WebSocket socket;
    /** Completes when the last frame handed to the socket has gone out. */
    private CompletableFuture<?> sending = CompletableFuture.completedFuture(null);
    /**
     * Collects text fragments until the last one arrives, so that one complete WebSocket message
     * is parsed as one JSON object.
     */
    private final StringBuilder buffer = new StringBuilder();

    public BridgeClient(Logger logger, Consumer<JsonObject> onFrame) {
        this.logger = logger;
        this.onFrame = onFrame;
    }

    /** True when the launcher passed a bridge file via the system property. */
    public static boolean isAvailable() {
        return System.getProperty(PROPERTY) != null;
    }

    /** Reads the port/token file the launcher wrote and opens the connection. Non-blocking. */
    public void connect(String mcVersion, String loaderVersion) {
        // Without the property this returns quietly and the socket stays null, so every sender
        // below does nothing.
        String filePath = System.getProperty(PROPERTY);
        if (filePath == null) return;
        Path path = Path.of(filePath);
        JsonObject handshake;
        try {
            handshake = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        } catch (IOException e) {
            logger.warn("Не удалось прочитать данные подключения к лаунчеру", e);
            return;
        } finally {
            // One-shot: don't leave the token sitting on disk.
            try {
                Files.deleteIfExists(path);
            } catch (IOException ignored) {
            }
        }

        // The file must hold a numeric "port" and a string "token".
        int port = handshake.get("port").getAsInt();
        String token = handshake.get("token").getAsString();

        // Returns at once. The hello frame is sent only after the handshake completes, and any
        // frame sent before then is dropped by send().
        HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + port), new Listener())
                .thenAccept(ws -> {
                    // The socket must be assigned before the hello, because send() ignores frames
                    // while the socket is null. Both happen under send()'s lock, so a frame from
                    // the game thread that finds the socket set goes out after the hello.
                    synchronized (this) {
                        socket = ws;
                        JsonObject hello = new JsonObject();
                        hello.addProperty("t", "hello");
                        hello.addProperty("token", token);
                        hello.addProperty("mcVersion", mcVersion);
                        hello.addProperty("loaderVersion", loaderVersion);
                        send(hello);
                    }
                    logger.info("Оверлей подключён к лаунчеру");
                })
                .exceptionally(e -> {
                    logger.warn("Лаунчер недоступен, оверлей работать не будет: {}", e.getMessage());
                    return null;
                });
    }

    public boolean isConnected() {
        WebSocket ws = socket;
        return ws != null && !ws.isOutputClosed();
    }

    public synchronized void send(JsonObject frame) {
        // Frames are dropped while there is no connection. The socket takes one message at a time,
        // so each frame waits until the previous one has gone out or failed, and goes out as one
        // complete message (last = true).
        WebSocket ws = socket;
        if (ws == null) return;
        String text = frame.toString();
        sending = sending.handle((sent, error) -> null)
                .thenCompose(ignored -> ws.sendText(text, true));
    }

    // --- convenience senders ---------------------------------------------------------------

    public void serverJoined(String host, int port) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "server.joined");
        frame.addProperty("host", host);
        frame.addProperty("port", port);
        send(frame);
    }

    public void serverLeft() {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "server.left");
        send(frame);
    }

    public void answerInvite(String inviteId, String action) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "invite.answer");
        frame.addProperty("inviteId", inviteId);
        frame.addProperty("action", action);
        send(frame);
    }

    public void invite(String toUserId, String host, int port) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "invite.create");
        frame.addProperty("toUserId", toUserId);
        frame.addProperty("host", host);
        frame.addProperty("port", port);
        send(frame);
    }

    public void coopInvite(String toUserId) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "coop.invite");
        frame.addProperty("toUserId", toUserId);
        send(frame);
    }

    /** Invite request without a target user. */
    public void inviteLink() {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "invite.link");
        send(frame);
    }

    public void coopAnswer(String sessionId, String action) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "coop.answer");
        frame.addProperty("sessionId", sessionId);
        frame.addProperty("action", action);
        send(frame);
    }

    public void coopClose() {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "coop.close");
        send(frame);
    }

    public void sendChat(String channelId, String content, String clientNonce) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "chat.send");
        frame.addProperty("channelId", channelId);
        frame.addProperty("content", content);
        frame.addProperty("clientNonce", clientNonce);
        send(frame);
    }

    /** Folder name of the singleplayer world we just loaded. */
    public void worldEntered(String folderName) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "world.entered");
        frame.addProperty("name", folderName);
        send(frame);
    }

    public void worldLeft() {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "world.left");
        send(frame);
    }

    /** We just opened this world to LAN on {@code port}. */
    public void lanOpened(int port) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "lan.opened");
        frame.addProperty("port", port);
        send(frame);
    }

    /** We tried to open to LAN and it failed. */
    public void lanFailed(String reason) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "lan.failed");
        frame.addProperty("reason", reason);
        send(frame);
    }

    /** Ask the launcher for the cosmetics of these nicknames. */
    public void askCosmetics(List<String> nicknames) {
        // An empty list sends no frame at all.
        if (nicknames.isEmpty()) return;
        var array = new JsonArray();
        for (String nick : nicknames) array.add(nick);
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "cosmetics.ask");
        frame.add("nicknames", array);
        send(frame);
    }

    /** Ask the launcher for a piece of fresh state. */
    public void requestState(String what) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "request");
        frame.addProperty("what", what);
        // An empty params object is always included, even when there are no parameters.
        frame.add("params", new JsonObject());
        send(frame);
    }

    /** History request carries the channel id as a parameter. */
    public void requestHistory(String channelId) {
        JsonObject params = new JsonObject();
        params.addProperty("channelId", channelId);
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "request");
        frame.addProperty("what", "history");
        frame.add("params", params);
        send(frame);
    }

    public void close() {
        WebSocket ws = socket;
        if (ws != null) {
            // The socket is cleared without waiting for the server's close reply, so sends made
            // after this are dropped.
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "game_stopping");
            socket = null;
        }
    }

    // ---------------------------------------------------------------------------------------

    private final class Listener implements WebSocket.Listener {
        @Override
        public void onOpen(WebSocket webSocket) {
            // The listener receives nothing until it requests messages. Each onText asks for
            // exactly one more.
            webSocket.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            buffer.append(data);
            if (last) {
                String text = buffer.toString();
                // The buffer is cleared before parsing, so a malformed message cannot corrupt the
                // next one.
                buffer.setLength(0);
                try {
                    // Malformed JSON, non-object JSON and runtime exceptions thrown by the frame
                    // handler itself are all logged and swallowed.
                    onFrame.accept(JsonParser.parseString(text).getAsJsonObject());
                } catch (RuntimeException e) {
                    logger.warn("Лаунчер прислал непонятный ответ", e);
                }
            }
            // More data is requested after every fragment, including partial ones, or delivery
            // would stall mid-message.
            webSocket.request(1);
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            logger.warn("Связь с лаунчером потеряна: {}", error.getMessage());
            // Clearing the socket makes isConnected() false and turns sends into no-ops. Nothing
            // here reconnects.
            socket = null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            logger.info("Лаунчер закрыл соединение: {}", reason);
            socket = null;
            return null;
        }
    }
}
