/*
 * Injects at the tail of the HUD render method, so HudRenderer draws over whatever has already
 * been rendered, through a Canvas wrapping the draw context.
 */
package dev.launcher.companion.mixin;

import dev.launcher.companion.HudRenderer;
import dev.launcher.companion.compat.Canvas;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Draws the companion's overlay after the vanilla HUD.
@Mixin(class_329.class)
public abstract class InGameHudMixin {

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void launcherCompanion$renderHud(class_332 context, class_9779 tickCounter, CallbackInfo info) {
        // A fresh Canvas wraps the context on every call.
        HudRenderer.render(new Canvas(context));
    }
}
