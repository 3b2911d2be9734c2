package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** Stand-in for the in-game HUD; the game's own HUD draws nothing here. F1 hides it. */
public class Hud {

    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Draws the HUD over the world, once a frame. */
    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
    }
}
