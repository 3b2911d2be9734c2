/*
 * Runs at the head of method_14586. LanHost reduces the login object to a nickname, and an allowed
 * name lets the original method continue unchanged.
 */
package dev.launcher.companion.mixin;

import dev.launcher.companion.LanHost;

import java.net.SocketAddress;

import net.minecraft.class_2561;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Rejects joining players whose nickname the LAN host has not allowed.
@Mixin(class_3324.class)
public abstract class PlayerManagerMixin {

    /**
     * With require = 0, the mod still loads if this target is not found, and then no check runs.
     */
    @Inject(method = "method_14586", at = @At("HEAD"), cancellable = true, require = 0)
    private void launcherCompanion$checkAllowed(SocketAddress address, @Coerce Object login,
                                                CallbackInfoReturnable<class_2561> info) {
        if (LanHost.isAllowed(LanHost.nicknameOf(login))) {
            return;
        }
        // Setting a return value on a cancellable callback skips the rest of the method and
        // returns this text instead.
        info.setReturnValue(class_2561.method_43470("Вас не звали в этот мир"));
    }
}
