/*
 * Builds the CrashFixer settings screen with YetAnotherConfigLib and binds every option to a field
 * of CrashFixerConfig. create reads two config objects: one supplies the reset value for each
 * option, and the live instance is read and written by each option's lambdas. Each field goes
 * through one of three helpers, which wrap it in a tick box, a stepped slider or a bounded integer
 * text field. On/off switches sit in a Protections category and numeric limits sit in an Advanced
 * Limits category, grouped by subsystem. Saving runs the no-argument CrashFixerConfig::save
 * callback after the library has written the edited values into the live object through the option
 * setters.
 */
package cc.elrilor.crashfixer.config;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.IntegerFieldControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Has no fields and only static methods, so nothing carries over between calls. Each create call
 * builds a separate screen bound to whatever instance CrashFixerConfig.get() returned at that
 * moment.
 */
public final class CrashFixerConfigScreen {
    /**
     * Private so that no instance is ever made, and the class is reached only through its static
     * create method.
     */
    private CrashFixerConfigScreen() {
    }

    /**
     * Returns a screen that leads back to parent when it is closed. Each option gets a label, a
     * tooltip text, a reset value, a getter lambda and a setter lambda, and numeric options also
     * get bounds. Options in a group appear in the order of their .option calls, and groups and
     * categories appear in the order they are added. A new config field shows up on the screen
     * only if a matching helper call is added here. Both labels and tooltips are plain literals,
     * so they are not translated.
     */
    public static Screen create(Screen parent) {
        // Supplies the value that each option's reset control restores. Each defaults field is
        // read only once, while its option is being built, because the helpers take the default as
        // a plain boolean or int rather than as a lambda. Later edits made on this screen
        // therefore never change what a reset goes back to.
        CrashFixerConfig defaults = CrashFixerConfig.defaults();
        // The live settings object. Every getter and setter lambda below captures this exact
        // reference, so the library reads its fields whenever it needs the current value and
        // writes edits straight back into them. If get() later returns a different instance, a
        // screen that is already open keeps working on this one. Because the fields are accessed
        // directly, renaming a field or changing its type breaks compilation here rather than
        // failing at runtime.
        CrashFixerConfig config = CrashFixerConfig.get();

        // The chain first builds the library's config model and only then the screen. build()
        // fixes the categories, groups and options, and generateScreen(parent) turns them into a
        // Minecraft screen. save takes CrashFixerConfig::save as a callback with no arguments, so
        // it does not receive the new values. It persists whatever the option setters have just
        // stored in the live object. Gizmo max lines per group is the only slider. Every other
        // number uses a text field with its own bounds, for example 1 to 50_000 for particles per
        // tick and 1 to 64 for translation recursion depth.
        return YetAnotherConfigLib.createBuilder()
            .title(Component.literal("CrashFixer"))
            .category(ConfigCategory.createBuilder()
                .name(Component.literal("Protections"))
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Particles & Sound"))
                    .option(booleanOption(
                        "Elder Guardian particle fix",
                        "Replaces the problematic elder guardian area-effect particle with a cheap fallback.",
                        defaults.elderGuardianParticleFix,
                        () -> config.elderGuardianParticleFix,
                        value -> config.elderGuardianParticleFix = value
                    ))
                    .option(booleanOption(
                        "Particle spawn throttle",
                        "Caps particle creation per client tick to soften burst spam.",
                        defaults.particleSpawnThrottle,
                        () -> config.particleSpawnThrottle,
                        value -> config.particleSpawnThrottle = value
                    ))
                    .option(booleanOption(
                        "Particle packet clamp",
                        "Clamps oversized particle packets before the client expands them.",
                        defaults.particlePacketClamp,
                        () -> config.particlePacketClamp,
                        value -> config.particlePacketClamp = value
                    ))
                    .option(booleanOption(
                        "Sound spam fix",
                        "Throttles repeated and excessive client sound playback.",
                        defaults.soundSpamFix,
                        () -> config.soundSpamFix,
                        value -> config.soundSpamFix = value
                    ))
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Text & Names"))
                    .option(booleanOption(
                        "Translation recursion fix",
                        "Prevents runaway translatable-text recursion from locking the client.",
                        defaults.translationRecursionFix,
                        () -> config.translationRecursionFix,
                        value -> config.translationRecursionFix = value
                    ))
                    .option(booleanOption(
                        "Translation payload guard",
                        "Drops oversized translatable templates and argument payloads before they are expanded.",
                        defaults.translationPayloadGuard,
                        () -> config.translationPayloadGuard,
                        value -> config.translationPayloadGuard = value
                    ))
                    .option(booleanOption(
                        "Entity name sanitizer",
                        "Replaces abusive custom names with a cheap placeholder before rendering.",
                        defaults.entityNameSanitizer,
                        () -> config.entityNameSanitizer,
                        value -> config.entityNameSanitizer = value
                    ))
                    .option(booleanOption(
                        "Text display sanitizer",
                        "Simplifies expensive text_display payloads after the entity spawns.",
                        defaults.textDisplaySanitizer,
                        () -> config.textDisplaySanitizer,
                        value -> config.textDisplaySanitizer = value
                    ))
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Entities"))
                    .option(booleanOption(
                        "Entity spam protection",
                        "Uses weighted budgets to keep burst entity packets from freezing the client.",
                        defaults.entitySpamProtection,
                        () -> config.entitySpamProtection,
                        value -> config.entitySpamProtection = value
                    ))
                    .option(booleanOption(
                        "Overflow highlight",
                        "Shows a temporary marker where blocked entities would have spawned.",
                        defaults.entityOverflowHighlight,
                        () -> config.entityOverflowHighlight,
                        value -> config.entityOverflowHighlight = value
                    ))
                    .option(booleanOption(
                        "Gizmo render guard",
                        "Skips oversized gizmo line batches (for example massive structure previews) before they crash BufferBuilder.",
                        defaults.gizmoRenderGuard,
                        () -> config.gizmoRenderGuard,
                        value -> config.gizmoRenderGuard = value
                    ))
                    .option(integerSliderOption(
                        "Gizmo max lines per group",
                        "Maximum line primitives allowed for a single gizmo group before the batch is skipped.",
                        defaults.gizmoMaxLinesPerGroup,
                        () -> config.gizmoMaxLinesPerGroup,
                        value -> config.gizmoMaxLinesPerGroup = value,
                        10_000,
                        1_000_000,
                        10_000
                    ))
                    .build())
                .build())
            .category(ConfigCategory.createBuilder()
                .name(Component.literal("Advanced Limits"))
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Particles"))
                    .option(integerFieldOption(
                        "Particle max per tick",
                        "Maximum particles accepted per client tick.",
                        defaults.particleMaxPerTick,
                        () -> config.particleMaxPerTick,
                        value -> config.particleMaxPerTick = value,
                        1,
                        50_000
                    ))
                    .option(integerFieldOption(
                        "Particle max per packet",
                        "Maximum particles expanded from one packet.",
                        defaults.particleMaxPerPacket,
                        () -> config.particleMaxPerPacket,
                        value -> config.particleMaxPerPacket = value,
                        1,
                        50_000
                    ))
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Sound"))
                    .option(integerFieldOption(
                        "Sound cleanup threshold",
                        "Map size threshold before stale sound queues are cleaned.",
                        defaults.soundCleanupThreshold,
                        () -> config.soundCleanupThreshold,
                        value -> config.soundCleanupThreshold = value,
                        128,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Sound window (ms)",
                        "Rolling window used for sound spam checks.",
                        defaults.soundWindowMs,
                        () -> config.soundWindowMs,
                        value -> config.soundWindowMs = value,
                        1,
                        5_000
                    ))
                    .option(integerFieldOption(
                        "Sound max per window",
                        "Maximum sound plays allowed in the rolling window.",
                        defaults.soundMaxPerWindow,
                        () -> config.soundMaxPerWindow,
                        value -> config.soundMaxPerWindow = value,
                        1,
                        10_000
                    ))
                    .option(integerFieldOption(
                        "Sound max same per window",
                        "Maximum plays for the same sound id in the rolling window.",
                        defaults.soundMaxSamePerWindow,
                        () -> config.soundMaxSamePerWindow,
                        value -> config.soundMaxSamePerWindow = value,
                        1,
                        10_000
                    ))
                    .option(integerFieldOption(
                        "Sound max per tick",
                        "Maximum total sounds per client tick.",
                        defaults.soundMaxPerTick,
                        () -> config.soundMaxPerTick,
                        value -> config.soundMaxPerTick = value,
                        1,
                        10_000
                    ))
                    .option(integerFieldOption(
                        "Block sound max per tick",
                        "Maximum block-category sounds per client tick.",
                        defaults.soundMaxBlocksPerTick,
                        () -> config.soundMaxBlocksPerTick,
                        value -> config.soundMaxBlocksPerTick = value,
                        1,
                        10_000
                    ))
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Translation"))
                    .option(integerFieldOption(
                        "Translation max recursion depth",
                        "Maximum allowed recursive depth for translatable text visiting.",
                        defaults.translationMaxRecursionDepth,
                        () -> config.translationMaxRecursionDepth,
                        value -> config.translationMaxRecursionDepth = value,
                        1,
                        64
                    ))
                    .option(integerFieldOption(
                        "Translation log reset calls",
                        "Successful root calls needed before recursion warning can log again.",
                        defaults.translationLogResetCalls,
                        () -> config.translationLogResetCalls,
                        value -> config.translationLogResetCalls = value,
                        1,
                        10_000
                    ))
                    .option(integerFieldOption(
                        "Translation max template chars",
                        "Maximum length of a translatable template before it is dropped.",
                        defaults.translationMaxTemplateChars,
                        () -> config.translationMaxTemplateChars,
                        value -> config.translationMaxTemplateChars = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Translation max placeholders",
                        "Maximum number of %s placeholders allowed in one template.",
                        defaults.translationMaxPlaceholders,
                        () -> config.translationMaxPlaceholders,
                        value -> config.translationMaxPlaceholders = value,
                        1,
                        20_000
                    ))
                    .option(integerFieldOption(
                        "Translation max args",
                        "Maximum number of translation arguments allowed.",
                        defaults.translationMaxArgs,
                        () -> config.translationMaxArgs,
                        value -> config.translationMaxArgs = value,
                        1,
                        1_024
                    ))
                    .option(integerFieldOption(
                        "Translation max arg chars",
                        "Maximum character budget for each translation argument.",
                        defaults.translationMaxArgChars,
                        () -> config.translationMaxArgChars,
                        value -> config.translationMaxArgChars = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Translation max expanded chars",
                        "Maximum estimated expanded output for one translatable component.",
                        defaults.translationMaxExpandedChars,
                        () -> config.translationMaxExpandedChars,
                        value -> config.translationMaxExpandedChars = value,
                        1,
                        2_000_000
                    ))
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Entity Protection"))
                    .option(integerFieldOption(
                        "Entity max loaded",
                        "Hard cap for total loaded client entities.",
                        defaults.entityMaxLoaded,
                        () -> config.entityMaxLoaded,
                        value -> config.entityMaxLoaded = value,
                        64,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Entity max loaded score",
                        "Weighted loaded-entity score cap.",
                        defaults.entityMaxLoadedScore,
                        () -> config.entityMaxLoadedScore,
                        value -> config.entityMaxLoadedScore = value,
                        64,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Entity max add score/window",
                        "Weighted add-score cap per rolling window.",
                        defaults.entityMaxPerWindowScore,
                        () -> config.entityMaxPerWindowScore,
                        value -> config.entityMaxPerWindowScore = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Entity max same type/window",
                        "Same-type add cap per window for regular entities.",
                        defaults.entityMaxSameTypePerWindow,
                        () -> config.entityMaxSameTypePerWindow,
                        value -> config.entityMaxSameTypePerWindow = value,
                        1,
                        50_000
                    ))
                    .option(integerFieldOption(
                        "Entity max sensitive/window",
                        "Same-type add cap per window for sensitive entities.",
                        defaults.entityMaxSensitiveTypePerWindow,
                        () -> config.entityMaxSensitiveTypePerWindow,
                        value -> config.entityMaxSensitiveTypePerWindow = value,
                        1,
                        50_000
                    ))
                    .option(integerFieldOption(
                        "Entity max display/window",
                        "Same-type add cap per window for display entities.",
                        defaults.entityMaxDisplayTypePerWindow,
                        () -> config.entityMaxDisplayTypePerWindow,
                        value -> config.entityMaxDisplayTypePerWindow = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Entity max same type loaded",
                        "Loaded same-type cap for regular entities.",
                        defaults.entityMaxSameTypeLoaded,
                        () -> config.entityMaxSameTypeLoaded,
                        value -> config.entityMaxSameTypeLoaded = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Entity max sensitive loaded",
                        "Loaded same-type cap for sensitive entities.",
                        defaults.entityMaxSensitiveTypeLoaded,
                        () -> config.entityMaxSensitiveTypeLoaded,
                        value -> config.entityMaxSensitiveTypeLoaded = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Entity max display loaded",
                        "Loaded same-type cap for display entities.",
                        defaults.entityMaxDisplayTypeLoaded,
                        () -> config.entityMaxDisplayTypeLoaded,
                        value -> config.entityMaxDisplayTypeLoaded = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Entity default cost",
                        "Weighted score cost used for regular entity types.",
                        defaults.entityCostDefault,
                        () -> config.entityCostDefault,
                        value -> config.entityCostDefault = value,
                        1,
                        1_000
                    ))
                    .option(integerFieldOption(
                        "Entity sensitive cost",
                        "Weighted score cost used for sensitive entity types.",
                        defaults.entityCostSensitive,
                        () -> config.entityCostSensitive,
                        value -> config.entityCostSensitive = value,
                        1,
                        1_000
                    ))
                    .option(integerFieldOption(
                        "Entity display cost",
                        "Weighted score cost used for display entity types.",
                        defaults.entityCostDisplay,
                        () -> config.entityCostDisplay,
                        value -> config.entityCostDisplay = value,
                        1,
                        1_000
                    ))
                    .option(integerFieldOption(
                        "Entity window (ms)",
                        "Rolling window used by entity add-rate limits.",
                        defaults.entityWindowMs,
                        () -> config.entityWindowMs,
                        value -> config.entityWindowMs = value,
                        1,
                        5_000
                    ))
                    .option(integerFieldOption(
                        "Entity log window (ms)",
                        "Per-key log cooldown for entity protection warnings.",
                        defaults.entityLogWindowMs,
                        () -> config.entityLogWindowMs,
                        value -> config.entityLogWindowMs = value,
                        1,
                        30_000
                    ))
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Display Text Sanitizer"))
                    .option(integerFieldOption(
                        "Text display max chars",
                        "Maximum collapsed character count before simplification.",
                        defaults.textDisplayMaxChars,
                        () -> config.textDisplayMaxChars,
                        value -> config.textDisplayMaxChars = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Text display max nodes",
                        "Maximum component node count before simplification.",
                        defaults.textDisplayMaxNodes,
                        () -> config.textDisplayMaxNodes,
                        value -> config.textDisplayMaxNodes = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Text display max depth",
                        "Maximum component nesting depth before simplification.",
                        defaults.textDisplayMaxDepth,
                        () -> config.textDisplayMaxDepth,
                        value -> config.textDisplayMaxDepth = value,
                        1,
                        256
                    ))
                    .option(integerFieldOption(
                        "Text display max style score",
                        "Maximum computed style complexity before simplification.",
                        defaults.textDisplayMaxStyleScore,
                        () -> config.textDisplayMaxStyleScore,
                        value -> config.textDisplayMaxStyleScore = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Text display max obfuscated chars",
                        "Maximum obfuscated character budget before simplification.",
                        defaults.textDisplayMaxObfuscatedChars,
                        () -> config.textDisplayMaxObfuscatedChars,
                        value -> config.textDisplayMaxObfuscatedChars = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Text display max complex nodes",
                        "Maximum non-plain component node count before simplification.",
                        defaults.textDisplayMaxComplexNodes,
                        () -> config.textDisplayMaxComplexNodes,
                        value -> config.textDisplayMaxComplexNodes = value,
                        1,
                        200_000
                    ))
                    .option(integerFieldOption(
                        "Text display max line width",
                        "Maximum line width used when rebuilding sanitized display text.",
                        defaults.textDisplayMaxLineWidth,
                        () -> config.textDisplayMaxLineWidth,
                        value -> config.textDisplayMaxLineWidth = value,
                        1,
                        200_000
                    ))
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Entity Name Sanitizer"))
                    .option(integerFieldOption(
                        "Name max chars",
                        "Maximum collapsed character count before name simplification.",
                        defaults.nameMaxChars,
                        () -> config.nameMaxChars,
                        value -> config.nameMaxChars = value,
                        1,
                        50_000
                    ))
                    .option(integerFieldOption(
                        "Name max nodes",
                        "Maximum component node count before name simplification.",
                        defaults.nameMaxNodes,
                        () -> config.nameMaxNodes,
                        value -> config.nameMaxNodes = value,
                        1,
                        50_000
                    ))
                    .option(integerFieldOption(
                        "Name max depth",
                        "Maximum component nesting depth before name simplification.",
                        defaults.nameMaxDepth,
                        () -> config.nameMaxDepth,
                        value -> config.nameMaxDepth = value,
                        1,
                        256
                    ))
                    .option(integerFieldOption(
                        "Name max style score",
                        "Maximum computed style complexity before name simplification.",
                        defaults.nameMaxStyleScore,
                        () -> config.nameMaxStyleScore,
                        value -> config.nameMaxStyleScore = value,
                        1,
                        50_000
                    ))
                    .option(integerFieldOption(
                        "Name max obfuscated chars",
                        "Maximum obfuscated character budget before name simplification.",
                        defaults.nameMaxObfuscatedChars,
                        () -> config.nameMaxObfuscatedChars,
                        value -> config.nameMaxObfuscatedChars = value,
                        1,
                        50_000
                    ))
                    .option(integerFieldOption(
                        "Name max complex nodes",
                        "Maximum non-plain component node count before name simplification.",
                        defaults.nameMaxComplexNodes,
                        () -> config.nameMaxComplexNodes,
                        value -> config.nameMaxComplexNodes = value,
                        1,
                        50_000
                    ))
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(Component.literal("Gizmo"))
                    .option(integerFieldOption(
                        "Gizmo min lines per group",
                        "Minimum enforced floor for the gizmo max-lines limit.",
                        defaults.gizmoMinLinesPerGroup,
                        () -> config.gizmoMinLinesPerGroup,
                        value -> config.gizmoMinLinesPerGroup = value,
                        1,
                        1_000_000
                    ))
                    .option(integerFieldOption(
                        "Gizmo log window (ms)",
                        "Log cooldown for oversized gizmo batch warnings.",
                        defaults.gizmoLogWindowMs,
                        () -> config.gizmoLogWindowMs,
                        value -> config.gizmoLogWindowMs = value,
                        1,
                        30_000
                    ))
                    .build())
                .build())
            .save(CrashFixerConfig::save)
            .build()
            .generateScreen(parent);
    }

    /**
     * Wraps one boolean config field as a tick-box option. defaultValue is copied in at build
     * time. getter and setter are only stored here, and the library calls them later when it shows
     * the current value or applies an edited one. Every toggle in the Protections category goes
     * through this helper, so changing how a tick box is built here changes all of them at once.
     */
    private static Option<Boolean> booleanOption(
        String name,
        String description,
        boolean defaultValue,
        Supplier<Boolean> getter,
        Consumer<Boolean> setter
    ) {
        // The explicit type argument Boolean is needed because createBuilder is a generic static
        // method at the head of a chain, and Java cannot infer its type from later calls such as
        // binding. Without it, the builder's type would not match the Boolean getter and setter.
        // TickBoxControllerBuilder::create fits the controller slot because it takes the option
        // and returns a controller builder. binding stores the reset value together with the
        // getter and setter.
        return Option.<Boolean>createBuilder()
            .name(Component.literal(name))
            .description(OptionDescription.of(Component.literal(description)))
            .binding(defaultValue, getter, setter)
            .controller(TickBoxControllerBuilder::create)
            .build();
    }

    /**
     * Used only for gizmoMaxLinesPerGroup, with min 10_000, max 1_000_000 and step 10_000. That
     * gives (1_000_000 - 10_000) / 10_000 + 1 = 100 positions: 10_000, 20_000, and so on up to
     * 1_000_000. gizmoMinLinesPerGroup is a separate field edited further down, with a text field
     * bounded 1 to 1_000_000. The two are bound independently, so this screen does not tie one
     * value to the other.
     */
    private static Option<Integer> integerSliderOption(
        String name,
        String description,
        int defaultValue,
        Supplier<Integer> getter,
        Consumer<Integer> setter,
        int min,
        int max,
        int step
    ) {
        // Uses the same name, description and binding steps as the boolean helper. The controller
        // slot takes a lambda rather than a method reference because range(min, max) and
        // step(step) must be applied to the builder that create(option) returns. The lambda
        // captures min, max and step from this call, so each slider keeps its own bounds and
        // increment.
        return Option.<Integer>createBuilder()
            .name(Component.literal(name))
            .description(OptionDescription.of(Component.literal(description)))
            .binding(defaultValue, getter, setter)
            .controller(option -> IntegerSliderControllerBuilder.create(option).range(min, max).step(step))
            .build();
    }

    /**
     * Used for every numeric limit except the gizmo slider. Most of these fields have a lower
     * bound of 1. Sound cleanup threshold starts at 128, and entity max loaded and entity max
     * loaded score start at 64, so this screen offers no values below those. Upper bounds vary
     * widely, from 64 for translation recursion depth to 2_000_000 for translation max expanded
     * chars.
     */
    private static Option<Integer> integerFieldOption(
        String name,
        String description,
        int defaultValue,
        Supplier<Integer> getter,
        Consumer<Integer> setter,
        int min,
        int max
    ) {
        // range(min, max) bounds the text field. No step is set, so unlike the slider, any whole
        // number inside the range can be entered; for example, any value from 1 to 1_024 for
        // translation max args. The lambda captures min and max from this call, so each field
        // keeps its own bounds when the library creates its controller.
        return Option.<Integer>createBuilder()
            .name(Component.literal(name))
            .description(OptionDescription.of(Component.literal(description)))
            .binding(defaultValue, getter, setter)
            .controller(option -> IntegerFieldControllerBuilder.create(option).range(min, max))
            .build();
    }
}
