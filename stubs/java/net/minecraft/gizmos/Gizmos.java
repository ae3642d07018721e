// Stand-in for Minecraft's Gizmos: debug shapes in the world. Each one asked for is printed as it
// would be drawn.
package net.minecraft.gizmos;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    public static GizmoProperties cuboid(AABB box, GizmoStyle style, boolean coloredCornerStroke) {
        return draw("cuboid " + box + ", " + style);
    }

    public static GizmoProperties billboardText(String text, Vec3 position, TextGizmo.Style style) {
        return draw("text \"" + text + "\" at " + position + String.format(", colour %08X", style.color()));
    }

    private static GizmoProperties draw(String description) {
        System.out.println("gizmo: " + description);
        return new GizmoProperties();
    }

    /** How long and how a gizmo shows; the stand-in draws each gizmo once. */
    public static final class GizmoProperties {
        public GizmoProperties persistForMillis(int millis) {
            return this;
        }

        public GizmoProperties fadeOut() {
            return this;
        }

        public GizmoProperties setAlwaysOnTop() {
            return this;
        }
    }
}
