// Stand-in for DataFixerUpper's DynamicOps: how to build and read one serialized form (NBT, JSON, ...).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(List<T> values);

    /**
     * Keys are plain strings in this stub, while the library keys its maps by values of the
     * serialized form itself.
     */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    /** Rebuilds a value of this form in another form: maps, lists, strings and numbers by their kind. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // The library leaves convertTo to each form to implement, but this default probes the
        // input as a map, then a list, then a string, then a number, so the first kind that
        // succeeds wins and anything else becomes empty.
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> converted.put(k, convertTo(out, v)));
            return out.createMap(converted);
        }
        DataResult<List<T>> list = getList(input);
        if (list.isSuccess()) {
            List<U> converted = new ArrayList<>();
            for (T element : list.getOrThrow()) converted.add(convertTo(out, element));
            return out.createList(converted);
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return switch (number.getOrThrow()) {
                case Byte b -> out.createByte(b);
                case Short s -> out.createShort(s);
                case Integer i -> out.createInt(i);
                case Long l -> out.createLong(l);
                case Float f -> out.createFloat(f);
                case Double d -> out.createDouble(d);
                default -> out.createNumeric(number.getOrThrow());
            };
        }
        return out.empty();
    }
}
