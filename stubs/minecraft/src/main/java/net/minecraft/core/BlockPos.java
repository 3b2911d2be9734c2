package net.minecraft.core;

/** Stand-in for a block position. */
public record BlockPos(int getX, int getY, int getZ) {
}
