/*
 * Holds each gun's load time, base damage, ranges, spread and bang pitch, and damageAt turns shot
 * distance into damage; Gunshot reads these values for every shot.
 */
package com.zenderio.weapon;

/**
 * Everything that differs between flintlock-shaped guns — a single record, not an
 * inheritance tree, because the shot itself is always the same ray cast.
 *
 * @param effectiveRange blocks flown at full damage
 * @param maxRange blocks the shot can travel at all
 * @param spreadDegrees spread of the shot in degrees
 * @param pitch pitch of the bang
 */
public record GunStats(
    int loadTicks,
    float damage,
    double effectiveRange,
    double maxRange,
    float spreadDegrees,
    float pitch)
{
    /** Fraction of the damage left at maximum range. */
    public static final float MIN_DAMAGE_FRACTION = 0.4f;

    public static final GunStats MUSKET = new GunStats(
        50,     //~2.5s
        16f,
        32d,
        80d,
        1.2f,
        1.4f);

    public static final GunStats PISTOL = new GunStats(
        20,     //one second
        10f,
        8d,
        32d,
        3.5f,
        1.9f);

    /** Full damage inside the effective range, then a linear slide down to the minimum fraction at {@link #maxRange()}. */
    public float damageAt(double distance){
        if(distance <= effectiveRange)
            return damage;

        // The falloff is clamped to 1, so beyond maxRange the damage stays at the minimum
        // fraction. A musket at 56 blocks gives (56-32)/48 = 0.5 and 16 * (1 - 0.5 * 0.6) = 11.2;
        // at 80 blocks or more it gives 6.4.
        double falloff = Math.min(1d, (distance - effectiveRange) / (maxRange - effectiveRange));
        return (float)(damage * (1d - falloff * (1d - MIN_DAMAGE_FRACTION)));
    }
}
