package net.minecraft.client;

/** Stand-in for the keyboard handler's clipboard, kept in memory. */
public class KeyboardHandler {

    private volatile String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
