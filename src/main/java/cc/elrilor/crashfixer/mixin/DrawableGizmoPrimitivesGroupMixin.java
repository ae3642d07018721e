/*
 * Caps how many lines each gizmo draw group holds. When the guard is on and the group chosen by a
 * line's colour already holds the configured maximum, further lines are cancelled, and a warning
 * is logged at most once per log window.
 */
package cc.elrilor.crashfixer.mixin;

import cc.elrilor.crashfixer.Constants;
import cc.elrilor.crashfixer.config.CrashFixerConfig;

import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DrawableGizmoPrimitives.class)
public abstract class DrawableGizmoPrimitivesGroupMixin {

    @Shadow @Final private DrawableGizmoPrimitives.Group opaque;
    @Shadow @Final private DrawableGizmoPrimitives.Group translucent;

    /**
     * Static, so one log timer is shared across instances; it starts at zero.
     */
    @Unique
    private static long crashfixer$lastLogNanos;

    @Inject(method = "addLine", at = @At("HEAD"), cancellable = true)
    private void crashfixer$guardGizmoLineRendering(Vec3 start, Vec3 end, int color, float width, CallbackInfo ci) {
        if (!CrashFixerConfig.get().gizmoRenderGuard) {
            return;
        }

        final int minBudget = Math.max(1, CrashFixerConfig.get().gizmoMinLinesPerGroup);

        // The cap is raised to at least the minimum budget, which is itself at least 1; a minimum
        // of 500 with a maximum of 200 gives a cap of 500.
        final int maxLinesPerGroup = Math.max(minBudget, CrashFixerConfig.get().gizmoMaxLinesPerGroup);
        // The top byte is alpha: any value under 255 picks the translucent group, so 0x80FFFFFF
        // (alpha 128) is checked against translucent lines.
        final DrawableGizmoPrimitives.Group group = (color >>> 24) < 255 ? this.translucent : this.opaque;
        final int lineCount = group.lines().size();
        if (lineCount < maxLinesPerGroup) {
            return;
        }

        final long now = System.nanoTime();
        final long logWindowNanos = Math.max(1L, CrashFixerConfig.get().gizmoLogWindowMs) * 1_000_000L;
        if (now - crashfixer$lastLogNanos > logWindowNanos) {
            crashfixer$lastLogNanos = now;
            Constants.logger.warn(
                    "Capping oversized gizmo line batch at {} lines. This usually comes from an abusive structure preview.",
                    maxLinesPerGroup
            );
        }

        ci.cancel();
    }
}
