/*
 * Hooks class_329.method_1753 so that HudRenderer draws on every call, using the class_4587 that
 * the method receives.
 */
package dev.launcher.companion.mixin;

import dev.launcher.companion.HudRenderer;
import dev.launcher.companion.compat.Canvas;

import net.minecraft.class_329;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the persistent HUD overlays over the world. */
@Mixin(class_329.class)
public abstract class InGameHudMixin {
    /**
     * TAIL runs the hook after the method's own drawing, so the overlays are painted over it.
     */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void launcherCompanion$renderHud(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        // A fresh Canvas per call binds the class_4587 passed to this invocation.
        HudRenderer.render(new Canvas(matrices));
    }
}
