/*
 * Checks the particle guards through a scripted client: the per-packet clamp, the per-tick budget
 * and its warning, the elder guardian cloud particle, and the cap on gizmo line batches. Each
 * answer reports the particles spawned so far this tick, so successive packets add up until a tick
 * command starts the count again.
 */
package cc.elrilor.crashfixer;

import static cc.elrilor.crashfixer.TestClient.config;
import static cc.elrilor.crashfixer.TestClient.count;
import static cc.elrilor.crashfixer.TestClient.printed;
import static cc.elrilor.crashfixer.TestClient.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParticleTest {
    private Main client;

    @BeforeEach
    void setUp() throws IllegalAccessException {
        client = TestClient.fresh();
    }

    @Test
    void oversizedPacketIsClampedWithAWarning() {
        String printed = printed(client, "particles flame 1000");
        // 1000 is clamped to 128, and the smoke packet of 72 then brings this tick's total to 200.
        assertEquals(1, count(printed, "Clamping particle packet minecraft:flame from 1000 to 128"), printed);
        assertEquals(1, count(printed, "128 particles this tick"), printed);
        assertEquals("200 particles this tick", client.handle("particles smoke 72"));
    }

    @Test
    void spawnsStopAtTheTickBudgetWithOneWarningATick() {
        config().particleMaxPerTick = 300;
        // Two flame packets make 256, the third stops at the budget of 300 with the only warning,
        // and the smoke packet adds nothing. That leaves two answers reading 300.
        String printed = printed(client, "particles flame 128", "particles flame 128", "particles flame 128", "particles smoke 50");
        assertEquals(1, count(printed, "Particle cap (300) reached"), printed);
        assertEquals(2, count(printed, "300 particles this tick"), printed);
        // The tick report lists all 300 as flame, and then the budget starts again from zero.
        assertEquals(List.of("tick: 300 particles (flame 300)", "128 particles this tick"), send(client, "tick", "particles smoke 128"));
    }

    @Test
    void turnedOffTheClampAndThrottleLetEveryParticleThrough() {
        config().particlePacketClamp = false;
        // Without the clamp the packet of 1000 stops at the tick budget of 500. With the throttle
        // off as well, the next 1000 all spawn, for 1500 in the tick.
        assertEquals("500 particles this tick", client.handle("particles flame 1000"));
        config().particleSpawnThrottle = false;
        assertEquals("1500 particles this tick", client.handle("particles flame 1000"));
    }

    @Test
    void elderGuardianCloudEmitsElectricSparkAndLosesItsParticle() {
        // A cloud set to elder_guardian shows electric_spark on its first tick and entity_effect
        // on the next.
        assertEquals(List.of("entity 1 area_effect_cloud: spawned", "cloud 1: elder_guardian", "tick: 1 particles (electric_spark 1)", "tick: 1 particles (entity_effect 1)"),
                send(client, "add 1 area_effect_cloud", "cloud 1 elder_guardian", "tick", "tick"));
        assertEquals(List.of("cloud 1: heart", "tick: 1 particles (heart 1)"), send(client, "cloud 1 heart", "tick"));
        config().elderGuardianParticleFix = false;
        // With elderGuardianParticleFix off, the elder_guardian particle shows as it is.
        assertEquals(List.of("cloud 1: elder_guardian", "tick: 1 particles (elder_guardian 1)"), send(client, "cloud 1 elder_guardian", "tick"));
    }

    @Test
    void gizmoGroupsStopAtTheirCapFlooredAtTheMinimumWithOneWarningPerWindow() throws InterruptedException {
        config().gizmoMaxLinesPerGroup = 5;
        config().gizmoMinLinesPerGroup = 8;
        // The cap of 5 is raised to the minimum of 8. The 1 ms log window, together with the 5 ms
        // sleep, lets the first batch log its warning.
        config().gizmoLogWindowMs = 1;
        Thread.sleep(5);
        String printed = printed(client, "lines 9");
        assertEquals(1, count(printed, "Capping oversized gizmo line batch at 8 lines"), printed);
        config().gizmoLogWindowMs = 60_000;
        // Inside the 60 s window both batches are cut to 8 again without logging, and the 80FFFFFF
        // color puts the second batch among the translucent lines.
        printed = printed(client, "lines 12", "lines 12 80FFFFFF");
        assertEquals(0, count(printed, "Capping"), printed);
        assertEquals(1, count(printed, "frame: 8 opaque lines, 0 translucent lines"), printed);
        assertEquals(1, count(printed, "frame: 0 opaque lines, 8 translucent lines"), printed);
        config().gizmoRenderGuard = false;
        // With gizmoRenderGuard off, all 12 lines are drawn.
        assertEquals("frame: 12 opaque lines, 0 translucent lines", client.handle("lines 12"));
    }
}
