package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's plain toast: a title and a message. */
public class SystemToast implements Toast {

    /** Kinds of system toast. */
    public enum SystemToastId {
        PERIODIC_NOTIFICATION,
        WORLD_BACKUP
    }

    private final Component title;
    private final Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public String toString() {
        return title.getString() + ": " + message.getString();
    }
}
