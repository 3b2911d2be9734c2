package dev.launcher.companion.compat;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Base screen for launcher panels. Forwards rendering and input to the
 * abstract hooks below, falling back to the vanilla handling when a hook
 * does not consume the event.
 */
public abstract class CompatScreen extends class_437 {

    protected CompatScreen(String title) {
        super(class_2561.method_43470(title));
    }

    /** Closes this screen. */
    protected void closePanel() { this.method_25419(); }

    protected String clipboard() { return Game.clipboard(); }
    protected void copyToClipboard(String t) { Game.setClipboard(t); }
    protected long windowHandle() { return Game.windowHandle(); }

    /**
     * Each hook returns true to consume its event, which skips the vanilla fallback for that
     * event.
     */
    protected abstract boolean onKey(int keyCode);
    protected abstract boolean onClick(double mx, double my, int button);
    protected abstract boolean onChar(String typed);
    protected abstract boolean onScroll(double mx, double my, double amount);
    protected abstract void onDraw(Canvas canvas, int mx, int my, float delta);

    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Every frame wraps the context in a new Canvas.
        this.onDraw(new Canvas(ctx), mx, my, delta);
    }

    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        // Intentionally blank: no vanilla background is drawn behind the panel.
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The panel hook runs first and vanilla key handling runs only when it returns false, so
        // consuming a key also suppresses its vanilla behaviour.
        return this.onKey(keyCode) || super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        return this.onClick(mx, my, button) || super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Each char arrives as a one-character string; the modifiers reach only the vanilla
        // fallback.
        return this.onChar(String.valueOf(chr)) || super.method_25400(chr, modifiers);
    }

    /** Only the vertical scroll amount is passed to {@link #onScroll}. */
    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // The horizontal amount still reaches the vanilla handler when onScroll declines.
        return this.onScroll(mx, my, v) || super.method_25401(mx, my, h, v);
    }

    /** The game keeps running while this screen is open. */
    public boolean method_25421() { return false; }
}
