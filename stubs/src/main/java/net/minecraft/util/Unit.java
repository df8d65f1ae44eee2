// Stand-in for Minecraft's Unit: the one value that carries no data (a flag component's value).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import java.util.Map;
import net.minecraft.network.codec.StreamCodec;

public enum Unit {
    INSTANCE;

    /** Written as an empty map; anything reads back as INSTANCE. */
    public static final Codec<Unit> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Unit input) {
            return DataResult.success(ops.createMap(Map.of()));
        }

        @Override
        public <T> DataResult<Unit> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(INSTANCE);
        }
    };

    /** Sends nothing. */
    public static final StreamCodec<ByteBuf, Unit> STREAM_CODEC = StreamCodec.of((buf, v) -> { }, buf -> INSTANCE);
}
