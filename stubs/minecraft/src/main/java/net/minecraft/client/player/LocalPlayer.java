// Part of the Minecraft stand-in (stubs/minecraft), not the game itself.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Stand-in for the player at this client: health, worn items and effects. */
public class LocalPlayer extends AbstractClientPlayer {

    private final Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);
    /**
     * Effects here never tick down or expire, so this list holds whatever callers add to it.
     */
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float health = 20.0F;

    public LocalPlayer(String nickname) {
        super(nickname);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ()));
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return worn.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        worn.put(slot, stack);
    }

    /** The armor points of everything worn. */
    public int getArmorValue() {
        // The game reads the armor attribute; here it is only the sum of the armor points on every
        // slot, hands included.
        return worn.values().stream().mapToInt(ItemStack::armor).sum();
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects;
    }
}
