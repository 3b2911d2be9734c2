package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

/** Stand-in for the game's server: its world folder, its player list and its LAN port. */
public abstract class MinecraftServer {

    /** Who may join a published world. */
    public enum MultiplayerScope {
        LAN
    }

    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private boolean usesAuthentication = true;
    protected int port = -1;

    protected MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    public abstract boolean isPublished();

    public int getPort() {
        return port;
    }

    public void setUsesAuthentication(boolean value) {
        usesAuthentication = value;
    }

    /** While on, players without a verified account are not let in. */
    public boolean usesAuthentication() {
        return usesAuthentication;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
