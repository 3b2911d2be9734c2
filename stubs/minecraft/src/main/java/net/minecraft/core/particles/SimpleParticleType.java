package net.minecraft.core.particles;

/** Stand-in for a particle kind without options. */
public record SimpleParticleType(String name) implements ParticleOptions {
}
