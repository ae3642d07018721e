/*
 * Swaps the particle an area effect cloud draws on each client tick: when the config fix is on and
 * the cloud's particle is the elder guardian effect, the redirect logs the cloud's UUID, clears
 * its custom particle and hands electric spark to the tick code instead.
 */
package cc.elrilor.crashfixer.mixin;

import cc.elrilor.crashfixer.Constants;
import cc.elrilor.crashfixer.config.CrashFixerConfig;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.AreaEffectCloud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AreaEffectCloud.class)
public class AreaEffectCloudEntityMixin {

    @Redirect(method = "clientTick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/AreaEffectCloud;getParticle()Lnet/minecraft/core/particles/ParticleOptions;"))
    private ParticleOptions crashfixer$replaceElderGuardianParticle(AreaEffectCloud entity) {
        final ParticleOptions effect = entity.getParticle();
        // With the fix off, the particle passes straight through, so the redirect behaves like the
        // plain getter.
        if (!CrashFixerConfig.get().elderGuardianParticleFix) return effect;

        if (effect == ParticleTypes.ELDER_GUARDIAN) {
            Constants.logger.warn("Replaced laggy Elder Guardian particle with ELECTRIC_SPARK in AreaEffectCloudEntity: {}", entity.getStringUUID());
            entity.setCustomParticle(null);
            return ParticleTypes.ELECTRIC_SPARK;
        }

        return effect;
    }
}
