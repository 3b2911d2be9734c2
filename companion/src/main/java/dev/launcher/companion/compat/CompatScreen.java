/*
 * Base screen that turns the game's input and render callbacks into a small set of abstract hooks:
 * key code, click position and button, typed text, vertical scroll, and drawing on a Canvas. Each
 * input override calls the subclass hook first and falls back to the parent Screen's handling only
 * when the hook returns false. Clipboard and window access go through Game. The background hook
 * draws nothing, and the screen does not pause the game.
 */
package dev.launcher.companion.compat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class CompatScreen extends Screen {

    protected CompatScreen(String title) {
        super(Component.literal(title));
    }

    protected void closePanel() {
        onClose();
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

    protected abstract boolean onChar(String text);

    protected abstract boolean onScroll(double mouseX, double mouseY, double amount);

    protected abstract void onDraw(Canvas canvas, int mouseX, int mouseY, float tickDelta);

    /**
     * A new Canvas wraps each call's context, so a Canvas kept from an earlier frame still points
     * at that frame's context.
     */
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
        onDraw(new Canvas(context), mouseX, mouseY, deltaTicks);
    }

    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks) {
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return onKey(event.key()) || super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        return onClick(event.x(), event.y(), event.button()) || super.mouseClicked(event, doubled);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return onChar(event.codepointAsString()) || super.charTyped(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Only the vertical amount reaches onScroll. Horizontal scrolling is always handled by the
        // parent, and only when onScroll returns false.
        return onScroll(mouseX, mouseY, vertical) || super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    public boolean isPauseScreen() {
        return false;
    }
}
