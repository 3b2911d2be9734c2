package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for the client's world: its dimension and the players in it. */
public class ClientLevel {

    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private ResourceKey<ClientLevel> dimension;

    public ClientLevel(String dimension) {
        setDimension(dimension);
    }

    public ResourceKey<ClientLevel> dimension() {
        return dimension;
    }

    /**
     * The game builds a new ClientLevel when the player changes dimension; this stub swaps the key
     * in place on the same object.
     */
    public void setDimension(String path) {
        dimension = new ResourceKey<>(new Identifier("minecraft", path));
    }

    public List<AbstractClientPlayer> players() {
        return players;
    }
}
