// Stand-in for Minecraft's Entity: an id, a type, a place, a custom name and a client tick.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class Entity {
    private final EntityType<?> type;
    protected final ClientLevel level;
    private final UUID uuid = UUID.randomUUID();
    private int id;
    private double x;
    private double y;
    private double z;
    private Component customName;

    public Entity(EntityType<?> type, ClientLevel level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    /** The custom name, or else the type's name. */
    public Component getName() {
        return customName != null ? customName : Component.literal(EntityType.getKey(type).getPath());
    }

    public void tick() {
    }
}
