package cc.elrilor.crashfixer.mixin;

import cc.elrilor.crashfixer.Constants;
import cc.elrilor.crashfixer.config.CrashFixerConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundManager.class)
public class SoundManagerMixin {
    /**
     * Play times per sound id, oldest first. recentSoundTimes holds the times of every recorded
     * play, whatever its id.
     */
    @Unique
    private final Map<Identifier, Deque<Long>> crashfixer$recentSoundsById = new HashMap<>();
    @Unique
    private final Deque<Long> crashfixer$recentSoundTimes = new ArrayDeque<>();
    @Unique
    private final Map<String, Long> crashfixer$lastLogByKind = new HashMap<>();
    @Unique
    private int crashfixer$soundsThisTick;
    @Unique
    private int crashfixer$blockSoundsThisTick;

    @Unique
    private static long crashfixer$windowNanos() {
        return Math.max(1L, CrashFixerConfig.get().soundWindowMs) * 1_000_000L;
    }

    @Unique
    private static void crashfixer$prune(Deque<Long> queue, long now) {
        // Times are appended in arrival order, so pruning stops at the first one inside the window.
        final long windowNanos = crashfixer$windowNanos();
        while (!queue.isEmpty() && now - queue.peekFirst() > windowNanos) {
            queue.removeFirst();
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void crashfixer$resetTickCounters(CallbackInfo ci) {
        // Both per-tick budgets start again with each tick.
        crashfixer$soundsThisTick = 0;
        crashfixer$blockSoundsThisTick = 0;
    }

    /**
     * Checks run in this order: sounds this tick, block sounds this tick, sounds in the window, then
     * plays of the same id in the window. A cancelled play is not heard, and only a play that passes
     * every check is recorded, so dropped plays never count toward a limit.
     */
    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void crashfixer$throttleSounds(SoundInstance sound, CallbackInfo ci) {
        if (!CrashFixerConfig.get().soundSpamFix) {
            return;
        }

        final long now = System.nanoTime();
        final Identifier soundId = sound.getLocation();
        final boolean blockSound = sound.getSource() == SoundSource.BLOCKS;
        final int maxPerTick = Math.max(1, CrashFixerConfig.get().soundMaxPerTick);
        final int maxBlocksPerTick = Math.max(1, CrashFixerConfig.get().soundMaxBlocksPerTick);
        final int maxPerWindow = Math.max(1, CrashFixerConfig.get().soundMaxPerWindow);
        final int maxSamePerWindow = Math.max(1, CrashFixerConfig.get().soundMaxSamePerWindow);

        if (crashfixer$soundsThisTick >= maxPerTick) {
            crashfixer$drop("tick", now, ci, "Dropping sound {} because {} sounds were played this tick", soundId, maxPerTick);
            return;
        }
        if (blockSound && crashfixer$blockSoundsThisTick >= maxBlocksPerTick) {
            crashfixer$drop("blocks", now, ci, "Dropping block sound {} because {} block sounds were played this tick", soundId, maxBlocksPerTick);
            return;
        }

        crashfixer$prune(crashfixer$recentSoundTimes, now);
        if (crashfixer$recentSoundTimes.size() >= maxPerWindow) {
            crashfixer$drop("window", now, ci, "Dropping sound {} because {} sounds were played within the window", soundId, maxPerWindow);
            return;
        }

        final Deque<Long> sameSound = crashfixer$recentSoundsById.get(soundId);
        if (sameSound != null) {
            crashfixer$prune(sameSound, now);
            if (sameSound.size() >= maxSamePerWindow) {
                crashfixer$drop("same", now, ci, "Dropping sound {} because it was played {} times within the window", soundId, maxSamePerWindow);
                return;
            }
        }

        crashfixer$soundsThisTick++;
        if (blockSound) {
            crashfixer$blockSoundsThisTick++;
        }
        crashfixer$recentSoundTimes.addLast(now);
        crashfixer$recentSoundsById.computeIfAbsent(soundId, unused -> new ArrayDeque<>()).addLast(now);
        crashfixer$cleanUp(now);
    }

    /**
     * Cancels the play, and logs at most once per window for each kind of drop.
     */
    @Unique
    private void crashfixer$drop(String kind, long now, CallbackInfo ci, String message, Identifier soundId, int limit) {
        final Long previous = crashfixer$lastLogByKind.get(kind);
        if (previous == null || now - previous > crashfixer$windowNanos()) {
            crashfixer$lastLogByKind.put(kind, now);
            Constants.logger.warn(message, soundId, limit);
        }
        ci.cancel();
    }

    /**
     * Once the map holds more ids than the threshold, the ids whose times have all left the window
     * are removed. The threshold is held to the screen's lower bound of 128.
     */
    @Unique
    private void crashfixer$cleanUp(long now) {
        if (crashfixer$recentSoundsById.size() <= Math.max(128, CrashFixerConfig.get().soundCleanupThreshold)) {
            return;
        }
        crashfixer$recentSoundsById.values().removeIf(times -> {
            crashfixer$prune(times, now);
            return times.isEmpty();
        });
    }
}
