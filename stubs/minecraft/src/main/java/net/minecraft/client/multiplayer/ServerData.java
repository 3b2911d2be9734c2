package net.minecraft.client.multiplayer;

/** Stand-in for a server entry: its name and address as typed. */
public class ServerData {

    /** Kinds of server entry. */
    public enum Type {
        LAN,
        REALM,
        OTHER
    }

    public final String name;
    public final String ip;
    private final Type type;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }
}
