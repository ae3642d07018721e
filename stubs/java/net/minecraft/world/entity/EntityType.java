// Stand-in for Minecraft's EntityType: makes the entities of one type.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, ClientLevel, T> factory;

    public EntityType(BiFunction<EntityType<T>, ClientLevel, T> factory) {
        this.factory = factory;
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /**
     * Minecraft's create also takes a spawn reason and any level.
     */
    public T create(ClientLevel level) {
        return factory.apply(this, level);
    }
}
