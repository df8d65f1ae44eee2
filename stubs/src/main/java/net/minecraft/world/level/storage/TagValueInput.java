// Stand-in for Minecraft's TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter problems;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter problems, CompoundTag tag) {
        this.problems = problems;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter problems, HolderLookup.Provider lookup, CompoundTag tag) {
        // The lookup is ignored and reads use plain NbtOps, whereas the game builds registry-aware
        // ops from it, so codecs that resolve registry entries fail here.
        return new TagValueInput(problems, tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) return Optional.empty();
        var result = codec.parse(NbtOps.INSTANCE, value);
        if (result.isError()) problems.report("Failed to read " + key + ": " + result.error().orElse(""));
        return result.result();
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    @Override
    public int getShortOr(String key, short fallback) {
        return tag.getShortOr(key, fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return tag.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }
}
