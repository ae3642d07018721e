// Stand-in for Minecraft's GizmoStyle: stroke and fill colours of a shape.
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {
    public static GizmoStyle strokeAndFill(int stroke, float strokeWidth, int fill) {
        return new GizmoStyle(stroke, strokeWidth, fill);
    }

    @Override
    public String toString() {
        return String.format("stroke %08X, fill %08X", stroke, fill);
    }
}
