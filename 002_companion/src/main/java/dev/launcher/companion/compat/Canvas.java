/*
 * Lets overlay code fill rectangles, draw strings and read sizes through one held class_4587. The
 * text and size calls fetch the client via class_310.method_1551() on each call, so nothing is
 * cached.
 */
package dev.launcher.companion.compat;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * The slice of rendering every hand-drawn overlay needs: a solid rectangle, a
 * line of text, and the screen size.
 */
public final class Canvas {
    /**
     * Set once in the constructor. Only fill and text draw through it; the width, height and
     * textWidth methods never use it.
     */
    private final class_4587 matrices;

    public Canvas(class_4587 matrices) {
        this.matrices = matrices;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        class_332.method_25294(matrices, x1, y1, x2, y2, argb);
    }

    public void text(String text, int x, int y, int argb) {
        class_310.method_1551().field_1772.method_30881(
                matrices, class_2561.method_43470(text), x, y, argb);
    }

    /**
     * Static because it needs only the client's field_1772 and not the class_4587, so callers can
     * measure without a Canvas.
     */
    public static int textWidth(String text) {
        return class_310.method_1551().field_1772.method_1727(text);
    }

    public int width() {
        return class_310.method_1551().method_22683().method_4486();
    }

    public int height() {
        return class_310.method_1551().method_22683().method_4502();
    }
}
