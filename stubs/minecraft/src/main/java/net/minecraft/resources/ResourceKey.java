package net.minecraft.resources;

/** Stand-in for a registry key: here only the id it names. */
public record ResourceKey<T>(Identifier identifier) {
}
