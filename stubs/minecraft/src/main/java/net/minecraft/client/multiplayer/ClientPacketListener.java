package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the connection to a server: the open socket and the tab list. */
public class ClientPacketListener {

    private final Socket socket;
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

    public ClientPacketListener(Socket socket) {
        this.socket = socket;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    /**
     * In the game the server's packets fill the tab list; this stub adds an entry on request and
     * returns the existing one for a known id.
     */
    public PlayerInfo addPlayer(UUID id) {
        return players.computeIfAbsent(id, key -> new PlayerInfo());
    }

    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
