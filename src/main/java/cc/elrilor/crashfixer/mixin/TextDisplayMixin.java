/*
 * Swaps the line-split cache of a client text display entity for a simplified replacement when the
 * sanitizer flags its text. The check runs at the head of cacheDisplay, and only when the feature
 * is enabled, no cache exists yet and a render state is present. Otherwise the normal method runs
 * unchanged. Flagged text is replaced by the sanitizer's text, split at a clamped line width,
 * stored as the cache and returned, so the original splitting is skipped.
 */
package cc.elrilor.crashfixer.mixin;

import cc.elrilor.crashfixer.Constants;
import cc.elrilor.crashfixer.DisplayTextSanitizer;
import cc.elrilor.crashfixer.config.CrashFixerConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Display.TextDisplay.class)
public abstract class TextDisplayMixin {

    @Shadow
    private Display.TextDisplay.CachedInfo clientDisplayCache;

    @Shadow
    private Display.TextDisplay.TextRenderState textRenderState;

    /**
     * This flag is per entity instance, so the warning is logged at most once for each entity.
     */
    @Unique
    private boolean crashfixer$loggedSanitizedText;

    @Inject(method = "cacheDisplay", at = @At("HEAD"), cancellable = true)
    private void crashfixer$sanitizeDisplayCache(Display.TextDisplay.LineSplitter splitter, CallbackInfoReturnable<Display.TextDisplay.CachedInfo> cir) {
        if (!CrashFixerConfig.get().textDisplaySanitizer) {
            return;
        }
        // An existing cache is left for the normal method to return, and a missing render state
        // leaves nothing to inspect.
        if (this.clientDisplayCache != null || this.textRenderState == null) {
            return;
        }

        Component original = this.textRenderState.text();
        if (!DisplayTextSanitizer.shouldSimplify(original)) {
            return;
        }

        if (!crashfixer$loggedSanitizedText) {
            crashfixer$loggedSanitizedText = true;
            Constants.logger.warn("Sanitized expensive text_display entity text for entity {}", ((Entity) (Object) this).getId());
        }

        // Storing the result in the shadowed field makes later calls find a non-null cache and
        // exit early, so the sanitizer check runs only once per cache build.
        this.clientDisplayCache = splitter.split(DisplayTextSanitizer.simplifiedText(), DisplayTextSanitizer.clampLineWidth(this.textRenderState.lineWidth()));
        cir.setReturnValue(this.clientDisplayCache);
    }
}
