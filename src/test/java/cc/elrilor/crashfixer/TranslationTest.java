/*
 * Tests how the client guards translatable chat text. Nesting past the depth limit makes the whole
 * message show as empty text, and so does a payload past a size limit; each case logs a warning,
 * and repeats of that warning are held back until enough clean messages pass. Each test starts
 * from a fresh client with default config and sends say lines holding chat JSON. It then reads
 * either the answer, shaped as "chat (length): " plus at most the first 100 chars, or everything
 * printed. Tests change config fields midway to move limits or turn guards off.
 */
package cc.elrilor.crashfixer;

import static cc.elrilor.crashfixer.TestClient.config;
import static cc.elrilor.crashfixer.TestClient.count;
import static cc.elrilor.crashfixer.TestClient.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Optional;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class TranslationTest {
    /**
     * Its fallback fills to "<Steve> hello", 13 chars, and the tests use it as a message that
     * nothing cuts.
     */
    private static final String ORDINARY = "say {\"translate\":\"x\",\"fallback\":\"<%s> %s\",\"with\":[\"Steve\",\"hello\"]}";

    private Main client;

    @BeforeEach
    void setUp() throws IllegalAccessException {
        client = TestClient.fresh();
    }

    /** Translatables nested levels deep, each showing its argument four times, with x at the bottom. */
    private static String nested(int levels) {
        // Each level repeats its argument four times, so nested(n) expands to 4^n x's: nested(3)
        // gives 64 and nested(5) gives 1024.
        return levels == 0 ? "\"x\"" : "{\"translate\":\"k" + levels + "\",\"fallback\":\"%1$s%1$s%1$s%1$s\",\"with\":[" + nested(levels - 1) + "]}";
    }

    /** Lets the next cut log, whatever earlier tests cut. */
    private void armWarning() {
        // fresh() resets only config fields, so a warning held back by an earlier test's cut stays
        // held. One ordinary message with a reset count of 1 frees it.
        config().translationLogResetCalls = 1;
        client.handle(ORDINARY);
    }

    @Test
    void deepRecursiveMessageShowsAtOnceCutAtTheDepthLimitWithOneWarning() {
        armWarning();
        // With a reset count of 20, the cut in the second message stays silent, so the two cuts
        // log one warning.
        config().translationLogResetCalls = 20;
        // Levels k12 to k10 expand and k9 is the fourth, past the default depth. The first message
        // then shows empty, while the second keeps "a" and "b" around its cut part.
        String printed = printed(client, "say " + nested(12), "say {\"text\":\"a\",\"extra\":[" + nested(12) + ",\"b\"]}");
        assertEquals(1, count(printed, "Cut translatable text k9 nested deeper than 2 levels"), printed);
        assertEquals(1, count(printed, "chat (0 chars): "), printed);
        assertEquals(1, count(printed, "chat (2 chars): ab"), printed);
    }

    @Test
    void translatablesUpToTheDepthLimitExpandFully() {
        // Three levels expand fully. A fourth empties the whole message.
        assertEquals("chat (64 chars): " + "x".repeat(64), client.handle("say " + nested(3)));
        assertEquals("chat (0 chars): ", client.handle("say " + nested(4)));
        config().translationMaxRecursionDepth = 3;
        // A limit of 3 lets four levels through, giving 4^4 = 256 chars.
        assertEquals("chat (256 chars): " + "x".repeat(100), client.handle("say " + nested(4)));
        config().translationRecursionFix = false;
        assertEquals("chat (1024 chars): " + "x".repeat(100), client.handle("say " + nested(5)));
    }

    @Test
    void depthIsPutBackWhenAVisitThrows() {
        Component message = Component.translatableWithFallback("k", "%s", Component.literal("boom"));
        assertThrows(IllegalStateException.class, () -> message.visit(piece -> {
            throw new IllegalStateException(piece);
        }));
        // Had the thrown visit left its depth raised, three levels would now pass the limit and
        // show empty.
        assertEquals("chat (64 chars): " + "x".repeat(64), client.handle("say " + nested(3)));
    }

    @Test
    void warningComesAgainOnlyAfterEnoughCleanRootVisits() {
        armWarning();
        config().translationLogResetCalls = 2;
        String cut = "say " + nested(4);
        // The first cut warns. The second and third cuts stay silent because at most one ordinary
        // message has come since then. The last ordinary message makes two, which re-arms the
        // warning.
        String printed = printed(client, cut, cut, ORDINARY, cut, ORDINARY);
        assertEquals(1, count(printed, "Cut translatable text"), printed);
        assertEquals(1, count(printed(client, cut), "Cut translatable text"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"translationMaxTemplateChars", "translationMaxPlaceholders", "translationMaxArgs", "translationMaxArgChars", "translationMaxExpandedChars"})
    void oversizedPayloadShowsEmptyWithAWarningNamingTheLimit(String limit) {
        String a = "\"a\"";
        String payload = switch (limit) {
            // 1025 chars, one past the 1024-char template that passes below.
            case "translationMaxTemplateChars" -> "\"fallback\":\"" + "a".repeat(1025) + "\"";
            case "translationMaxPlaceholders" -> "\"fallback\":\"" + "%s".repeat(129) + "\"";
            case "translationMaxArgs" -> "\"fallback\":\"%s\",\"with\":[" + String.join(",", java.util.Collections.nCopies(33, a)) + "]";
            case "translationMaxArgChars" -> "\"fallback\":\"%s\",\"with\":[\"" + "a".repeat(513) + "\"]";
            // Nine %1$s over a 500-char argument would expand to 4500 chars.
            default -> "\"fallback\":\"" + "%1$s".repeat(9) + "\",\"with\":[\"" + "a".repeat(500) + "\"]";
        };
        String printed = printed(client, "say {\"translate\":\"big\"," + payload + "}");
        assertEquals(1, count(printed, "Dropped translatable text big because it exceeds " + limit), printed);
        assertEquals(1, count(printed, "chat (0 chars): "), printed);
    }

    @Test
    void ordinaryTranslatableShowsAndTheGuardTurnedOffLetsPayloadsThrough() {
        assertEquals("chat (13 chars): <Steve> hello", client.handle(ORDINARY));
        assertEquals("chat (1024 chars): " + "a".repeat(100), client.handle("say {\"translate\":\"ok\",\"fallback\":\"" + "a".repeat(1024) + "\"}"));
        config().translationPayloadGuard = false;
        // With the guard off, a 2000-char template shows in full, where 1025 chars were dropped
        // above.
        assertEquals("chat (2000 chars): " + "a".repeat(100), client.handle("say {\"translate\":\"big\",\"fallback\":\"" + "a".repeat(2000) + "\"}"));
    }
}
