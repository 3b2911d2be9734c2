/*
 * Hooks the HUD's render method so that each call ends by handing HudRenderer a new Canvas wrapped
 * around that call's graphics object.
 */
package dev.launcher.companion.mixin;

import dev.launcher.companion.HudRenderer;
import dev.launcher.companion.compat.Canvas;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Draws the companion's overlay after the vanilla HUD.
@Mixin(Hud.class)
public abstract class InGameHudMixin {

    /**
     * TAIL runs the hook just before render returns, so the overlay is drawn over everything
     * render drew.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void launcherCompanion$renderHud(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo info) {
        HudRenderer.render(new Canvas(context));
    }
}
