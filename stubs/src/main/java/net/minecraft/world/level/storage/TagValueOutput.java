// Stand-in for Minecraft's TagValueOutput: a ValueOutput that writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final ProblemReporter problems;
    private final CompoundTag tag;

    private TagValueOutput(ProblemReporter problems, CompoundTag tag) {
        this.problems = problems;
        this.tag = tag;
    }

    public static TagValueOutput createWithContext(ProblemReporter problems, HolderLookup.Provider lookup) {
        // The lookup is ignored, so store encodes with plain NbtOps rather than the registry-aware
        // ops the game builds from it.
        return new TagValueOutput(problems, new CompoundTag());
    }

    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresentOrElse(
                encoded -> tag.put(key, encoded),
                () -> problems.report("Failed to save " + key));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    @Override
    public void putShort(String key, short value) {
        tag.putShort(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public boolean isEmpty() {
        return tag.isEmpty();
    }
}
