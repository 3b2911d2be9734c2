package net.minecraft.client.multiplayer;

/** Stand-in for a server entry: its name and address as typed. */
public class ServerData {

    /** Kinds of server entry. */
    public enum Type {
        LAN,
        REALM,
        OTHER
    }

    public final String ip;

    public ServerData(String name, String ip, Type type) {
        this.ip = ip;
    }
}
