package net.minecraft.world.level.storage;

/** Stand-in for a path inside a world's folder; ROOT is "." as in the game. */
public record LevelResource(String id) {

    public static final LevelResource ROOT = new LevelResource(".");
}
