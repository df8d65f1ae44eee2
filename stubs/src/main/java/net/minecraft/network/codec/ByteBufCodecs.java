// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs and list/optional wrappers.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, v) -> {
        int value = v;
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }, buf -> {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    });

    StreamCodec<ByteBuf, Vector3fc> VECTOR3F = StreamCodec.of((buf, v) -> {
        buf.writeFloat(v.x());
        buf.writeFloat(v.y());
        buf.writeFloat(v.z());
    }, buf -> new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()));

    /** A count, then each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, list) -> {
            VAR_INT.encode(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int n = VAR_INT.decode(buf);
            // The list is presized to the full decoded count, where Minecraft caps the starting
            // capacity at 65536.
            List<V> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(element.decode(buf));
            return list;
        });
    }

    /** A presence flag, then the value if present. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }
}
