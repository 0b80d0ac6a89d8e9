// Stand-in for DataFixerUpper's DataResult: a decoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    /** The value; empty on an error. */
    public Optional<R> result() {
        return error == null ? Optional.of(value) : Optional.empty();
    }

    /** The error message; empty on success. */
    public Optional<String> error() {
        return error == null ? Optional.empty() : Optional.of(error.get());
    }

    /** The value; on an error, hands its message to onError and returns empty. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.get());
            return Optional.empty();
        }
        return Optional.of(value);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> next) {
        return error == null ? next.apply(value) : new DataResult<>(null, error);
    }
}
