package net.minecraft.client.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.WorldData;

/** Stand-in for the singleplayer server; publishing to LAN binds the port. */
public class IntegratedServer extends MinecraftServer {

    /**
     * Always survival here; the game reads the mode from the loaded world's save.
     */
    private final WorldData worldData = new WorldData(GameType.SURVIVAL);
    private ServerSocket lan;

    public IntegratedServer(Path worldFolder) {
        super(worldFolder);
    }

    public WorldData getWorldData() {
        return worldData;
    }

    /** False when the port cannot be bound. */
    public boolean publishServer(MultiplayerScope scope, GameType gameType, boolean cheats, int port) {
        try {
            // This binds only to loopback and ignores gameType and cheats, while the game listens
            // on all interfaces and applies both.
            lan = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            this.port = lan.getLocalPort();
            System.out.println("Local game hosted on port " + this.port);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isPublished() {
        return lan != null;
    }

    public void halt() {
        try {
            if (lan != null) {
                lan.close();
            }
        } catch (IOException ignored) {
            // Already closed.
        }
        lan = null;
    }
}
