// Stand-in for Minecraft's SoundManager: counts the sounds that are heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private int heard;

    public void play(SoundInstance sound) {
        heard++;
    }

    public void tick() {
    }

    public int heard() {
        return heard;
    }
}
