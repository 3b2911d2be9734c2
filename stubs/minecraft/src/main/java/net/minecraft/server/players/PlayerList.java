package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;

/** Stand-in for the server's player list: who may log in. */
public class PlayerList {

    /** Null lets the player in; otherwise the text the player is refused with. */
    public Component canPlayerLogin(SocketAddress address, GameProfile profile) {
        return null;
    }
}
