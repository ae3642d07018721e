// Stand-in for Minecraft's ClientboundLevelParticlesPacket: count particles around a point.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, int count) {
    public ParticleOptions getParticle() {
        return particle;
    }

    public int getCount() {
        return count;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The spread on each axis and the speed are fixed in this stand-in. */
    public float getXDist() {
        return 0.5F;
    }

    public float getYDist() {
        return 0.5F;
    }

    public float getZDist() {
        return 0.5F;
    }

    public float getMaxSpeed() {
        return 0.1F;
    }

    public boolean isOverrideLimiter() {
        return false;
    }

    public boolean alwaysShow() {
        return false;
    }
}
