/*
 * Hooks the server's login check so only players the LAN host allows can join; others get a
 * refusal component instead of the original result.
 */
package dev.launcher.companion.mixin;

import dev.launcher.companion.LanHost;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerList.class)
public abstract class PlayerManagerMixin {

    // Players not allowed by the host are refused with a disconnect message.
    @Inject(method = "canPlayerLogin", at = @At("HEAD"), cancellable = true, require = 0)
    private void launcherCompanion$checkAllowed(SocketAddress address, @Coerce Object profile,
                                                CallbackInfoReturnable<Component> info) {
        if (LanHost.isAllowed(LanHost.nicknameOf(profile))) {
            // Leaving the return value unset lets the original method run its own checks.
            return;
        }
        // Setting a return value at HEAD cancels the original method, so its checks are skipped.
        info.setReturnValue(Component.literal("Вас не звали в этот мир"));
    }
}
