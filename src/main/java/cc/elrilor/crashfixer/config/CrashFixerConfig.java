/*
 * Holds every tunable switch and limit of the mod as serialized fields, saved to crashfixer.json5
 * in the Fabric config directory through a YACL config handler. The handler is built lazily, only
 * once, under a class lock. get() also loads the file once before it returns the handler's live
 * instance. If the handler can't be built, get() returns a shared default instance, and defaults()
 * and save() fall back as well. Thread-local flags make a call that comes back in on the same
 * thread, during creation or loading, get null or an unloaded instance instead of recursing or
 * deadlocking.
 */
package cc.elrilor.crashfixer.config;

import cc.elrilor.crashfixer.Constants;

import com.google.gson.GsonBuilder;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;

public final class CrashFixerConfig {
    /**
     * The one instance get() returns when there is no handler. Its fields are public and can be
     * changed, so a change made on it is seen by every caller that gets it.
     */
    private static final CrashFixerConfig FALLBACK = new CrashFixerConfig();
    /**
     * Set only while this thread is building the handler, so that a nested handler() call returns
     * null.
     */
    private static final ThreadLocal<Boolean> CREATING_HANDLER = ThreadLocal.withInitial(() -> false);
    /**
     * Set only while this thread runs handler.load(), so that a nested get() skips loading and
     * returns the instance as it stands.
     */
    private static final ThreadLocal<Boolean> LOADING_CONFIG = ThreadLocal.withInitial(() -> false);
    /**
     * Ensures at most one handler-related error is logged. Both creation and load failures use
     * this flag, so only one of the two messages can ever appear.
     */
    private static final AtomicBoolean LOGGED_HANDLER_FAILURE = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_SAVE_FAILURE = new AtomicBoolean(false);
    /**
     * Volatile so that the unlocked read in handler() sees a handler that was fully published by
     * another thread.
     */
    private static volatile ConfigClassHandler<CrashFixerConfig> HANDLER;

    @SerialEntry
    public boolean elderGuardianParticleFix = true;

    @SerialEntry
    public boolean particleSpawnThrottle = true;

    @SerialEntry
    public boolean particlePacketClamp = true;

    /**
     * Each default can be overridden by a JVM system property. Integer.getInteger falls back to
     * the literal when the property is missing or not a valid integer.
     */
    @SerialEntry
    public int particleMaxPerTick = Integer.getInteger("crashfixer.maxParticlesPerTick", 500);

    @SerialEntry
    public int particleMaxPerPacket = Integer.getInteger("crashfixer.maxParticlesPerPacket", 128);

    @SerialEntry
    public boolean soundSpamFix = true;

    @SerialEntry
    public int soundCleanupThreshold = Integer.getInteger("crashfixer.sound.cleanupThreshold", 4096);

    /**
     * The millisecond default may also come from an older property given in nanoseconds. For
     * example, 20_000_000 ns / 1_000_000 = 20 ms.
     */
    @SerialEntry
    public int soundWindowMs = Integer.getInteger(
            "crashfixer.sound.windowMs",
            (int) (Long.getLong("crashfixer.sound.windowNanos", 20_000_000L) / 1_000_000L));

    @SerialEntry
    public int soundMaxPerWindow = Integer.getInteger("crashfixer.sound.maxPerWindow", 24);

    @SerialEntry
    public int soundMaxSamePerWindow = Integer.getInteger("crashfixer.sound.maxSamePerWindow", 6);

    @SerialEntry
    public int soundMaxPerTick = Integer.getInteger("crashfixer.sound.maxPerTick", 256);

    @SerialEntry
    public int soundMaxBlocksPerTick = Integer.getInteger("crashfixer.sound.blocks.maxPerTick", 24);

    @SerialEntry
    public boolean translationRecursionFix = true;

    @SerialEntry
    public boolean translationPayloadGuard = true;

    @SerialEntry
    public int translationMaxRecursionDepth = Integer.getInteger("crashfixer.translation.maxRecursionDepth", 2);

    @SerialEntry
    public int translationLogResetCalls = Integer.getInteger("crashfixer.translation.logResetCalls", 20);

    @SerialEntry
    public int translationMaxTemplateChars = Integer.getInteger("crashfixer.translation.maxTemplateChars", 1024);

    @SerialEntry
    public int translationMaxPlaceholders = Integer.getInteger("crashfixer.translation.maxPlaceholders", 128);

    @SerialEntry
    public int translationMaxArgs = Integer.getInteger("crashfixer.translation.maxArgs", 32);

    @SerialEntry
    public int translationMaxArgChars = Integer.getInteger("crashfixer.translation.maxArgChars", 512);

