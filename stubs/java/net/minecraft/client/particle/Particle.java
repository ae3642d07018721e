// Stand-in for Minecraft's Particle: one spawned particle of a kind.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public record Particle(ParticleOptions options) {
}
