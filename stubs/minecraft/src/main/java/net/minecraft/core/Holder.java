package net.minecraft.core;

/** Stand-in for a registry holder: holds its value directly. */
public record Holder<T>(T value) {
}
