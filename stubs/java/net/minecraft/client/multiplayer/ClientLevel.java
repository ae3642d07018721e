// Stand-in for Minecraft's ClientLevel: the entities the client holds, and the particles it spawns.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

public class ClientLevel {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final ParticleEngine particleEngine;

    public ClientLevel(ParticleEngine particleEngine) {
        this.particleEngine = particleEngine;
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }

    public void clearEntities() {
        entities.clear();
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public int getEntityCount() {
        return entities.size();
    }

    public void tickEntities() {
        new ArrayList<>(entities.values()).forEach(Entity::tick);
    }

    public void addParticle(ParticleOptions options, boolean force, boolean alwaysShow, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Only the options reach the engine: position, speed, force and alwaysShow are dropped
        // here, unlike the game's ClientLevel, which passes them on to place and move the
        // particle.
        particleEngine.add(new Particle(options));
    }
}
