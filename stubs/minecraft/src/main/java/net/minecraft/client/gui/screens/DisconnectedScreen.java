package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for the screen shown after a lost or refused connection. */
public class DisconnectedScreen extends Screen {

    public DisconnectedScreen(Component reason) {
        super(reason);
    }
}
