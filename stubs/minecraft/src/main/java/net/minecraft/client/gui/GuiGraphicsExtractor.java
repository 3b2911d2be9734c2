package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the GUI drawing context: fills and text drawn with Java2D into an image of the GUI size. */
public class GuiGraphicsExtractor {

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(new Color(0x3A5F8F));
        graphics.fillRect(0, 0, width, height);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int argb) {
        graphics.setFont(font.awt);
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + font.ascent());
        texts.add(x + " " + y + " " + text);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public BufferedImage image() {
        return image;
    }

    /** The texts drawn in this frame, in order, each as "x y text". */
    public List<String> texts() {
        return texts;
    }
}
