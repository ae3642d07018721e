// Stand-in for Minecraft's SoundInstance: one playing of a sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public record SoundInstance(Identifier location, SoundSource source) {
    public Identifier getLocation() {
        return location;
    }

    public SoundSource getSource() {
        return source;
    }
}
