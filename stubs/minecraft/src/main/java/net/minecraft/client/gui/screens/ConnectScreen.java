/*
 * Opens a bare TCP socket on a daemon thread, with no handshake or login unlike the game, then
 * hands the result back to the game thread.
 */
package net.minecraft.client.gui.screens;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/** Stand-in for the connecting screen: a TCP connect to the server, off the game thread. */
public class ConnectScreen extends Screen {

    private ConnectScreen() {
        super(Component.literal("Connecting to the server..."));
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address,
            ServerData data, boolean quickPlay, Object transferState) {
        minecraft.leave();
        minecraft.gui.setScreen(new ConnectScreen());
        System.out.println("connecting to " + address.getHost() + ":" + address.getPort());
        Thread thread = new Thread(() -> {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), 5000);
                minecraft.execute(() -> minecraft.joinServer(data, socket));
            } catch (IOException e) {
                System.out.println("connection failed: " + e.getMessage());
                minecraft.execute(() -> minecraft.gui.setScreen(
                        new DisconnectedScreen(Component.literal("Failed to connect: " + e.getMessage()))));
            }
        }, "Server Connector");
        thread.setDaemon(true);
        thread.start();
    }
}
