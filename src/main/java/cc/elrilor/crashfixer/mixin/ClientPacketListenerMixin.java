/*
 * Guards client packet handling against floods of entity spawns and oversized particle bursts. At
 * the head of handleAddEntity each entity faces four checks in turn: total loaded count and score,
 * the per-type loaded cap, the global add score within a time window, and the per-type add rate. A
 * failed check cancels the add, logs at most once per log window per key and may draw a marker
 * gizmo. The tail of handleAddEntity records entities that really appeared, handleRemoveEntities
 * forgets them, and clearLevel resets the tracking. All of this state is static and shared by
 * every listener instance. Particle packets above the configured count are spawned up to the cap
 * here, and the vanilla handler is cancelled.
 */
package cc.elrilor.crashfixer.mixin;

import cc.elrilor.crashfixer.Constants;
import cc.elrilor.crashfixer.config.CrashFixerConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {
    /**
     * Times of accepted adds from System.nanoTime, oldest first; kept index-aligned with the cost
     * deque below so pruning can pop both together.
     */
    @Unique
    private static final Deque<Long> crashfixer$recentEntityAddTimes = new ArrayDeque<>();
    /**
     * Cost of each accepted add, in the same order as the timestamp deque.
     */
    @Unique
    private static final Deque<Integer> crashfixer$recentEntityAddCosts = new ArrayDeque<>();
    /**
     * Timestamps of accepted adds per type, for the per-type rate check; a type's deque is created
     * on first sight and pruned only when that type is added again.
     */
    @Unique
    private static final Map<EntityType<?>, Deque<Long>> crashfixer$recentEntityAddsByType = new HashMap<>();
    /**
     * Maps entity id to type for entities found in the level after handleAddEntity, so a removal
     * packet, which carries only ids, can decrement the right type.
     */
    @Unique
    private static final Map<Integer, EntityType<?>> crashfixer$trackedEntityTypesById = new HashMap<>();
    /**
     * Tracked loaded entities per type; an entry is removed when its count would drop to zero.
     */
    @Unique
    private static final Map<EntityType<?>, Integer> crashfixer$trackedLoadedEntityCounts = new HashMap<>();
    /**
     * Last emit time per message key, used to rate-limit both warnings and overflow markers;
     * clearLevel does not reset it.
     */
    @Unique
    private static final Map<String, Long> crashfixer$lastLogByKey = new HashMap<>();
    /**
     * Sum of the costs held in the cost deque, lowered as entries expire.
     */
    @Unique
    private static int crashfixer$recentEntityAddScore;
    /**
     * Sum of the costs of tracked loaded entities, raised at tail tracking and lowered on removal.
     */
    @Unique
    private static int crashfixer$trackedLoadedEntityScore;

    @Unique
    private static int crashfixer$maxParticlesPerPacket() {
        return Math.max(1, CrashFixerConfig.get().particleMaxPerPacket);
    }

    /**
     * Values below 64 are raised to 64, so a configured 10 still allows 64 loaded entities.
     */
    @Unique
    private static int crashfixer$maxClientEntities() {
        return Math.max(64, CrashFixerConfig.get().entityMaxLoaded);
    }

    @Unique
    private static int crashfixer$maxClientEntityScore() {
        return Math.max(64, CrashFixerConfig.get().entityMaxLoadedScore);
    }

    /**
     * This limit and the per-type limits below are floored at 1, so a zero or negative config
     * value becomes 1.
     */
    @Unique
    private static int crashfixer$maxEntityAddScorePerWindow() {
        return Math.max(1, CrashFixerConfig.get().entityMaxPerWindowScore);
    }

    @Unique
    private static int crashfixer$maxSameEntityPerWindow() {
        return Math.max(1, CrashFixerConfig.get().entityMaxSameTypePerWindow);
    }

    @Unique
    private static int crashfixer$maxSensitiveEntityPerWindow() {
        return Math.max(1, CrashFixerConfig.get().entityMaxSensitiveTypePerWindow);
    }

    @Unique
    private static int crashfixer$maxDisplayEntityPerWindow() {
        return Math.max(1, CrashFixerConfig.get().entityMaxDisplayTypePerWindow);
    }

    @Unique
    private static int crashfixer$maxSameEntityLoaded() {
        return Math.max(1, CrashFixerConfig.get().entityMaxSameTypeLoaded);
    }

    @Unique
    private static int crashfixer$maxSensitiveEntityLoaded() {
        return Math.max(1, CrashFixerConfig.get().entityMaxSensitiveTypeLoaded);
    }

    @Unique
    private static int crashfixer$maxDisplayEntityLoaded() {
        return Math.max(1, CrashFixerConfig.get().entityMaxDisplayTypeLoaded);
    }

    /**
     * Converts configured milliseconds to nanoseconds to match System.nanoTime differences; 1000
     * ms gives 1_000_000_000 ns, and anything below 1 ms counts as 1 ms.
     */
    @Unique
    private static long crashfixer$entityWindowNanos() {
        return Math.max(1L, CrashFixerConfig.get().entityWindowMs) * 1_000_000L;
    }

    @Unique
    private static long crashfixer$logWindowNanos() {
        return Math.max(1L, CrashFixerConfig.get().entityLogWindowMs) * 1_000_000L;
    }

    /**
     * Pops expired timestamps from the front, which works only because entries are appended in
     * increasing time order; an entry exactly one window old is kept.
     */
    @Unique
    private static void crashfixer$prune(Deque<Long> queue, long now) {
        final long windowNanos = crashfixer$entityWindowNanos();

        while (!queue.isEmpty() && now - queue.peekFirst() > windowNanos) {
            queue.removeFirst();
        }
    }

    /**
     * Same pruning for the global deques, subtracting each expired add's cost: if adds costing 4
     * and 6 give a score of 10 and the 4 expires, the score becomes 6.
     */
    @Unique
    private static void crashfixer$pruneRecentEntityAddScores(long now) {
        final long windowNanos = crashfixer$entityWindowNanos();

        while (!crashfixer$recentEntityAddTimes.isEmpty() && now - crashfixer$recentEntityAddTimes.peekFirst() > windowNanos) {
            crashfixer$recentEntityAddTimes.removeFirst();
            crashfixer$recentEntityAddScore -= crashfixer$recentEntityAddCosts.removeFirst();
        }

        if (crashfixer$recentEntityAddScore < 0) {
            crashfixer$recentEntityAddScore = 0;
        }
    }

    /**
     * These types share the sensitive cost, the sensitive per-window limit and the sensitive
     * loaded cap.
     */
    @Unique
    private static boolean crashfixer$isSensitiveEntity(EntityType<?> entityType) {
        return entityType == EntityTypes.ARROW
                || entityType == EntityTypes.SPECTRAL_ARROW
                || entityType == EntityTypes.TRIDENT
                || entityType == EntityTypes.SNOWBALL
                || entityType == EntityTypes.EGG
                || entityType == EntityTypes.SPLASH_POTION
                || entityType == EntityTypes.LINGERING_POTION
                || entityType == EntityTypes.FIREWORK_ROCKET
                || entityType == EntityTypes.EXPERIENCE_ORB
                || entityType == EntityTypes.FALLING_BLOCK
                || entityType == EntityTypes.ITEM;
    }

    /**
     * Cost and limit lookups test the display list first, so a type in both lists would be treated
     * as display; the two lists shown here have no type in common.
     */
    @Unique
    private static boolean crashfixer$isDisplayEntity(EntityType<?> entityType) {
        return entityType == EntityTypes.ITEM_FRAME
                || entityType == EntityTypes.GLOW_ITEM_FRAME
                || entityType == EntityTypes.PAINTING
                || entityType == EntityTypes.ARMOR_STAND
                || entityType == EntityTypes.TEXT_DISPLAY
                || entityType == EntityTypes.ITEM_DISPLAY
                || entityType == EntityTypes.BLOCK_DISPLAY
                || entityType == EntityTypes.INTERACTION;
    }

    /**
     * Each cost is re-read from config on every call and floored at 1; the same cost feeds both
     * the windowed add score and the loaded score.
     */
    @Unique
    private static int crashfixer$getEntityCost(EntityType<?> entityType) {
        final int displayCost = Math.max(1, CrashFixerConfig.get().entityCostDisplay);
        final int sensitiveCost = Math.max(1, CrashFixerConfig.get().entityCostSensitive);
        final int defaultCost = Math.max(1, CrashFixerConfig.get().entityCostDefault);

        if (crashfixer$isDisplayEntity(entityType)) {
            return displayCost;
        }

        if (crashfixer$isSensitiveEntity(entityType)) {
            return sensitiveCost;
        }

        return defaultCost;
    }

    @Unique
    private static int crashfixer$getMaxPerWindowForType(EntityType<?> entityType) {
        if (crashfixer$isDisplayEntity(entityType)) {
            return crashfixer$maxDisplayEntityPerWindow();
        }

        if (crashfixer$isSensitiveEntity(entityType)) {
            return crashfixer$maxSensitiveEntityPerWindow();
        }

        return crashfixer$maxSameEntityPerWindow();
    }

    @Unique
    private static int crashfixer$getMaxLoadedForType(EntityType<?> entityType) {
        if (crashfixer$isDisplayEntity(entityType)) {
            return crashfixer$maxDisplayEntityLoaded();
        }

        if (crashfixer$isSensitiveEntity(entityType)) {
            return crashfixer$maxSensitiveEntityLoaded();
        }

        return crashfixer$maxSameEntityLoaded();
    }

    /**
     * Returns true and stores now only when the key has not emitted within the log window. With a
     * 5000 ms window, a call 3 s after an emit returns false and keeps the old time, so the window
     * counts from the last emit, not the last attempt.
     */
    @Unique
    private static boolean crashfixer$shouldLog(String key, long now) {
        final Long previous = crashfixer$lastLogByKey.get(key);
        if (previous != null && now - previous <= crashfixer$logWindowNanos()) {
            return false;
        }

        crashfixer$lastLogByKey.put(key, now);
        return true;
    }

    /**
     * Draws a box and an "overflow" label at the packet's spawn position for 1.5 s. The marker key
     * includes the floored coordinates, so repeats for the same type, reason and block share one
     * rate limit, while other blocks each get their own marker; x=10.2 and x=10.7 both floor to
     * 10.
     */
    @Unique
    private static void crashfixer$emitOverflowMarker(ClientboundAddEntityPacket packet, Identifier entityId, long now, String reason) {
        if (!CrashFixerConfig.get().entityOverflowHighlight) {
            return;
        }

        final String markerKey = "marker:" + entityId + ":" + reason + ":" + (int) Math.floor(packet.getX()) + ":" + (int) Math.floor(packet.getY()) + ":" + (int) Math.floor(packet.getZ());
        if (!crashfixer$shouldLog(markerKey, now)) {
            return;
        }

        final Vec3 position = new Vec3(packet.getX(), packet.getY(), packet.getZ());
        final int color = 0xFFFFAA00;
        Gizmos.cuboid(AABB.ofSize(position, 0.35D, 0.35D, 0.35D), GizmoStyle.strokeAndFill(color, 1.5F, 0x33FFAA00), true)
                .persistForMillis(1_500)
                .fadeOut()
                .setAlwaysOnTop();
        Gizmos.billboardText(
                        entityId.getPath() + " overflow",
                        position.add(0.0D, 0.6D, 0.0D),
                        TextGizmo.Style.forColorAndCentered(color).withScale(0.01F)
                )
                .persistForMillis(1_500)
                .fadeOut()
                .setAlwaysOnTop();
    }

    /**
     * Called only from the tail hook, and only when an id is tracked for the first time, so each
     * loaded entity adds its cost once.
     */
    @Unique
    private static void crashfixer$incrementTrackedCount(EntityType<?> entityType) {
        crashfixer$trackedLoadedEntityCounts.merge(entityType, 1, Integer::sum);
        crashfixer$trackedLoadedEntityScore += crashfixer$getEntityCost(entityType);
    }

    /**
     * An untracked type returns without touching the score; otherwise the score is clamped at zero
     * after subtracting.
     */
    @Unique
    private static void crashfixer$decrementTrackedCount(EntityType<?> entityType) {
        final Integer current = crashfixer$trackedLoadedEntityCounts.get(entityType);
        if (current == null) {
            return;
        }

        if (current <= 1) {
            crashfixer$trackedLoadedEntityCounts.remove(entityType);
        } else {
            crashfixer$trackedLoadedEntityCounts.put(entityType, current - 1);
        }

        crashfixer$trackedLoadedEntityScore -= crashfixer$getEntityCost(entityType);
        if (crashfixer$trackedLoadedEntityScore < 0) {
            crashfixer$trackedLoadedEntityScore = 0;
        }
    }

    /**
     * Resets all count and rate state at the head of clearLevel, so counts from the old level
     * cannot block adds in the next; log timestamps survive.
     */
    @Inject(method = "clearLevel", at = @At("HEAD"))
    private void crashfixer$clearTrackedEntities(CallbackInfo ci) {
        crashfixer$trackedEntityTypesById.clear();
        crashfixer$trackedLoadedEntityCounts.clear();
        crashfixer$recentEntityAddTimes.clear();
        crashfixer$recentEntityAddCosts.clear();
        crashfixer$recentEntityAddsByType.clear();
        crashfixer$recentEntityAddScore = 0;
        crashfixer$trackedLoadedEntityScore = 0;
    }

    /**
     * Removing the id from the map means a repeated removal packet decrements only once, and ids
     * never tracked (players, dropped adds) are skipped.
     */
    @Inject(method = "handleRemoveEntities", at = @At("HEAD"))
    private void crashfixer$forgetRemovedEntities(ClientboundRemoveEntitiesPacket packet, CallbackInfo ci) {
        for (int entityId : packet.getEntityIds()) {
            final EntityType<?> entityType = crashfixer$trackedEntityTypesById.remove(entityId);
            if (entityType == null) {
                continue;
            }

            crashfixer$decrementTrackedCount(entityType);
        }
    }

    /**
     * Players, and packets that arrive before a level exists, bypass every check. Rate state is
     * written only after all checks pass, so a dropped add never uses up window budget.
     */
    @Inject(method = "handleAddEntity", at = @At("HEAD"), cancellable = true)
    private void crashfixer$throttleEntityAdds(ClientboundAddEntityPacket packet, CallbackInfo ci) {
        if (!CrashFixerConfig.get().entitySpamProtection) {
            return;
        }

        final EntityType<?> entityType = packet.getType();
        if (entityType == EntityTypes.PLAYER || this.level == null) {
            return;
        }

        // nanoTime is monotonic, so the window arithmetic is unaffected by wall-clock changes.
        final long now = System.nanoTime();
        final Identifier entityId = EntityType.getKey(entityType);
        final int cost = crashfixer$getEntityCost(entityType);
        // Counts only entities confirmed by the tail hook, not ones still being added.
        final int currentTypeCount = crashfixer$trackedLoadedEntityCounts.getOrDefault(entityType, 0);
        final int maxSameTypeLoaded = crashfixer$getMaxLoadedForType(entityType);
        final int maxClientEntities = crashfixer$maxClientEntities();
        final int maxClientEntityScore = crashfixer$maxClientEntityScore();
        final int maxAddsPerWindowScore = crashfixer$maxEntityAddScorePerWindow();
        final long windowNanos = crashfixer$entityWindowNanos();

        // The count side uses the level's real entity count, which includes players and untracked
        // entities, while the score side uses only tracked costs. With a score cap of 1000, a
        // current score of 998 and a cost of 3, the next score is 1001 and the add is dropped.
        if (this.level.getEntityCount() >= maxClientEntities || crashfixer$trackedLoadedEntityScore + cost > maxClientEntityScore) {
            if (crashfixer$shouldLog("total:" + entityId, now)) {
                Constants.logger.warn(
                        "Dropping entity {} because loaded entity budget was reached (count={}, score={}, next={})",
                        entityId,
                        this.level.getEntityCount(),
                        crashfixer$trackedLoadedEntityScore,
                        crashfixer$trackedLoadedEntityScore + cost
                );
            }
            crashfixer$emitOverflowMarker(packet, entityId, now, "total");
            ci.cancel();
            return;
        }

        if (currentTypeCount >= maxSameTypeLoaded) {
            if (crashfixer$shouldLog("loaded:" + entityId, now)) {
                Constants.logger.warn("Dropping entity {} because loaded same-type cap ({}) was reached", entityId, maxSameTypeLoaded);
            }
            crashfixer$emitOverflowMarker(packet, entityId, now, "loaded");
            ci.cancel();
            return;
        }

        // Expired adds are pruned first so they no longer count against the window.
        crashfixer$pruneRecentEntityAddScores(now);
        // The test is strictly greater: with a budget of 100 and a score of 98, a cost-2 add
        // reaches 100 and passes, but a cost-5 add is dropped.
        if (crashfixer$recentEntityAddScore + cost > maxAddsPerWindowScore) {
            if (crashfixer$shouldLog("rate:global", now)) {
                Constants.logger.warn(
                        "Dropping entity {} because add-score exceeded {} within {} ns (current={}, next={})",
                        entityId,
                        maxAddsPerWindowScore,
                        windowNanos,
                        crashfixer$recentEntityAddScore,
                        crashfixer$recentEntityAddScore + cost
                );
            }
            crashfixer$emitOverflowMarker(packet, entityId, now, "rate-global");
            ci.cancel();
            return;
        }

        // The per-type check counts adds, not costs; using >= allows at most maxSameTypePerWindow
        // adds of one type per window.
        final Deque<Long> typeAdds = crashfixer$recentEntityAddsByType.computeIfAbsent(entityType, unused -> new ArrayDeque<>());
        crashfixer$prune(typeAdds, now);

        final int maxSameTypePerWindow = crashfixer$getMaxPerWindowForType(entityType);
        if (typeAdds.size() >= maxSameTypePerWindow) {
            if (crashfixer$shouldLog("rate:" + entityId, now)) {
                Constants.logger.warn("Dropping entity {} because same-type add rate exceeded {} within {} ns", entityId, maxSameTypePerWindow, windowNanos);
            }
            crashfixer$emitOverflowMarker(packet, entityId, now, "rate-type");
            ci.cancel();
            return;
        }

        // Both global deques are appended together to keep them aligned; loaded tracking waits for
        // the tail hook, after vanilla has created the entity.
        crashfixer$recentEntityAddTimes.addLast(now);
        crashfixer$recentEntityAddCosts.addLast(cost);
        crashfixer$recentEntityAddScore += cost;
        typeAdds.addLast(now);
    }

    /**
     * An add cancelled at the head returns before this point. Otherwise tracking happens only if
     * the id now resolves in the level, and putIfAbsent makes a repeated add packet for the same
     * id count once.
     */
    @Inject(method = "handleAddEntity", at = @At("TAIL"))
    private void crashfixer$trackAddedEntity(ClientboundAddEntityPacket packet, CallbackInfo ci) {
        final EntityType<?> entityType = packet.getType();
        if (entityType == EntityTypes.PLAYER || this.level == null) {
            return;
        }

        if (this.level.getEntity(packet.getId()) == null) {
            return;
        }

        final EntityType<?> previous = crashfixer$trackedEntityTypesById.putIfAbsent(packet.getId(), entityType);
        if (previous == null) {
            crashfixer$incrementTrackedCount(entityType);
        }
    }

    @Shadow
    @Final
    private RandomSource random;

    /**
     * Null before a level is joined, which is why each hook checks it.
     */
    @Shadow
    private ClientLevel level;

    // Intercepts particle packets sent from the server to the client
    @Inject(method = "handleParticleEvent", at = @At("HEAD"), cancellable = true)
    private void crashfixer$clampParticlePacket(ClientboundLevelParticlesPacket packet, CallbackInfo ci) {
        if (!CrashFixerConfig.get().particlePacketClamp) return;

        final int maxCount = crashfixer$maxParticlesPerPacket();
        final int count = packet.getCount();

        // Packets at or under the cap, or that arrive with no level, go to the vanilla handler
        // unchanged; a count of 5000 with a cap of 1000 spawns 1000 particles here.
        if (count > maxCount && this.level != null) {
            final Identifier particleId = BuiltInRegistries.PARTICLE_TYPE.getKey(packet.getParticle().getType());
            Constants.logger.warn("Clamping particle packet {} from {} to {}", particleId, count, maxCount);

            // Spawn at most maxCount particles with the packet's spread and speed,
            // stopping at the first particle that fails to spawn.
            for (int i = 0; i < maxCount; i++) {
                // Each axis draws its own Gaussian scaled by that axis's spread, so a zero spread
                // puts every particle at the packet position.
                double xOffset = this.random.nextGaussian() * packet.getXDist();
                double yOffset = this.random.nextGaussian() * packet.getYDist();
                double zOffset = this.random.nextGaussian() * packet.getZDist();
                double velocityX = this.random.nextGaussian() * packet.getMaxSpeed();
                double velocityY = this.random.nextGaussian() * packet.getMaxSpeed();
                double velocityZ = this.random.nextGaussian() * packet.getMaxSpeed();

                try {
                    this.level.addParticle(
                            packet.getParticle(),
                            packet.isOverrideLimiter(),
                            packet.alwaysShow(),
                            packet.getX() + xOffset,
                            packet.getY() + yOffset,
                            packet.getZ() + zOffset,
                            velocityX,
                            velocityY,
                            velocityZ
                    );
                } catch (Throwable throwable) {
                    Constants.logger.warn("Could not spawn clamped particle effect {}", packet.getParticle(), throwable);
                    break;
                }
            }

            // Cancel the vanilla handler so the oversized count is never spawned
            ci.cancel();
        }

    }
}
