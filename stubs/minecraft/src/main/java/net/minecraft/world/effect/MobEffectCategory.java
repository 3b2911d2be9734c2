package net.minecraft.world.effect;

/** Stand-in for an effect's kind. */
public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
