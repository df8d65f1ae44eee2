// Stand-in for Minecraft's UUIDUtil: UUIDs as four ints.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    /** Written as four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(
        l -> l.size() == 4 ? DataResult.success(uuidFromIntArray(new int[] {l.get(0), l.get(1), l.get(2), l.get(3)}))
            : DataResult.error(() -> "UUID needs 4 ints, got " + l),
        u -> {
            // Encodes as a list of ints, whereas Minecraft's codec uses an int stream, which NBT
            // stores as an int array.
            int[] a = uuidToIntArray(u);
            return List.of(a[0], a[1], a[2], a[3]);
        });

    private UUIDUtil() {
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }
}