    @SerialEntry
    public int translationMaxExpandedChars = Integer.getInteger("crashfixer.translation.maxExpandedChars", 4096);

    @SerialEntry
    public boolean entitySpamProtection = true;

    @SerialEntry
    public int entityMaxLoaded = Integer.getInteger("crashfixer.entity.maxLoaded", 4096);

    @SerialEntry
    public int entityMaxLoadedScore = Integer.getInteger("crashfixer.entity.maxLoadedScore", 2048);

    @SerialEntry
    public int entityMaxPerWindowScore = Integer.getInteger("crashfixer.entity.maxPerWindowScore", 384);

    @SerialEntry
    public int entityMaxSameTypePerWindow = Integer.getInteger("crashfixer.entity.maxSameTypePerWindow", 24);

    @SerialEntry
    public int entityMaxSensitiveTypePerWindow = Integer.getInteger("crashfixer.entity.maxSensitiveTypePerWindow", 6);

    @SerialEntry
    public int entityMaxDisplayTypePerWindow = Integer.getInteger("crashfixer.entity.maxDisplayTypePerWindow", 256);

    @SerialEntry
    public int entityMaxSameTypeLoaded = Integer.getInteger("crashfixer.entity.maxSameTypeLoaded", 384);

    @SerialEntry
    public int entityMaxSensitiveTypeLoaded = Integer.getInteger("crashfixer.entity.maxSensitiveTypeLoaded", 48);

    @SerialEntry
    public int entityMaxDisplayTypeLoaded = Integer.getInteger("crashfixer.entity.maxDisplayTypeLoaded", 2048);

    @SerialEntry
    public int entityCostDefault = Integer.getInteger("crashfixer.entity.costDefault", 3);

    @SerialEntry
    public int entityCostSensitive = Integer.getInteger("crashfixer.entity.costSensitive", 8);

    @SerialEntry
    public int entityCostDisplay = Integer.getInteger("crashfixer.entity.costDisplay", 1);

    /**
     * Uses the same nanosecond-to-millisecond fallback: 50_000_000 ns gives 50 ms.
     */
    @SerialEntry
    public int entityWindowMs = Integer.getInteger(
            "crashfixer.entity.windowMs",
            (int) (Long.getLong("crashfixer.entity.windowNanos", 50_000_000L) / 1_000_000L));

    /**
     * The log window defaults to 250_000_000 ns / 1_000_000 = 250 ms.
     */
    @SerialEntry
    public int entityLogWindowMs = Integer.getInteger(
            "crashfixer.entity.logWindowMs",
            (int) (Long.getLong("crashfixer.entity.logWindowNanos", 250_000_000L) / 1_000_000L));

    @SerialEntry
    public boolean entityOverflowHighlight = false;

    @SerialEntry
    public boolean gizmoRenderGuard = true;

    @SerialEntry
    public int gizmoMaxLinesPerGroup = Integer.getInteger("crashfixer.gizmo.maxLinesPerGroup", 200_000);

    @SerialEntry
    public int gizmoMinLinesPerGroup = Integer.getInteger("crashfixer.gizmo.minLinesPerGroup", 10_000);

    /**
     * The log window defaults to 1_000_000_000 ns / 1_000_000 = 1000 ms.
     */
    @SerialEntry
    public int gizmoLogWindowMs = Integer.getInteger(
            "crashfixer.gizmo.logWindowMs",
            (int) (Long.getLong("crashfixer.gizmo.logWindowNanos", 1_000_000_000L) / 1_000_000L));

    @SerialEntry
    public boolean entityNameSanitizer = true;

    @SerialEntry
    public int nameMaxChars = Integer.getInteger("crashfixer.name.maxChars", 96);

    @SerialEntry
    public int nameMaxNodes = Integer.getInteger("crashfixer.name.maxNodes", 24);

    @SerialEntry
    public int nameMaxDepth = Integer.getInteger("crashfixer.name.maxDepth", 6);

    @SerialEntry
    public int nameMaxStyleScore = Integer.getInteger("crashfixer.name.maxStyleScore", 12);

    @SerialEntry
    public int nameMaxObfuscatedChars = Integer.getInteger("crashfixer.name.maxObfuscatedChars", 24);

    @SerialEntry
    public int nameMaxComplexNodes = Integer.getInteger("crashfixer.name.maxComplexNodes", 8);

    @SerialEntry
    public boolean textDisplaySanitizer = true;

    @SerialEntry
    public int textDisplayMaxChars = Integer.getInteger("crashfixer.textDisplay.maxChars", 2048);

    @SerialEntry
    public int textDisplayMaxNodes = Integer.getInteger("crashfixer.textDisplay.maxNodes", 384);

    @SerialEntry
    public int textDisplayMaxDepth = Integer.getInteger("crashfixer.textDisplay.maxDepth", 12);

