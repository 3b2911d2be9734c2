package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

/** Stand-in for a world's saved data: its game mode. */
public record WorldData(GameType getGameType) {
}
