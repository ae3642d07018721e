// Stand-in for the game client's entry point. It reads one line at a time from standard input,
// each a packet from the server or an action of the player, handles it through the client's
// classes, and prints what the player would see. The README lists the lines.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenu;

import dev.isxander.yacl3.gui.YACLScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;

public final class Main {
    private final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final ClientPacketListener listener = new ClientPacketListener(new ClientLevel(particleEngine), soundManager);
    private Screen screen;

    /**
     * The args are ignored here, unlike the game's Main, which parses its command-line options and
     * then opens the game window instead of reading commands.
     */
    public static void main(String[] args) throws IOException {
        LogManager.getLogger("Minecraft").info("Starting the stand-in client");
        BuiltInRegistries.bootStrap();
        Main client = new Main();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println(client.handle(line.trim()));
            }
        }
    }

    /** Handles one line; a line that can't be read gives "error: <why>". */
    public String handle(String line) {
        try {
            return run(line);
        } catch (RuntimeException e) {
            return "error: " + e.getMessage();
        }
    }

    private String run(String line) {
        String[] words = line.split("\\s+");
        ClientLevel level = listener.getLevel();
        switch (words[0]) {
            case "add" -> {
                int id = number(words, 1);
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValueOrThrow("entity type", word(words, 2));
                Entity before = level.getEntity(id);
                listener.handleAddEntity(new ClientboundAddEntityPacket(id, type, coordinate(words, 3), coordinate(words, 4), coordinate(words, 5)));
                Entity after = level.getEntity(id);
                return "entity " + id + " " + EntityType.getKey(type).getPath() + ": " + (after != null && after != before ? "spawned" : "not spawned");
            }
            case "remove" -> {
                listener.handleRemoveEntities(new ClientboundRemoveEntitiesPacket(Arrays.stream(words, 1, words.length).mapToInt(Main::number).toArray()));
                return level.getEntityCount() + " entities";
            }
            case "leave" -> {
                listener.clearLevel();
                return level.getEntityCount() + " entities";
            }
            case "name" -> {
                Entity entity = entity(words, Entity.class);
                entity.setCustomName(component(line.split("\\s+", 3), 2));
                return "name of " + entity.getId() + ": " + entity.getName().getString();
            }
            case "text" -> {
                Display.TextDisplay display = entity(words, Display.TextDisplay.class);
                display.setText(component(line.split("\\s+", 4), 3), number(words, 2));
                Display.TextDisplay.CachedInfo info = display.cacheDisplay(Main::splitLines);
                return "text display " + display.getId() + ": " + info.lines().size() + " lines, width " + info.width() + ": "
                        + (info.lines().isEmpty() ? "" : info.lines().get(0));
            }
            case "cloud" -> {
                AreaEffectCloud cloud = entity(words, AreaEffectCloud.class);
                cloud.setCustomParticle(BuiltInRegistries.PARTICLE_TYPE.getValueOrThrow("particle", word(words, 2)));
                return "cloud " + cloud.getId() + ": " + cloud.getParticle();
            }
            case "particles" -> {
                ParticleType particle = BuiltInRegistries.PARTICLE_TYPE.getValueOrThrow("particle", word(words, 1));
                listener.handleParticleEvent(new ClientboundLevelParticlesPacket(particle, coordinate(words, 3), coordinate(words, 4), coordinate(words, 5), number(words, 2)));
                return particleEngine.particles().size() + " particles this tick";
            }
            case "tick" -> {
                level.tickEntities();
                soundManager.tick();
                particleEngine.tick();
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Particle particle : particleEngine.lastTick()) {
                    counts.merge(particle.options().toString(), 1, Integer::sum);
                }
                String summary = counts.entrySet().stream().map(count -> count.getKey() + " " + count.getValue()).reduce((a, b) -> a + ", " + b).map(s -> " (" + s + ")").orElse("");
                return "tick: " + particleEngine.lastTick().size() + " particles" + summary;
            }
            case "lines" -> {
                int count = number(words, 1);
                int color = words.length > 2 ? parseColor(words[2]) : 0xFFFFFFFF;
                DrawableGizmoPrimitives frame = new DrawableGizmoPrimitives();
                for (int i = 0; i < count; i++) {
                    frame.addLine(new Vec3(0, 0, 0), new Vec3(i, 1, 0), color, 1.0F);
                }
                return "frame: " + frame.opaqueLines() + " opaque lines, " + frame.translucentLines() + " translucent lines";
            }
            case "sound" -> {
                SoundSource source = Arrays.stream(SoundSource.values()).filter(s -> s.name().equalsIgnoreCase(word(words, 2))).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("unknown sound source: " + words[2]));
                int count = words.length > 3 ? number(words, 3) : 1;
                int heard = soundManager.heard();
                for (int i = 0; i < count; i++) {
                    listener.handleSoundEvent(new ClientboundSoundPacket(Identifier.parse(words[1]), source));
                }
                return "sound " + words[1] + ": played " + (soundManager.heard() - heard) + " of " + count;
            }
            case "say" -> {
                listener.handleSystemChat(new ClientboundSystemChatPacket(component(line.split("\\s+", 2), 1)));
                String text = listener.getChat().get(listener.getChat().size() - 1);
                return "chat (" + text.length() + " chars): " + text.substring(0, Math.min(100, text.length()));
            }
            case "menu" -> {
                screen = ModMenu.openConfigScreen("crashfixer", screen);
                return String.join("\n", configScreen().lines());
            }
            case "set" -> {
                String[] edit = line.substring(3).trim().split(" = ", 2);
                var option = configScreen().option(edit[0]);
                option.requestSet(word(edit, 1).trim());
                return edit[0] + " = " + option.pendingValue();
            }
            case "save" -> {
                configScreen().save();
                return "saved";
            }
            case "back" -> {
                screen = configScreen().parent();
                return "closed";
            }
            default -> throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    private YACLScreen configScreen() {
        if (screen instanceof YACLScreen open) {
            return open;
        }
        throw new IllegalArgumentException("no config screen is open");
    }

    private <T extends Entity> T entity(String[] words, Class<T> kind) {
        Entity entity = listener.getLevel().getEntity(number(words, 1));
        if (!kind.isInstance(entity)) {
            throw new IllegalArgumentException(entity == null ? "no entity " + words[1] : "entity " + words[1] + " is not a " + kind.getSimpleName());
        }
        return kind.cast(entity);
    }

    /** The font of this client is one column a character: a line holds width characters, and at least one. */
    private static Display.TextDisplay.CachedInfo splitLines(Component text, int width) {
        String string = text.getString();
        List<String> lines = new ArrayList<>();
        int step = Math.max(1, width);
        for (int start = 0; start < string.length(); start += step) {
            lines.add(string.substring(start, Math.min(string.length(), start + step)));
        }
        return new Display.TextDisplay.CachedInfo(lines, width);
    }

    private static String word(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing argument " + index);
        }
        return words[index];
    }

    private static int number(String[] words, int index) {
        return number(word(words, index));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
    }

    private static double coordinate(String[] words, int index) {
        return index < words.length ? number(words, index) : 0;
    }

    private static int parseColor(String hex) {
        try {
            return Integer.parseUnsignedInt(hex, 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not an ARGB hex colour: " + hex);
        }
    }

    /** Reads the game's text format: a string, an array, or an object with text or translate. */
    private static Component component(String[] words, int index) {
        return component(JsonParser.parseString(word(words, index)));
    }

    private static Component component(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            Component first = component(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                first.append(component(array.get(i)));
            }
            return first;
        }
        JsonObject object = json.getAsJsonObject();
        ComponentContents contents;
        if (object.has("text")) {
            contents = new PlainTextContents(object.get("text").getAsString());
        } else if (object.has("translate")) {
            JsonArray with = object.has("with") ? object.getAsJsonArray("with") : new JsonArray();
            Object[] args = with.asList().stream().map(Main::component).toArray();
            contents = new TranslatableContents(object.get("translate").getAsString(), object.has("fallback") ? object.get("fallback").getAsString() : null, args);
        } else {
            throw new IllegalArgumentException("a component needs \"text\" or \"translate\"");
        }
        Component component = new Component(contents, new Style(
                object.has("color") ? object.get("color").getAsString() : null,
                flag(object, "bold"), flag(object, "italic"), flag(object, "underlined"), flag(object, "strikethrough"), flag(object, "obfuscated"),
                object.get("clickEvent"), object.get("hoverEvent"),
                object.has("insertion") ? object.get("insertion").getAsString() : null,
                object.has("font") ? Identifier.parse(object.get("font").getAsString()) : null));
        if (object.has("extra")) {
            object.getAsJsonArray("extra").forEach(extra -> component.append(component(extra)));
        }
        return component;
    }

    private static boolean flag(JsonObject object, String name) {
        return object.has(name) && object.get(name).getAsBoolean();
    }
}
