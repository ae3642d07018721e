// Stand-in for Minecraft's DrawableGizmoPrimitives: a frame's gizmo lines, in an opaque and a
// translucent group chosen by the alpha of each line's colour.
package net.minecraft.client.renderer.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class DrawableGizmoPrimitives {
    private final Group opaque = new Group(new ArrayList<>());
    private final Group translucent = new Group(new ArrayList<>());

    public void addLine(Vec3 start, Vec3 end, int color, float width) {
        ((color >>> 24) < 255 ? translucent : opaque).lines().add(new Line(start, end, color, width));
    }

    public int opaqueLines() {
        return opaque.lines().size();
    }

    public int translucentLines() {
        return translucent.lines().size();
    }

    public record Group(List<Line> lines) {
    }

    public record Line(Vec3 start, Vec3 end, int color, float width) {
    }
}
