package dev.launcher.companion.mixin;

import dev.launcher.companion.RenderState;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Render-state hooks on the game renderer: hand rendering bracketing,
 * view bobbing suppression and FOV scaling, all driven by {@link RenderState}.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /** Marks the start of the hand render pass. */
    @Inject(method = "method_3172", at = @At("HEAD"))
    private void launcherCompanion$handStart(class_4184 camera, float tickDelta,
                                             Matrix4f projection, CallbackInfo info) {
        RenderState.handStart();
    }

    /** Marks the end of the hand render pass. */
    @Inject(method = "method_3172", at = @At("RETURN"))
    private void launcherCompanion$handEnd(class_4184 camera, float tickDelta,
                                           Matrix4f projection, CallbackInfo info) {
        // RETURN fires at every return point, so each normal exit is paired with the handStart
        // above.
        RenderState.handEnd();
    }

    /** View bobbing: cancelled whenever {@link RenderState#skipBob()} says so. */
    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void launcherCompanion$bobView(class_4587 matrices, float tickDelta,
                                           CallbackInfo info) {
        if (RenderState.skipBob()) {
            // Cancelling at HEAD skips the whole method body, so no bobbing transform reaches the
            // matrices.
            info.cancel();
        }
    }

    /** Scale the returned FOV; a factor of 1.0 leaves it untouched. */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void launcherCompanion$getFov(class_4184 camera, float tickDelta,
                                          boolean changingFov, CallbackInfoReturnable<Float> info) {
        double scale = RenderState.fovScale();
        // Exact comparison: only a factor of exactly 1.0 keeps the original value.
        if (scale != 1.0) {
            // The product is computed in double, then narrowed to float; 70.0 × 1.1 gives 77.0.
            info.setReturnValue((float) (info.getReturnValue() * scale));
        }
    }
}
