package dev.launcher.companion.mixin;

import dev.launcher.companion.CompanionMod;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {

    // Forwards the end of each client tick to the mod, once it exists.
    @Inject(method = "method_1574", at = @At("TAIL"))
    private void launcherCompanion$onTick(CallbackInfo info) {
        // Ticks arriving while no instance exists are dropped, not queued.
        CompanionMod mod = CompanionMod.instance();
        if (mod != null) {
            mod.onClientTick();
        }
    }
}
