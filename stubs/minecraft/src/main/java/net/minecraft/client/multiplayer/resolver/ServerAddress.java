package net.minecraft.client.multiplayer.resolver;

/** Stand-in for a server address: host[:port], the port 25565 when none is given. */
public final class ServerAddress {

    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ServerAddress parseString(String text) {
        String value = text.trim();
        int colon = value.lastIndexOf(':');
        // Only a single colon splits host from port here, so a bracketed IPv6 address stays whole
        // as the host with port 25565, while the game's parser reads the brackets.
        if (colon > 0 && value.indexOf(':') == colon) {
            try {
                return new ServerAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
            } catch (NumberFormatException e) {
                return new ServerAddress(value, 25565);
            }
        }
        return new ServerAddress(value, 25565);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
