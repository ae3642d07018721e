// Stand-in for Minecraft's simple particle types, which are their own options.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleType implements ParticleOptions {
    @Override
    public ParticleType getType() {
        return this;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.PARTICLE_TYPE.getKey(this).getPath();
    }
}
