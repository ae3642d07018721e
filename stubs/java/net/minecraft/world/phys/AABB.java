// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

/**
 * Minecraft's AABB stores six coordinates, not two points.
 */
public record AABB(Vec3 min, Vec3 max) {
    public static AABB ofSize(Vec3 center, double xSize, double ySize, double zSize) {
        return new AABB(center.add(-xSize / 2, -ySize / 2, -zSize / 2), center.add(xSize / 2, ySize / 2, zSize / 2));
    }

    @Override
    public String toString() {
        return min + " to " + max;
    }
}
