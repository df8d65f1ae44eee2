// Stand-in for DataFixerUpper's Codec: turns a value into a serialized form (via DynamicOps) and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = primitive(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Integer> INT = numeric(DynamicOps::createInt, Number::intValue);
    Codec<Long> LONG = numeric(DynamicOps::createLong, Number::longValue);
    Codec<Float> FLOAT = numeric(DynamicOps::createFloat, Number::floatValue);
    Codec<Double> DOUBLE = numeric(DynamicOps::createDouble, Number::doubleValue);
    Codec<String> STRING = primitive(DynamicOps::createString, DynamicOps::getStringValue);

    /** How a primitive is written with some ops. */
    interface Writer<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }

    /** How a primitive is read with some ops. */
    interface Reader<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    private static <A> Codec<A> primitive(Writer<A> writer, Reader<A> reader) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success(writer.write(ops, input));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return reader.read(ops, input);
            }
        };
    }

    /** A number codec: written with {@code create}, read back as {@code narrow} of any number. */
    interface NumberWriter<A> {
        <T> T create(DynamicOps<T> ops, A value);
    }

    private static <A extends Number> Codec<A> numeric(NumberWriter<A> create, Function<Number, A> narrow) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success(create.create(ops, input));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(narrow);
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>(input.size());
                for (A a : input) {
                    DataResult<T> encoded = element.encodeStart(ops, a);
                    // Returns at the first element that fails to encode; DataFixerUpper encodes
                    // every element and returns the errors with a partial list.
                    if (encoded.isError()) return DataResult.error(() -> encoded.error().orElseThrow());
                    out.add(encoded.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(list -> {
                    List<A> out = new ArrayList<>(list.size());
                    for (T t : list) {
                        DataResult<A> parsed = element.parse(ops, t);
                        // Stops at the first unreadable element with no partial result;
                        // DataFixerUpper keeps the readable elements as a partial result beside
                        // the combined errors.
                        if (parsed.isError()) return DataResult.error(() -> parsed.error().orElseThrow());
                        out.add(parsed.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Like xmap, but reading may fail with an error. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into) {
                return self.encodeStart(ops, input).map(t -> {
                    into.put(name, t);
                    return into;
                });
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return self.parse(ops, value);
            }
        };
    }

    /** A field that may be missing; a present but unreadable value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> into) {
                if (input.isEmpty()) return DataResult.success(into);
                return self.fieldOf(name).encode(input.get(), ops, into);
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return self.parse(ops, value).map(Optional::of);
            }
        };
    }

    /** A field that reads as {@code defaultValue} when missing and is left out when it equals it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into) {
                return optional.encode(Objects.equals(input, defaultValue) ? Optional.empty() : Optional.of(input), ops, into);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(o -> o.orElse(defaultValue));
            }
        };
    }

    /** A map whose keys are written as strings through the key codec. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    // Keys must encode to a string here; DataFixerUpper passes the encoded key to
                    // the ops as it is.
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    // The first failing entry ends encoding; DataFixerUpper goes on and returns
                    // the errors with a partial map.
                    if (key.isError()) return DataResult.error(() -> key.error().orElseThrow());
                    if (value.isError()) return DataResult.error(() -> value.error().orElseThrow());
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new HashMap<>();
                    for (Map.Entry<String, T> entry : map.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        // Stops at the first bad entry with no partial result; DataFixerUpper
                        // keeps the good entries and joins the errors.
                        if (key.isError()) return DataResult.error(() -> key.error().orElseThrow());
                        if (value.isError()) return DataResult.error(() -> value.error().orElseThrow());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Map.copyOf(out));
                });
            }
        };
    }
}
