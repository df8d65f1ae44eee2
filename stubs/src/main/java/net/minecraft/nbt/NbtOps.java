// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags, so codecs read and write NBT.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createNumeric(Number v) { return DoubleTag.valueOf(v.doubleValue()); }
    @Override public Tag createByte(byte v) { return ByteTag.valueOf(v); }
    @Override public Tag createShort(short v) { return ShortTag.valueOf(v); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    @Override public Tag createDouble(double v) { return DoubleTag.valueOf(v); }
    @Override public Tag createString(String v) { return StringTag.valueOf(v); }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    /** Lists, and the int/long/byte arrays, read as lists of tags. */
    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return switch (input) {
            case ListTag l -> DataResult.success(List.copyOf(l));
            case IntArrayTag a -> DataResult.success(java.util.Arrays.stream(a.getAsIntArray()).<Tag>mapToObj(IntTag::valueOf).toList());
            case LongArrayTag a -> DataResult.success(java.util.Arrays.stream(a.getAsLongArray()).<Tag>mapToObj(LongTag::valueOf).toList());
            case ByteArrayTag a -> {
                List<Tag> out = new java.util.ArrayList<>();
                for (byte b : a.getAsByteArray()) out.add(ByteTag.valueOf(b));
                yield DataResult.success(out);
            }
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    /** NBT into NBT is the same tag (a copy), so arrays keep their types. */
    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        return out == this ? (U) input.copy() : DynamicOps.super.convertTo(out, input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        c.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        return DataResult.success(map);
    }
}
