package net.minecraft.client;

/** Stand-in for the frame's tick progress; the stand-in renders once a tick. */
public record DeltaTracker(float partialTick) {
}
