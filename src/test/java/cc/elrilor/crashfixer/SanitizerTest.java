/*
 * Checks the name and text display sanitizers through a scripted client that receives components
 * written as JSON text. Setup spawns armor stand 1 and text display 2. Names past any single limit
 * show a placeholder and names just inside every limit show unchanged, while text displays show a
 * placeholder with their line width clamped.
 */
package cc.elrilor.crashfixer;

import static cc.elrilor.crashfixer.TestClient.config;
import static cc.elrilor.crashfixer.TestClient.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SanitizerTest {
    private Main client;

    @BeforeEach
    void setUp() throws IllegalAccessException {
        client = TestClient.fresh();
        send(client, "add 1 armor_stand", "add 2 text_display");
    }

    /** A component that nests levels deep through "extra", with text at the bottom. */
    private static String nested(int levels, String text) {
        // levels counts the wrappers above the text, so nested(6, "deep") is seven objects deep.
        return levels == 0 ? "{\"text\":\"" + text + "\"}" : "{\"text\":\"\",\"extra\":[" + nested(levels - 1, text) + "]}";
    }

    private static String siblings(int count, String sibling) {
        // Puts count copies of the same sibling under one empty root.
        return "{\"text\":\"\",\"extra\":[" + String.join(",", java.util.Collections.nCopies(count, sibling)) + "]}";
    }

    @ParameterizedTest
    @ValueSource(strings = {
            "TOO_LONG",
            "TOO_DEEP",
            "TOO_MANY_NODES",
            "{\"text\":\"x\",\"color\":\"red\",\"bold\":true,\"italic\":true,\"underlined\":true,\"strikethrough\":true,\"insertion\":\"i\",\"font\":\"alt\",\"clickEvent\":{},\"hoverEvent\":{},\"extra\":[{\"text\":\"y\",\"color\":\"red\"}]}",
            "OBFUSCATED",
            "COMPLEX"
    })
    void abusiveNamesAreHidden(String name) {
        String json = switch (name) {
            case "TOO_LONG" -> "\"" + "a".repeat(97) + "\"";
            case "TOO_DEEP" -> nested(7, "x");
            case "TOO_MANY_NODES" -> siblings(24, "\"x\"");
            case "OBFUSCATED" -> siblings(4, "{\"text\":\"abcdefg\",\"obfuscated\":true}");
            case "COMPLEX" -> siblings(9, "{\"translate\":\"k\"}");
            default -> name;
        };
        assertEquals("name of 1: armor stand [name hidden]", client.handle("name 1 " + json));
    }

    @Test
    void namesWithinEveryLimitAreUnchanged() {
        assertEquals(List.of("name of 1: " + "a".repeat(96), "name of 1: deep", "name of 1: Bob the builder"),
                send(client, "name 1 \"" + "a".repeat(96) + "\"", "name 1 " + nested(6, "deep"),
                        "name 1 {\"text\":\"Bob \",\"color\":\"gold\",\"bold\":true,\"extra\":[{\"text\":\"the builder\",\"italic\":true}]}"));
        config().entityNameSanitizer = false;
        // With entityNameSanitizer off, even 30 levels show their text.
        assertEquals("name of 1: x", client.handle("name 1 " + nested(30, "x")));
    }

    @Test
    void abusiveTextDisplayShowsThePlaceholderAtAClampedWidth() {
        // Width 10 wraps the 21 chars into 3 lines, and the answer shows the first line.
        assertEquals("text display 2: 3 lines, width 10: Hello worl", client.handle("text 2 10 {\"text\":\"Hello world, hi there\"}"));
        // 385 siblings break the text display limits, so the placeholder shows, and width 1000 is
        // cut to 256.
        assertEquals("text display 2: 1 lines, width 256: [text hidden]", client.handle("text 2 1000 " + siblings(385, "\"x\"")));
        config().textDisplayMaxLineWidth = 0;
        // Width 0 is held at 1, so each of the 13 chars of the placeholder takes a line of its
        // own, the first being [.
        assertEquals("text display 2: 13 lines, width 1: [", client.handle("text 2 1000 " + nested(13, "x")));
        config().textDisplaySanitizer = false;
        // With textDisplaySanitizer off, neither the text nor the width is changed.
        assertEquals("text display 2: 1 lines, width 1000: x", client.handle("text 2 1000 " + nested(13, "x")));
    }
}
