// Stand-in for Minecraft's EntityTypes: the types the mod names, and a few common ones.
package net.minecraft.world.entity;

import static net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE;

public final class EntityTypes {
    public static final EntityType<Entity> PLAYER = plain("player");
    public static final EntityType<Entity> ZOMBIE = plain("zombie");
    public static final EntityType<Entity> SKELETON = plain("skeleton");
    public static final EntityType<Entity> CREEPER = plain("creeper");
    public static final EntityType<Entity> PIG = plain("pig");
    public static final EntityType<Entity> ARROW = plain("arrow");
    public static final EntityType<Entity> SPECTRAL_ARROW = plain("spectral_arrow");
    public static final EntityType<Entity> TRIDENT = plain("trident");
    public static final EntityType<Entity> SNOWBALL = plain("snowball");
    public static final EntityType<Entity> EGG = plain("egg");
    public static final EntityType<Entity> SPLASH_POTION = plain("splash_potion");
    public static final EntityType<Entity> LINGERING_POTION = plain("lingering_potion");
    public static final EntityType<Entity> FIREWORK_ROCKET = plain("firework_rocket");
    public static final EntityType<Entity> EXPERIENCE_ORB = plain("experience_orb");
    public static final EntityType<Entity> FALLING_BLOCK = plain("falling_block");
    public static final EntityType<Entity> ITEM = plain("item");
    public static final EntityType<Entity> ITEM_FRAME = plain("item_frame");
    public static final EntityType<Entity> GLOW_ITEM_FRAME = plain("glow_item_frame");
    public static final EntityType<Entity> PAINTING = plain("painting");
    public static final EntityType<Entity> ARMOR_STAND = plain("armor_stand");
    public static final EntityType<Entity> ITEM_DISPLAY = plain("item_display");
    public static final EntityType<Entity> BLOCK_DISPLAY = plain("block_display");
    public static final EntityType<Entity> INTERACTION = plain("interaction");
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = ENTITY_TYPE.register("text_display", new EntityType<>(Display.TextDisplay::new));
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = ENTITY_TYPE.register("area_effect_cloud", new EntityType<>(AreaEffectCloud::new));

    /**
     * Every type made here builds a bare Entity, so zombies or arrows lack their Minecraft
     * classes' behaviour; only text displays and area effect clouds get subclasses.
     */
    private static EntityType<Entity> plain(String name) {
        return ENTITY_TYPE.register(name, new EntityType<>(Entity::new));
    }
}
