/*
 * Hooks the game renderer at four points and defers every decision to RenderState, keeping no
 * state of its own. Head and return injections on method_3172 bracket its body with handStart and
 * handEnd. The view-bob method is cancelled before it runs, and the FOV result is rescaled after
 * it is computed.
 */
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

@Mixin(class_757.class)
public abstract class GameRendererMixin {

    // Marks the span in which the hand is rendered.
    @Inject(method = "method_3172", at = @At("HEAD"))
    private void launcherCompanion$handStart(float tickDelta, boolean sleeping,
                                             Matrix4f positionMatrix, CallbackInfo info) {
        RenderState.handStart();
    }

    /**
     * RETURN fires before each return of the method, so every normal exit pairs handEnd with the
     * earlier handStart.
     */
    @Inject(method = "method_3172", at = @At("RETURN"))
    private void launcherCompanion$handEnd(float tickDelta, boolean sleeping,
                                           Matrix4f positionMatrix, CallbackInfo info) {
        RenderState.handEnd();
    }

    // Suppresses the view bob entirely when requested.
    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void launcherCompanion$bobView(class_4587 matrices, float tickDelta, CallbackInfo info) {
        if (RenderState.skipBob()) {
            // Cancelling at HEAD stops the whole method body from running, so the matrices are
            // left untouched.
            info.cancel();
        }
    }

    // Multiplies the computed FOV by the current scale factor.
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void launcherCompanion$getFov(class_4184 camera, float tickDelta, boolean changingFov,
                                          CallbackInfoReturnable<Float> info) {
        double scale = RenderState.fovScale();
        // An exact 1.0 leaves the vanilla value in place. For example, a scale of 0.5 turns a
        // computed 70 into 35.
        if (scale != 1.0) {
            // The product is computed as a double and then narrowed back to float.
            info.setReturnValue((float) (info.getReturnValue() * scale));
        }
    }
}
