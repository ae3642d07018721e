/*
 * Checks the sound throttle through a scripted client. It covers the cap on plays of one id, the
 * per-tick caps for all sounds and for block sounds, the window cap, and the cleanup of stale ids.
 * Each test starts from a fresh client with a 60 second window, and the tick command resets both
 * per-tick counts.
 */
package cc.elrilor.crashfixer;

import static cc.elrilor.crashfixer.TestClient.config;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SoundSpamTest {
    private Main client;

    @BeforeEach
    void setUp() throws IllegalAccessException {
        client = TestClient.fresh();
        // A long window, so that a burst stays within one window however slow the machine.
        config().soundWindowMs = 60_000;
    }

    /** How many of the sounds named prefix0, prefix1, ... play, one packet each. */
    private long played(String prefix, int count, String source) {
        // The index is joined straight onto the prefix, as in block.stone.break0, so each call
        // plays a distinct id and the same-id cap never applies.
        return IntStream.range(0, count).mapToObj(i -> client.handle("sound " + prefix + i + " " + source)).filter(answer -> answer.endsWith("played 1 of 1")).count();
    }

    @Test
    void repeatedSoundStopsAtTheSameIdCap() {
        // A packet of 10 plays one id and only 6 pass the same-id cap, while a different id has a
        // count of its own.
        assertEquals("sound entity.zombie.ambient: played 6 of 10", client.handle("sound entity.zombie.ambient hostile 10"));
        assertEquals("sound entity.zombie.hurt: played 6 of 10", client.handle("sound entity.zombie.hurt hostile 10"));
    }

    @Test
    void blockSoundsStopAtTheirTickCapUntilTheNextTick() {
        config().soundMaxPerWindow = 1_000;
        // The window cap is raised to 1000 so that only the block cap of 24 stops the burst. A
        // neutral sound still plays, since it counts only toward the cap for all sounds.
        assertEquals(24, played("block.stone.break", 30, "blocks"));
        assertEquals(1, played("entity.pig.ambient", 1, "neutral"));
        client.handle("tick");
        assertEquals(24, played("block.wood.place", 30, "blocks"));
    }

    @Test
    void allSoundsStopAtTheTickCapUntilTheNextTick() {
        config().soundMaxPerTick = 5;
        // Only 5 of 8 play, and after the tick 5 of a new set do.
        assertEquals(5, played("entity.cow.ambient", 8, "neutral"));
        client.handle("tick");
        assertEquals(5, played("entity.sheep.ambient", 8, "neutral"));
    }

    @Test
    void windowCapCountsOnlyPlaysThatPassedAndFreesUpWhenTheWindowPasses() throws InterruptedException {
        config().soundMaxPerWindow = 10;
        // The 4 dropped clicks are not recorded, so the window holds 6 and only 4 toasts fit under
        // the cap of 10.
        assertEquals("sound ui.button.click: played 6 of 10", client.handle("sound ui.button.click ui 10"));
        assertEquals(4, played("ui.toast.in", 10, "ui"));
        config().soundWindowMs = 50;
        Thread.sleep(80);
        // After 80 ms every earlier play is older than the 50 ms window, so 10 of the 12 new ones
        // play.
        assertEquals(10, played("ui.toast.out", 12, "ui"));
    }

    @Test
    void idsWhoseTimesHaveLeftTheWindowAreCleanedPastTheThreshold() throws Exception {
        config().soundWindowMs = 1;
        config().soundMaxPerWindow = 10_000;
        config().soundCleanupThreshold = 0;
        Field managerField = Main.class.getDeclaredField("soundManager");
        managerField.setAccessible(true);
        Object manager = managerField.get(client);
        // Reads the mixin's map of play times per id through reflection, so the test can watch its
        // size.
        Field idsField = manager.getClass().getDeclaredField("crashfixer$recentSoundsById");
        idsField.setAccessible(true);
        Map<?, ?> ids = (Map<?, ?>) idsField.get(manager);

        // The threshold is held at 128: 128 ids stay, and the 129th clears the stale ones.
        assertEquals(128, played("ambient.cave", 128, "ambient"));
        assertEquals(128, ids.size());
        // The 5 ms sleep puts every recorded time outside the 1 ms window, so the cleanup run by
        // the 129th id removes the other 128.
        Thread.sleep(5);
        assertEquals(1, played("ambient.basalt", 1, "ambient"));
        assertEquals(1, ids.size());
    }

    @Test
    void turnedOffEverySoundPlays() {
        config().soundSpamFix = false;
        // With soundSpamFix off, all 300 plays of one id pass and all 30 block sounds play.
        assertEquals("sound entity.zombie.ambient: played 300 of 300", client.handle("sound entity.zombie.ambient hostile 300"));
        assertEquals(30, played("block.stone.break", 30, "blocks"));
    }
}
