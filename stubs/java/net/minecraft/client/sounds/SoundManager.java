// Stand-in for Minecraft's SoundManager: takes the sounds the client plays; makes no sound.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
