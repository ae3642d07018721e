package cc.elrilor.crashfixer;

import cc.elrilor.crashfixer.config.CrashFixerConfig;

import net.minecraft.network.chat.Component;

/**
 * The text_display counterpart of EntityNameSanitizer: the same measures of the component tree,
 * against the textDisplayMax* limits.
 */
public final class DisplayTextSanitizer {
    private DisplayTextSanitizer() {
    }

    /**
     * Each limit is clamped to at least 1, as for names.
     */
    public static boolean shouldSimplify(Component text) {
        var config = CrashFixerConfig.get();
        return EntityNameSanitizer.exceedsLimits(
                text,
                Math.max(1, config.textDisplayMaxChars),
                Math.max(1, config.textDisplayMaxNodes),
                Math.max(1, config.textDisplayMaxDepth),
                Math.max(1, config.textDisplayMaxStyleScore),
                Math.max(1, config.textDisplayMaxObfuscatedChars),
                Math.max(1, config.textDisplayMaxComplexNodes));
    }

    /**
     * A short plain placeholder, laid out in place of the original text.
     */
    public static Component simplifiedText() {
        return Component.literal("[text hidden]");
    }

    /**
     * Keeps the width between 1 and textDisplayMaxLineWidth.
     */
    public static int clampLineWidth(int lineWidth) {
        return Math.max(1, Math.min(lineWidth, Math.max(1, CrashFixerConfig.get().textDisplayMaxLineWidth)));
    }
}
