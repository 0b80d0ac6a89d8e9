// Stand-in for Minecraft's SimpleSoundInstance: a sound event at a volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A UI sound at full volume. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        // Uses a volume of 1.0 in this stub, unlike Minecraft, whose two-argument forUI plays UI
        // sounds at 0.25.
        return forUI(sound, pitch, 1.0f);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    @Override
    public SoundEvent getSound() {
        return sound;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
