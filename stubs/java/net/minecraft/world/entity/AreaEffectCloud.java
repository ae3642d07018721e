// Stand-in for Minecraft's AreaEffectCloud: on each client tick it emits its particle.
package net.minecraft.world.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

public class AreaEffectCloud extends Entity {
    private ParticleOptions customParticle;

    public AreaEffectCloud(EntityType<?> type, ClientLevel level) {
        super(type, level);
    }

    public ParticleOptions getParticle() {
        return customParticle != null ? customParticle : ParticleTypes.ENTITY_EFFECT;
    }

    public void setCustomParticle(ParticleOptions particle) {
        this.customParticle = particle;
    }

    @Override
    public void tick() {
        clientTick();
    }

    private void clientTick() {
        // One particle at the origin per tick; Minecraft scatters particles across the cloud's
        // radius.
        level.addParticle(getParticle(), false, false, 0, 0, 0, 0, 0, 0);
    }
}
