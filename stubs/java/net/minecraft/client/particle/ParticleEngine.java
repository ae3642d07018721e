// Stand-in for Minecraft's ParticleEngine. Here a particle lives for one tick: tick() draws the
// particles added since the last tick and lets them expire.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private List<Particle> lastTick = List.of();

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        lastTick = new ArrayList<>(particles);
        particles.clear();
    }

    /** The particles added since the last tick. */
    public List<Particle> particles() {
        return particles;
    }

    /** The particles that the last tick drew. */
    public List<Particle> lastTick() {
        return lastTick;
    }
}
