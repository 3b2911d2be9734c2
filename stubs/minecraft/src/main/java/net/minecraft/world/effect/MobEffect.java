package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/** Stand-in for a status effect: its name and kind. */
public class MobEffect {

    private final MobEffectCategory category;
    private final Component name;

    public MobEffect(MobEffectCategory category, String name) {
        this.category = category;
        // The game's display name is translatable text; here it is the literal name given.
        this.name = Component.literal(name);
    }

    public Component getDisplayName() {
        return name;
    }

    public MobEffectCategory getCategory() {
        return category;
    }
}
