package net.minecraft.client.input;

/** Stand-in for a key press sent to a screen. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
