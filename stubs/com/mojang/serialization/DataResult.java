// Plain stand-in for Mojang DataFixerUpper: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Errors here never hold a partial result, unlike DataFixerUpper's, which may carry one.
 */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<String> errorMessage() { return error == null ? Optional.empty() : Optional.of(error.get()); }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error == null ? success(f.apply(value)) : error(error);
    }
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return error == null ? f.apply(value) : error(error);
    }
    @Override public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error.get() + "]"; }
}
