package net.minecraft.core.particles;

/** Stand-in for a particle kind that can be spawned. */
public interface ParticleOptions {

    String name();
}
