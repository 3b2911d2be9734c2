/*
 * Adapts the game's screen base class to five abstract hooks (onKey, onClick, onChar, onScroll,
 * onDraw) that subclasses implement. Each overridden input callback asks its hook first and
 * reaches the superclass handler only when the hook returns false. Drawing wraps the render
 * context in a Canvas, and clipboard and window access go through Game.
 */
package dev.launcher.companion.compat;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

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

    protected abstract boolean onKey(int key);

    protected abstract boolean onClick(double mouseX, double mouseY, int button);

    protected abstract boolean onChar(String ch);

    protected abstract boolean onScroll(double mouseX, double mouseY, double amount);

    protected abstract void onDraw(Canvas canvas, int mouseX, int mouseY, float delta);

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // A new Canvas is built around the context on every draw call.
        onDraw(new Canvas(context), mouseX, mouseY, delta);
    }

    /**
     * The empty body means the superclass version of this method never runs for these screens.
     */
    public void method_25420(class_332 context) {
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Short-circuit: a true from onKey skips the superclass handler entirely.
        return onKey(key) || super.method_25404(key, scan, mods);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return onClick(mouseX, mouseY, button) || super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25400(char ch, int mods) {
        // The char reaches onChar as a one-character String, and mods are not passed to it.
        return onChar(String.valueOf(ch)) || super.method_25400(ch, mods);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return onScroll(mouseX, mouseY, amount) || super.method_25401(mouseX, mouseY, amount);
    }

    public boolean method_25421() {
        return false;
    }
}
