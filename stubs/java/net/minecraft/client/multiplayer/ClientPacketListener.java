// Stand-in for Minecraft's ClientPacketListener: handles the server's packets for the level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public class ClientPacketListener {
    private final RandomSource random = new RandomSource();
    private ClientLevel level;
    private final SoundManager soundManager;
    private final List<String> chat = new ArrayList<>();

    public ClientPacketListener(ClientLevel level, SoundManager soundManager) {
        this.level = level;
        this.soundManager = soundManager;
    }

    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        // The entity made by create is used with no null check here, unlike the game, which skips
        // the packet when no entity can be created.
        Entity entity = packet.getType().create(this.level);
        entity.setId(packet.getId());
        entity.setPos(packet.getX(), packet.getY(), packet.getZ());
        this.level.addEntity(entity);
    }

    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        for (int id : packet.getEntityIds()) {
            this.level.removeEntity(id);
        }
    }

    public void handleParticleEvent(ClientboundLevelParticlesPacket packet) {
        // A count of zero spawns nothing here, unlike the game, which then spawns one particle
        // whose speed comes from the packet's max speed and distances.
        for (int i = 0; i < packet.getCount(); i++) {
            this.level.addParticle(packet.getParticle(), packet.isOverrideLimiter(), packet.alwaysShow(),
                    packet.getX() + this.random.nextGaussian() * packet.getXDist(),
                    packet.getY() + this.random.nextGaussian() * packet.getYDist(),
                    packet.getZ() + this.random.nextGaussian() * packet.getZDist(),
                    0, 0, 0);
        }
    }

    public void handleSoundEvent(ClientboundSoundPacket packet) {
        this.soundManager.play(new SoundInstance(packet.sound(), packet.source()));
    }

    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        this.chat.add(packet.content().getString());
    }

    /** The player leaves the level: every entity goes. */
    public void clearLevel() {
        this.level.clearEntities();
    }

    public ClientLevel getLevel() {
        return level;
    }

    public List<String> getChat() {
        return chat;
    }
}
