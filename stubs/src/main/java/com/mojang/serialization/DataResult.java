// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import org.jspecify.annotations.Nullable;

public final class DataResult<R> {
    private final @Nullable R value;
    private final @Nullable Supplier<String> error;

    private DataResult(@Nullable R value, @Nullable Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    /**
     * The message string itself comes back here, whereas the library's error() gives an Optional
     * holding its Error record, which carries the message supplier and any partial result.
     */
    public Optional<String> error() {
        return error == null ? Optional.empty() : Optional.of(error.get());
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error != null ? error(error) : success(function.apply(value));
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return error != null ? error(error) : function.apply(value);
    }

    @Override
    public String toString() {
        return error != null ? "DataResult.Error[" + error.get() + "]" : "DataResult.Success[" + value + "]";
    }
}
