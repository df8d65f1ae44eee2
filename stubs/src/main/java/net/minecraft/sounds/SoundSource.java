// Stand-in for Minecraft's SoundSource: the volume category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS,
    HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE, UI
}
