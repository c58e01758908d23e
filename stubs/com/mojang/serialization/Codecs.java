// Plain stand-in for Mojang DataFixerUpper: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** Package helper: codecs built from a decode function. */
final class Codecs {
    private Codecs() {}

    static <A> Codec<A> of(MapCodec.Fn<A> dec) {
        return new Codec<A>() {
            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return dec.apply((DynamicOps<Object>) ops, input).map(a -> Pair.of(a, input));
            }
        };
    }
}
