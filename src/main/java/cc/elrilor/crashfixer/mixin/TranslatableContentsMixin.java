package cc.elrilor.crashfixer.mixin;

import cc.elrilor.crashfixer.Constants;
import cc.elrilor.crashfixer.CrashFixerCall;
import cc.elrilor.crashfixer.EntityNameSanitizer;
import cc.elrilor.crashfixer.config.CrashFixerConfig;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TranslatableContents.class)
public abstract class TranslatableContentsMixin {
    @Shadow @Final private static Pattern FORMAT_PATTERN;
    @Shadow @Final private String key;
    @Shadow @Final private Object[] args;

    /**
     * Per thread: [0] is the depth of the translatable whose parts are being visited (the
     * outermost is 0), [1] is 1 while the next visit is this mixin's own call of the game's visit,
     * and [2] is 1 once the current root visit has been cut.
     */
    @Unique
    private static final ThreadLocal<int[]> crashfixer$visitState = ThreadLocal.withInitial(() -> new int[3]);
    /**
     * Cleared by a logged warning and set again after translationLogResetCalls clean root visits.
     */
    @Unique
    private static volatile boolean crashfixer$canLogRecursion = true;
    @Unique
    private static int crashfixer$cleanRootVisits;

    @Inject(method = "visit", at = @At("HEAD"), cancellable = true)
    private <T> void crashfixer$limitRecursion(FormattedText.ContentConsumer<T> consumer, CallbackInfoReturnable<Optional<T>> cir) {
        final int[] state = crashfixer$visitState.get();
        // This mixin's own call below: the game's visit runs.
        if (state[1] == 1) {
            state[1] = 0;
            return;
        }
        if (!CrashFixerConfig.get().translationRecursionFix) {
            return;
        }

        final int depth = state[0];
        final int maxDepth = Math.max(1, CrashFixerConfig.get().translationMaxRecursionDepth);
        // With maxDepth 2 the depths 0 to 2 are visited; a deeper translatable shows nothing, and
        // the rest of the text still shows.
        if (depth > maxDepth) {
            state[2] = 1;
            if (crashfixer$canLogRecursion) {
                crashfixer$canLogRecursion = false;
                crashfixer$cleanRootVisits = 0;
                Constants.logger.warn("Cut translatable text {} nested deeper than {} levels", this.key, maxDepth);
            }
            cir.setReturnValue(Optional.empty());
            return;
        }

        cir.setReturnValue(crashfixer$visitAtDepth(state, depth, () -> {
            state[1] = 1;
            return ((TranslatableContents) (Object) this).visit(consumer);
        }));
    }

    /**
     * Runs the visit one level deeper. The depth is put back even when the visit throws, and a root
     * visit that completes without a cut counts toward re-arming the warning.
     */
    @Unique
    private static <T> Optional<T> crashfixer$visitAtDepth(int[] state, int depth, CrashFixerCall<T> call) {
        state[0] = depth + 1;
        try {
            return call.call();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable throwable) {
            throw new IllegalStateException(throwable);
        } finally {
            state[0] = depth;
            state[1] = 0;
            if (depth == 0) {
                if (state[2] == 0 && !crashfixer$canLogRecursion
                        && ++crashfixer$cleanRootVisits >= Math.max(1, CrashFixerConfig.get().translationLogResetCalls)) {
                    crashfixer$canLogRecursion = true;
                }
                state[2] = 0;
            }
        }
    }

    /**
     * Runs before the template is split into parts. A template over any limit yields no parts, so
     * the component shows as empty text.
     */
    @Inject(method = "decomposeTemplate", at = @At("HEAD"), cancellable = true)
    private void crashfixer$guardPayload(String template, Consumer<FormattedText> consumer, CallbackInfo ci) {
        if (!CrashFixerConfig.get().translationPayloadGuard) {
            return;
        }
        final String exceeded = crashfixer$exceededLimit(template);
        if (exceeded != null) {
            Constants.logger.warn("Dropped translatable text {} because it exceeds {}", this.key, exceeded);
            ci.cancel();
        }
    }

    /**
     * Returns the first limit that the template and its arguments exceed, or null. The expansion is
     * estimated as the template's chars plus, for each placeholder, the size of the argument that
     * it names, without expanding any argument.
     */
    @Unique
    private String crashfixer$exceededLimit(String template) {
        var config = CrashFixerConfig.get();
        final int maxTemplateChars = Math.max(1, config.translationMaxTemplateChars);
        final int maxPlaceholders = Math.max(1, config.translationMaxPlaceholders);
        final int maxArgs = Math.max(1, config.translationMaxArgs);
        final int maxArgChars = Math.max(1, config.translationMaxArgChars);
        final int maxExpandedChars = Math.max(1, config.translationMaxExpandedChars);

        if (template.length() > maxTemplateChars) {
            return "translationMaxTemplateChars (" + maxTemplateChars + ")";
        }
        int placeholders = 0;
        int nextArgument = 0;
        long expandedChars = template.length();
        final Matcher matcher = FORMAT_PATTERN.matcher(template);
        while (matcher.find()) {
            if (!"s".equals(matcher.group(2))) {
                continue;
            }
            placeholders++;
            // %s takes the next argument, %n$s the n-th.
            final int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : nextArgument++;
            if (index >= 0 && index < this.args.length) {
                expandedChars += crashfixer$argumentChars(this.args[index]);
            }
        }
        if (placeholders > maxPlaceholders) {
            return "translationMaxPlaceholders (" + maxPlaceholders + ")";
        }
        if (this.args.length > maxArgs) {
            return "translationMaxArgs (" + maxArgs + ")";
        }
        for (Object argument : this.args) {
            if (crashfixer$argumentChars(argument) > maxArgChars) {
                return "translationMaxArgChars (" + maxArgChars + ")";
            }
        }
        if (expandedChars > maxExpandedChars) {
            return "translationMaxExpandedChars (" + maxExpandedChars + ")";
        }
        return null;
    }

    /**
     * A component argument costs what EntityNameSanitizer estimates for it; any other argument is
     * its string length.
     */
    @Unique
    private static int crashfixer$argumentChars(Object argument) {
        return argument instanceof Component component
                ? EntityNameSanitizer.estimateDirectChars(component)
                : String.valueOf(argument).length();
    }
}
