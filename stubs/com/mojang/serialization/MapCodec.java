// Plain stand-in for Mojang DataFixerUpper: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Plumbing: a decode function over any ops. */
    public interface Fn<A> {
        DataResult<A> apply(DynamicOps<Object> ops, Object input);
    }

    /** Decodes this value from a map-shaped input. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** Plumbing: a map codec from a decode function over any ops. */
    public static <A> MapCodec<A> of(Fn<A> dec) {
        return new MapCodec<A>() {
            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return dec.apply((DynamicOps<Object>) ops, input);
            }
        };
    }
}
