/*
 * Checks the config's life cycle through a scripted client. It covers the file written on first
 * start and read again at the next start, a broken file that leaves the defaults in place, and
 * system properties that change the defaults. It also drives the options screen as text: set, save
 * and back, with each answer compared line by line. Tests that start a client give start the
 * temporary directory, while the screen tests begin from TestClient.fresh.
 */
package cc.elrilor.crashfixer;

import static cc.elrilor.crashfixer.TestClient.send;
import static cc.elrilor.crashfixer.TestClient.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.elrilor.crashfixer.config.CrashFixerConfig;

import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path dir;

    @Test
    void firstStartWritesTheFileAndAnEditTakesEffectAtTheNextStart() throws Exception {
        // A flame packet of 1000 comes back as 128 particles, which shows the default
        // particleMaxPerPacket is in force before anyone edits the file.
        assertTrue(start(dir, List.of(), "particles flame 1000").contains("128 particles this tick"));
        Path file = dir.resolve("config/crashfixer.json5");
        String json = Files.readString(file);
        // The match includes the two-space indent and the trailing comma, so the replace on the
        // next line is sure to find its target in the written layout.
        assertTrue(json.contains("\n  \"particleMaxPerPacket\": 128,\n"), json);
        // The inserted comment line checks that the reader takes json5 comments; the second start
        // must then clamp the same packet to 7.
        Files.writeString(file, json.replace("\"particleMaxPerPacket\": 128", "// edited by hand\n  \"particleMaxPerPacket\": 7"));
        assertTrue(start(dir, List.of(), "particles flame 1000").contains("7 particles this tick"));
    }

    @Test
    void brokenFileIsLoggedAndTheDefaultsKept() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The bare word oops makes the whole file unreadable, so even the valid value of 7 in it
        // must be ignored and the cap stays at 128.
        Files.writeString(dir.resolve("config/crashfixer.json5"), "{ \"particleMaxPerPacket\": 7, oops }");
        String output = start(dir, List.of(), "particles flame 1000");
        assertTrue(output.contains("CrashFixer config load failed; keeping runtime defaults."), output);
        assertTrue(output.contains("128 particles this tick"), output);
    }

    @Test
    void systemPropertiesChangeTheDefaults() throws Exception {
        // The property names differ from the field names, and the window is given in nanoseconds:
        // 60000000000 ns shows on the screen as 60000 ms, and 9 replaces the packet cap of 128.
        String output = start(dir, List.of("-Dcrashfixer.maxParticlesPerPacket=9", "-Dcrashfixer.sound.windowNanos=60000000000"),
                "particles flame 1000", "menu");
        assertTrue(output.contains("9 particles this tick"), output);
        assertTrue(output.contains("    Sound window (ms) = 60000\n"), output);
    }

    @Test
    void screenShowsEveryOptionAndSaveAppliesAtOnceAndWritesTheFile() throws Exception {
        Main client = TestClient.fresh();
        String screen = client.handle("menu");
        assertTrue(screen.startsWith("CrashFixer\n[Protections]\n  Particles & Sound\n    Elder Guardian particle fix = true\n"), screen);
        // Counts the config's instance fields. The screen must show exactly one line indented by
        // four spaces per field, so a field added without a screen entry fails here.
        long fields = Arrays.stream(CrashFixerConfig.class.getFields()).filter(field -> !Modifier.isStatic(field.getModifiers())).count();
        assertEquals(fields, screen.lines().filter(line -> line.startsWith("    ")).count());

        // set answers with the new value, and save applies it at once without a restart, so the
        // next packet of 100 is clamped to 5.
        assertEquals(List.of("Particle max per packet = 5", "saved", "5 particles this tick"),
                send(client, "set Particle max per packet = 5", "save", "particles flame 100"));
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("crashfixer.json5")).contains("\"particleMaxPerPacket\": 5,"));
    }

    @Test
    void backWithoutSaveChangesNothing() throws Exception {
        Main client = TestClient.fresh();
        client.handle("menu");
        // back drops the pending 5, so the packet of 1000 still clamps to 128, and a save
        // afterwards is refused because no screen is open.
        assertEquals(List.of("Particle max per packet = 5", "closed", "128 particles this tick", "error: no config screen is open"),
                send(client, "set Particle max per packet = 5", "back", "particles flame 1000", "save"));
        assertTrue(client.handle("menu").contains("    Particle max per packet = 128\n"));
    }

    @Test
    void fieldsSlidersAndTickBoxesHoldTheirRules() throws Exception {
        Main client = TestClient.fresh();
        client.handle("menu");
        // Numbers are held to each option's range: 0 becomes 1, 99999999 becomes 50000, and 5
        // becomes the cleanup floor of 128. The gizmo value rounds to the nearest 10000, half up:
        // 15000 gives 20000, 14999 gives 10000, and 5000000 stops at 1000000. Text that is not a
        // whole number, or not true or false for a tick box, is refused with an error.
        assertEquals(List.of(
                "Particle max per packet = 1", "Particle max per packet = 50000", "error: not a whole number: 12x",
                "Sound cleanup threshold = 128",
                "Gizmo max lines per group = 20000", "Gizmo max lines per group = 10000", "Gizmo max lines per group = 1000000",
                "error: a tick box takes true or false, not yes", "Sound spam fix = false", "error: no option named Nothing"),
                send(client, "set Particle max per packet = 0", "set Particle max per packet = 99999999", "set Particle max per packet = 12x",
                        "set Sound cleanup threshold = 5",
                        "set Gizmo max lines per group = 15000", "set Gizmo max lines per group = 14999", "set Gizmo max lines per group = 5000000",
                        "set Sound spam fix = yes", "set Sound spam fix = false", "set Nothing = 1"));
        // The refused text left the pending value as it was.
        client.handle("save");
        // The live config holds the last accepted value of 50000, set before the refused 12x.
        assertEquals(50_000, CrashFixerConfig.get().particleMaxPerPacket);
    }
}
