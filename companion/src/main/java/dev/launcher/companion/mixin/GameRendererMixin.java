package dev.launcher.companion.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.launcher.companion.RenderState;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Brackets first-person hand rendering with handStart and handEnd, lets RenderState veto view
 * bobbing, and scales the FOV for the zoom.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    @Inject(method = "renderItemInHand", at = @At("HEAD"))
    private void launcherCompanion$handStart(CameraRenderState camera, float tickDelta,
                                             Matrix4fc projection, CallbackInfo info) {
        RenderState.handStart();
    }

    /**
     * RETURN matches every return in the method, so handEnd follows handStart on each normal exit;
     * a thrown exception skips it.
     */
    @Inject(method = "renderItemInHand", at = @At("RETURN"))
    private void launcherCompanion$handEnd(CameraRenderState camera, float tickDelta,
                                           Matrix4fc projection, CallbackInfo info) {
        RenderState.handEnd();
    }

    /**
     * Cancelling at HEAD drops the whole bobbing transform for this call.
     */
    @Inject(method = "bobView", at = @At("HEAD"), cancellable = true)
    private void launcherCompanion$bobView(CameraRenderState camera, PoseStack matrices, CallbackInfo info) {
        if (RenderState.skipBob()) {
            info.cancel();
        }
    }

    // Multiplies the computed FOV by the current scale factor.
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void launcherCompanion$getFov(CameraRenderState camera, float tickDelta, boolean changingFov,
                                          CallbackInfoReturnable<Float> info) {
        double scale = RenderState.fovScale();
        // At exactly 1.0 the original value is left untouched; otherwise, for example, 70 × 0.25
        // gives 17.5.
        if (scale != 1.0) {
            // The product is a double, so it is cast back to the float return type.
            info.setReturnValue((float) (info.getReturnValue() * scale));
        }
    }
}
