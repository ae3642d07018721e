// Stand-in for Minecraft's ClientboundAddEntityPacket: the server adds an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.EntityType;

/**
 * Minecraft's packet also has a UUID, rotation, velocity and data.
 */
public record ClientboundAddEntityPacket(int id, EntityType<?> type, double x, double y, double z) {
    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
