// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: the server removes entities.
package net.minecraft.network.protocol.game;

public record ClientboundRemoveEntitiesPacket(int[] entityIds) {
    public int[] getEntityIds() {
        return entityIds;
    }
}
