// Stand-in for Minecraft's NbtAccounter: counts the bytes read and stops at a quota.
package net.minecraft.nbt;

public final class NbtAccounter {
    private final long quota;
    private long used;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    public void accountBytes(long bytes) {
        used += bytes;
        if (used > quota) throw new NbtAccounterException("Tried to read NBT tag larger than " + quota + " bytes");
    }

    /** Thrown when a read goes over the quota. */
    public static class NbtAccounterException extends RuntimeException {
        public NbtAccounterException(String message) {
            super(message);
        }
    }
}
