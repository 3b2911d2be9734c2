/*
 * After the target method's own body has run each time, wraps its draw context in a new Canvas and
 * hands it to HudRenderer.render, which does the companion's HUD drawing.
 */
package dev.launcher.companion.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * HUD-якорь в самом конце отрисовки игрового HUD.
 */
@Mixin(net.minecraft.class_329.class)
public abstract class InGameHudMixin {

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void launcherCompanion$renderHud(
            net.minecraft.class_332 context, float tickDelta,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo info) {
        dev.launcher.companion.HudRenderer.render(
                new dev.launcher.companion.compat.Canvas(context));
    }
}
