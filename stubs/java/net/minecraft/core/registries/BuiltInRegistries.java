// Stand-in for Minecraft's BuiltInRegistries: the particle and entity types.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

public final class BuiltInRegistries {
    public static final Registry<ParticleType> PARTICLE_TYPE = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        // Bootstrap: loading the holder classes registers their constants.
        ParticleTypes.FLAME.getType();
        EntityTypes.PLAYER.getClass();
    }

    /** The client calls this at start, as the game bootstraps its registries before anything else. */
    public static void bootStrap() {
    }
}
