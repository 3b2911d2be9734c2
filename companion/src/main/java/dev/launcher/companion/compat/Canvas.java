/*
 * Wraps a GUI graphics context so screen code can fill rectangles, draw text in the client's font,
 * measure text and read the GUI size without touching the context type itself.
 */
package dev.launcher.companion.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Canvas {

    private final GuiGraphicsExtractor context;

    public Canvas(GuiGraphicsExtractor context) {
        this.context = context;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        context.fill(x1, y1, x2, y2, argb);
    }

    public void text(String text, int x, int y, int argb) {
        context.text(Minecraft.getInstance().font, text, x, y, argb);
    }

    /**
     * This method is static because it measures with the client's global font and needs no
     * context.
     */
    public static int textWidth(String text) {
        return Minecraft.getInstance().font.width(text);
    }

    public int width() {
        return context.guiWidth();
    }

    public int height() {
        return context.guiHeight();
    }
}
