// Stand-in for Minecraft's ParticleOptions: what a particle packet or a cloud asks to spawn.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType getType();
}
