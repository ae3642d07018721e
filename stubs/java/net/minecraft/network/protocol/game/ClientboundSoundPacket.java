// Stand-in for Minecraft's ClientboundSoundPacket: the server plays a sound.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public record ClientboundSoundPacket(Identifier sound, SoundSource source) {
}
