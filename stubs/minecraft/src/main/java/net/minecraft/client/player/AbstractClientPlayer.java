package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/** Stand-in for a player the client sees: a profile and a position. */
public class AbstractClientPlayer {

    private final GameProfile profile;
    private double x;
    private double y;
    private double z;

    public AbstractClientPlayer(String nickname) {
        // The game builds this player from a profile the server sends; here the id is derived from
        // the name, as for an offline player.
        profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + nickname).getBytes()), nickname);
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
