/*
 * Caps how many particles the client particle engine accepts in each tick. The counter is reset at
 * the head of tick, and each add call increments it. Once the counter reaches the configured cap,
 * further adds are cancelled until the next tick resets it, and one warning is logged per tick.
 * When the throttle flag is off, adds are neither counted nor blocked.
 */
package cc.elrilor.crashfixer.mixin;

import cc.elrilor.crashfixer.Constants;
import cc.elrilor.crashfixer.config.CrashFixerConfig;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public class ParticleManagerMixin {

    @Unique
    private int crashfixer$spawnedThisTick = 0;
    @Unique
    private boolean crashfixer$warnedThisTick = false;

    @Unique
    private static int crashfixer$maxParticlesPerTick() {
        // The configured value is clamped to at least 1, so a cap of 0 or a negative number still
        // lets one particle through per tick.
        return Math.max(1, CrashFixerConfig.get().particleMaxPerTick);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void crashfixer$resetCounter(CallbackInfo ci) {
        // Only tick clears these, so every add between two tick calls shares one budget.
        crashfixer$spawnedThisTick = 0;
        crashfixer$warnedThisTick = false;
    }

    @Inject(
            method = "Lnet/minecraft/client/particle/ParticleEngine;add(Lnet/minecraft/client/particle/Particle;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void crashfixer$throttleParticles_obj(Particle particle, CallbackInfo ci) {
        if (!CrashFixerConfig.get().particleSpawnThrottle) return;
        final int max = crashfixer$maxParticlesPerTick();

        // With max 3, the first three adds raise the count to 3, and the fourth sees 3 >= 3 and is
        // cancelled.
        if (crashfixer$spawnedThisTick >= max) {
            if (!crashfixer$warnedThisTick) {
                crashfixer$warnedThisTick = true;
                Constants.logger.warn("Particle cap ({}) reached; throttling further spawns this tick", max);
            }
            ci.cancel();
            return;
        }
        crashfixer$spawnedThisTick++;
    }
}
