/*
 * After getName computes a name, the name is replaced with a simplified form when the sanitizer
 * config is on and the sanitizer flags it; null or unflagged names are returned unchanged.
 */
package cc.elrilor.crashfixer.mixin;

import cc.elrilor.crashfixer.EntityNameSanitizer;
import cc.elrilor.crashfixer.config.CrashFixerConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityMixin {
    @Inject(method = "getName", at = @At("RETURN"), cancellable = true)
    private void crashfixer$simplifyLaggyName(CallbackInfoReturnable<Component> cir) {
        if (!CrashFixerConfig.get().entityNameSanitizer) return;

        final Component name = cir.getReturnValue();
        if (name == null) {
            return;
        }

        if (!EntityNameSanitizer.shouldSimplify(name)) {
            return;
        }

        // The cast through Object lets the mixin class refer to the target entity instance.
        cir.setReturnValue(EntityNameSanitizer.simplify((Entity)(Object) this));
    }
}
