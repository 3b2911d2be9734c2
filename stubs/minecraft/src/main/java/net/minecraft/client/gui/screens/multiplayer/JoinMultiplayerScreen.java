package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for the server list. */
public class JoinMultiplayerScreen extends Screen {

    /**
     * Shows no server list, unlike the game.
     */
    public JoinMultiplayerScreen() {
        super(Component.literal("Play Multiplayer"));
    }
}
