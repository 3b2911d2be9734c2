package net.minecraft.client.gui.components.toasts;

/** Stand-in for a toast shown in the corner of the screen. */
public interface Toast {
}
