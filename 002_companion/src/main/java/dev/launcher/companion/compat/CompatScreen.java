package dev.launcher.companion.compat;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * The event-and-draw surface every launcher panel extends. Implement
 * {@link #onKey} / {@link #onClick} / {@link #onChar} / {@link #onScroll} /
 * {@link #onDraw} for behaviour; consuming an event is just {@code return true}.
 */
public abstract class CompatScreen extends class_437 {
    protected CompatScreen(String title) {
        super(class_2561.method_43470(title));
    }

    protected void closePanel() {
        method_25419();
    }

    protected String clipboard() {
        return Game.clipboard();
    }

    protected void copyToClipboard(String text) {
        Game.setClipboard(text);
    }

    protected long windowHandle() {
        return Game.windowHandle();
    }

    /**
     * @return true to consume the key
     */
    protected abstract boolean onKey(int keyCode);

    /**
     * @return true to consume the click
     */
    protected abstract boolean onClick(double mouseX, double mouseY, int button);

    /**
     * @return true to consume the typed character
     */
    protected abstract boolean onChar(String text);

    /**
     * @return true to consume the scroll
     */
    protected abstract boolean onScroll(double mouseX, double mouseY, double amount);

    protected abstract void onDraw(Canvas canvas, int mouseX, int mouseY, float delta);

    /**
     * A fresh Canvas wraps each frame's stack. The superclass draw method is never called, so only
     * what onDraw paints appears.
     */
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        onDraw(new Canvas(matrices), mouseX, mouseY, delta);
    }

    public void method_25420(class_4587 matrices) {
        // No background is drawn behind the panels.
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The superclass runs only when onKey returns false, so a consumed key never reaches it.
        // Scan code and modifiers are not passed to onKey.
        return onKey(keyCode) || super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return onClick(mouseX, mouseY, button) || super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Each character reaches onChar as a one-character string. Modifiers are dropped.
        return onChar(String.valueOf(chr)) || super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return onScroll(mouseX, mouseY, amount) || super.method_25401(mouseX, mouseY, amount);
    }

    /**
     * Fixed to false for every panel, whatever the base class would return.
     */
    public boolean method_25421() {
        return false;
    }
}
