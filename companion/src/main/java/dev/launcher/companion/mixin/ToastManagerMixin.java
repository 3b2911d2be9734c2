package dev.launcher.companion.mixin;

import dev.launcher.companion.CompanionMod;

import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Quiet game: drops the game's own toasts, never the mod's.
@Mixin(ToastManager.class)
public abstract class ToastManagerMixin {

    @Inject(method = "addToast", at = @At("HEAD"), cancellable = true)
    private void launcherCompanion$quietGame(Toast toast, CallbackInfo info) {
        CompanionMod mod = CompanionMod.instance();
        // Cancelling at HEAD keeps the toast from being queued at all.
        if (mod != null && mod.config().quietGame && !CompanionMod.isOwnToast()) {
            info.cancel();
        }
    }
}
