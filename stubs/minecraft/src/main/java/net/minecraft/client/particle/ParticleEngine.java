package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/** Stand-in for the particle engine: it only counts the particles spawned. */
public class ParticleEngine {

    private int spawned;

    public void createParticle(ParticleOptions particle, double x, double y, double z,
            double dx, double dy, double dz) {
        spawned++;
    }

    public int spawned() {
        return spawned;
    }
}
