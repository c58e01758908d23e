// Plain stand-in for Mojang DataFixerUpper: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = Codecs.of((ops, in) -> ops.getStringValue(in));
    Codec<Integer> INT = Codecs.of((ops, in) -> ops.getNumberValue(in).map(Number::intValue));
    Codec<Float> FLOAT = Codecs.of((ops, in) -> ops.getNumberValue(in).map(Number::floatValue));

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of((ops, in) -> ops.get(in, name).flatMap(v -> self.parse(ops, v)));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return MapCodec.of((ops, in) -> {
            DataResult<Object> v = ops.get(in, name);
            return v.result().isPresent() ? self.parse(ops, v.result().get()) : DataResult.success(defaultValue);
        });
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return Codecs.of((ops, in) -> ops.getStream(in).flatMap(s -> {
            List<A> out = new ArrayList<>();
            for (Object e : (Iterable<Object>) s::iterator) {
                DataResult<A> r = self.parse(ops, e);
                // Stops at the first bad element; DataFixerUpper decodes on and keeps the good
                // ones as a partial result.
                if (r.result().isEmpty()) return DataResult.error(() -> r.errorMessage().orElse("bad list element"));
                out.add(r.result().get());
            }
            return DataResult.success(out);
        }));
    }

    /**
     * from is ignored since this stub only decodes; DataFixerUpper encodes with it.
     */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return Codecs.of((ops, in) -> self.parse(ops, in).flatMap(a -> to.apply(a).map(s -> (S) s)));
    }
}
