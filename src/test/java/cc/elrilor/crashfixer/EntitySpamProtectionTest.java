/*
 * Drives entity adds through a scripted client and counts the answers that end in spawned. It
 * checks the per-type window caps, the add score, the loaded caps, the overflow marker and the off
 * switch. Each test starts from a fresh client with a 60 second window, and writes its settings
 * straight into the live config before the adds they govern.
 */
package cc.elrilor.crashfixer;

import static cc.elrilor.crashfixer.TestClient.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.IntStream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EntitySpamProtectionTest {
    private Main client;

    @BeforeEach
    void setUp() throws IllegalAccessException {
        client = TestClient.fresh();
        // A long window, so that a burst stays within one window however slow the machine.
        config().entityWindowMs = 60_000;
    }

    private String add(int id, String type) {
        return client.handle("add " + id + " " + type);
    }

    private long spawned(int from, int count, String type) {
        // Ids run from from to from plus count minus one, and each test picks ranges that do not
        // overlap, so every add is a new entity.
        return IntStream.range(from, from + count).mapToObj(id -> add(id, type)).filter(answer -> answer.endsWith(": spawned")).count();
    }

    @Test
    void burstOfOneTypeStopsAtItsWindowCapButPlayersAlwaysSpawn() {
        // With the defaults a plain type stops at 24 in the window, while 40 players in a row all
        // spawn.
        assertEquals(24, spawned(1, 30, "zombie"));
        assertEquals("entity 31 zombie: not spawned", add(31, "zombie"));
        assertEquals(40, spawned(100, 40, "player"));
    }

    @Test
    void sensitiveAndDisplayTypesHaveTheirOwnWindowCaps() {
        config().entityMaxDisplayTypePerWindow = 3;
        // arrow and item each stop at 6, while armor_stand follows the display cap of 3 set above;
        // each type keeps its own count.
        assertEquals(6, spawned(1, 10, "arrow"));
        assertEquals(3, spawned(20, 10, "armor_stand"));
        assertEquals(6, spawned(40, 10, "item"));
    }

    @Test
    void windowCapsFreeUpWhenTheWindowPasses() throws InterruptedException {
        config().entityWindowMs = 500;
        // With a 500 ms window, sleeping 600 ms lets every earlier snowball leave it, so the
        // second burst gets the same 6.
        assertEquals(6, spawned(1, 10, "snowball"));
        Thread.sleep(600);
        assertEquals(6, spawned(20, 10, "snowball"));
    }

    @Test
    void globalAddScoreCountsEachTypesCost() {
        config().entityMaxPerWindowScore = 10;
        // Zombies cost 3: the fourth would make 12. Display types cost 1 and fill the rest.
        assertEquals(3, spawned(1, 5, "zombie"));
        // After the 3 zombies reach 9, one text_display fits to make 10, and after that not even a
        // skeleton does.
        assertEquals(1, spawned(10, 5, "text_display"));
        assertEquals(0, spawned(20, 1, "skeleton"));
    }

    @Test
    void loadedCapsHoldUntilRemovalsOrLeavingFreeThem() {
        config().entityMaxSameTypeLoaded = 2;
        assertEquals(2, spawned(1, 3, "pig"));
        // Removing pig 1 frees a place under the cap of 2, so pig 4 spawns.
        assertEquals("1 entities", client.handle("remove 1"));
        assertEquals("entity 4 pig: spawned", add(4, "pig"));

        config().entityMaxSameTypeLoaded = 384;
        config().entityMaxLoadedScore = 0;
        // The score cap is floored at 64: with 2 pigs (6), 19 zombies fit and the 20th would make 66.
        assertEquals(19, spawned(10, 20, "zombie"));
        // leave clears the loaded entities, so zombie 50 spawns even though the score was full.
        assertEquals("0 entities", client.handle("leave"));
        assertEquals("entity 50 zombie: spawned", add(50, "zombie"));
    }

    @Test
    void loadedCountIncludesPlayersThoughTheyAreNeverDropped() {
        config().entityMaxLoaded = 10;
        // Players are never refused, yet the 70 of them still fill the loaded cap of 10, so a
        // zombie is refused afterwards.
        assertEquals(70, spawned(1, 70, "player"));
        assertEquals("entity 100 zombie: not spawned", add(100, "zombie"));
    }

    @Test
    void overflowHighlightDrawsAMarkerWhereTheEntityWasDropped() {
        config().entityOverflowHighlight = true;
        spawned(1, 6, "egg");
        // Eggs 1 to 6 filled the window, so egg 7 at 17 64 -3 is dropped. The marker cube spans
        // about 0.17 either side of that point, and the label sits 0.6 above it.
        String printed = TestClient.printed(client, "add 7 egg 17 64 -3");
        assertTrue(printed.contains("gizmo: cuboid (16.83, 63.83, -3.18) to (17.18, 64.18, -2.83)"), printed);
        assertTrue(printed.contains("gizmo: text \"egg overflow\" at (17.00, 64.60, -3.00)"), printed);
        assertTrue(printed.contains("entity 7 egg: not spawned"), printed);
    }

    @Test
    void turnedOffEveryAddSpawns() {
        config().entitySpamProtection = false;
        // With entitySpamProtection off, all 100 tridents spawn despite the caps seen above.
        assertEquals(100, spawned(1, 100, "trident"));
    }
}
