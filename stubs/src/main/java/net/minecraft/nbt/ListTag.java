// Stand-in for Minecraft's ListTag: an ordered list of tags, written with one element type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public Optional<ListTag> asList() { return Optional.of(this); }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    private Optional<Tag> opt(int i) { return i >= 0 && i < list.size() ? Optional.of(list.get(i)) : Optional.empty(); }

    public Optional<Integer> getInt(int i) { return opt(i).flatMap(Tag::asInt); }
    public int getIntOr(int i, int def) { return getInt(i).orElse(def); }

    /** The single element type, or TAG_COMPOUND when the elements differ (each is then wrapped). */
    byte elementType() {
        if (list.isEmpty()) return TAG_END;
        byte first = list.getFirst().getId();
        return list.stream().allMatch(t -> t.getId() == first) ? first : TAG_COMPOUND;
    }

    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>();
        list.forEach(t -> copied.add(t.copy()));
        return new ListTag(copied);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte type = elementType();
        out.writeByte(type);
        out.writeInt(list.size());
        boolean mixed = !list.isEmpty() && list.stream().anyMatch(t -> t.getId() != type);
        for (Tag t : list) {
            // Compounds are written as they are, even one whose only key is the empty string,
            // which NbtIo then unwraps into its value on reading; the game wraps such a compound
            // again in any compound-typed list, so it survives a round trip.
            if (mixed && !(t instanceof CompoundTag)) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", t);
                wrapper.write(out);
            } else {
                t.write(out);
            }
        }
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag t && t.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
