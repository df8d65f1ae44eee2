// Stand-in for Minecraft's ChunkPos: a chunk's x and z, packable into a long.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {

    public long pack() {
        return pack(x, z);
    }

    public static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }
}