    @SerialEntry
    public int textDisplayMaxStyleScore = Integer.getInteger("crashfixer.textDisplay.maxStyleScore", 160);

    @SerialEntry
    public int textDisplayMaxObfuscatedChars = Integer.getInteger("crashfixer.textDisplay.maxObfuscatedChars", 64);

    @SerialEntry
    public int textDisplayMaxComplexNodes = Integer.getInteger("crashfixer.textDisplay.maxComplexNodes", 128);

    @SerialEntry
    public int textDisplayMaxLineWidth = Integer.getInteger("crashfixer.textDisplay.maxLineWidth", 256);

    /**
     * Becomes true after the first load, whether it succeeded or failed, so the file is read at
     * most once for each class load.
     */
    private static volatile boolean loadAttempted;

    /**
     * Returns the handler, or null if it can't be built right now. Because HANDLER stays null
     * after a failure, a later call tries again, but only the first failure is logged.
     */
    private static ConfigClassHandler<CrashFixerConfig> handler() {
        ConfigClassHandler<CrashFixerConfig> handler = HANDLER;
        if (handler != null) {
            return handler;
        }
        // A nested call on the same thread during creation returns null instead of entering the
        // builder again.
        if (CREATING_HANDLER.get()) {
            return null;
        }
        // Checks again under the lock, so two threads racing here build only one handler.
        synchronized (CrashFixerConfig.class) {
            handler = HANDLER;
            if (handler != null) {
                return handler;
            }
            if (CREATING_HANDLER.get()) {
                return null;
            }
            // The flag is cleared in finally, so a failed build still lets this thread try again
            // later.
            CREATING_HANDLER.set(true);
            try {
                handler = ConfigClassHandler.createBuilder(CrashFixerConfig.class)
                        .serializer(config -> GsonConfigSerializerBuilder.create(config)
                                .setPath(FabricLoader.getInstance().getConfigDir().resolve("crashfixer.json5"))
                                .appendGsonBuilder(GsonBuilder::setPrettyPrinting)
                                .setJson5(true)
                                .build())
                        .build();
                // Published only after build() returns, so other threads never see a handler that
                // is half made.
                HANDLER = handler;
                return handler;
            } catch (Throwable throwable) {
                // Catches Throwable, so any error from the config library or the file system
                // leaves the caller with defaults.
                if (LOGGED_HANDLER_FAILURE.compareAndSet(false, true)) {
                    Constants.logger.error("CrashFixer config handler could not be created; using runtime defaults.", throwable);
                }
                return null;
            } finally {
                CREATING_HANDLER.set(false);
            }
        }
    }

    /**
     * Never returns null. It gives either the handler's loaded instance or FALLBACK.
     */
    public static CrashFixerConfig get() {
        ConfigClassHandler<CrashFixerConfig> handler = handler();
        if (handler == null) {
            return FALLBACK;
        }
        // A double-checked lock that lets only one thread load, after which every caller skips the
        // lock. The same-thread flag stops a get() from inside load() from loading again.
        if (!loadAttempted && !LOADING_CONFIG.get()) {
            synchronized (CrashFixerConfig.class) {
                if (!loadAttempted && !LOADING_CONFIG.get()) {
                    LOADING_CONFIG.set(true);
                    try {
                        handler.load();
                    } catch (Throwable throwable) {
                        if (LOGGED_HANDLER_FAILURE.compareAndSet(false, true)) {
                            Constants.logger.error("CrashFixer config load failed; keeping runtime defaults.", throwable);
                        }
                    } finally {
                        // Set in finally, so a failed load is not retried and the handler keeps
                        // its default field values.
                        loadAttempted = true;
                        LOADING_CONFIG.set(false);
                    }
                }
            }
        }
        // Returns the handler's shared instance, so changes made to its fields are what save()
        // writes.
        return handler.instance();
    }

    /**
     * Without a handler, this gives a new instance on each call, so the caller can change it
     * without touching FALLBACK.
     */
    public static CrashFixerConfig defaults() {
        ConfigClassHandler<CrashFixerConfig> handler = handler();
        if (handler == null) {
            return new CrashFixerConfig();
        }
        return handler.defaults();
    }

    /**
     * Without a handler, the save is skipped and a warning is logged only once, so changes made on
     * FALLBACK stay in memory only.
     */
    public static void save() {
        ConfigClassHandler<CrashFixerConfig> handler = handler();
        if (handler == null) {
            if (LOGGED_SAVE_FAILURE.compareAndSet(false, true)) {
                Constants.logger.warn("CrashFixer config save skipped because handler is unavailable.");
            }
            return;
        }
        handler.save();
    }
}
