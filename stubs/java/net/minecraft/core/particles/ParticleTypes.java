// Stand-in for Minecraft's ParticleTypes: a few of the game's particle types.
package net.minecraft.core.particles;

import static net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE;

public final class ParticleTypes {
    public static final ParticleType ELDER_GUARDIAN = PARTICLE_TYPE.register("elder_guardian", new ParticleType());
    public static final ParticleType ELECTRIC_SPARK = PARTICLE_TYPE.register("electric_spark", new ParticleType());
    /**
     * Here entity_effect is a simple type that is its own options, unlike the game, where it takes
     * colour options.
     */
    public static final ParticleType ENTITY_EFFECT = PARTICLE_TYPE.register("entity_effect", new ParticleType());
    public static final ParticleType FLAME = PARTICLE_TYPE.register("flame", new ParticleType());
    public static final ParticleType SMOKE = PARTICLE_TYPE.register("smoke", new ParticleType());
    public static final ParticleType HEART = PARTICLE_TYPE.register("heart", new ParticleType());
    public static final ParticleType EXPLOSION = PARTICLE_TYPE.register("explosion", new ParticleType());
}
