package net.minecraft.world.entity;

/** Stand-in for the equipment slots. */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
