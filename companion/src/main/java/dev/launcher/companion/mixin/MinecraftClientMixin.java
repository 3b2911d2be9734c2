package dev.launcher.companion.mixin;

import dev.launcher.companion.CompanionMod;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {

    // Forwards the end of each client tick to the mod, once it exists.
    @Inject(method = "tick", at = @At("TAIL"))
    private void launcherCompanion$onTick(CallbackInfo info) {
        // Ticks arriving while no instance exists are dropped, not queued.
        CompanionMod mod = CompanionMod.instance();
        if (mod != null) {
            mod.onClientTick();
        }
    }

    // Tells the launcher the game is stopping before the process ends.
    @Inject(method = "stop", at = @At("HEAD"))
    private void launcherCompanion$onStop(CallbackInfo info) {
        // Without a mod or a bridge there is no link to close.
        CompanionMod mod = CompanionMod.instance();
        if (mod != null && mod.bridge() != null) {
            mod.bridge().close();
        }
    }
}
