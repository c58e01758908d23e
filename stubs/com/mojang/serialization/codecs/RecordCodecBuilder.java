// Plain stand-in for Mojang DataFixerUpper: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
        private Mu() {}
    }

    private final Function<O, F> getter;
    private final MapCodec<F> decoder;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> decoder) {
        this.getter = getter;
        this.decoder = decoder;
    }

    /** Plumbing for MapCodec.forGetter. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) {
        return (RecordCodecBuilder<O, F>) app;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = unbox(builder.apply(new Instance<>()));
        return new Codec<O>() {
            @Override public <T> DataResult<Pair<O, T>> decode(DynamicOps<T> ops, T input) {
                return built.decoder.decode(ops, input).map(o -> Pair.of(o, input));
            }
        };
    }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, RecordCodecBuilder.Instance.Mu> {
        public static final class Mu implements Applicative.Mu {
            private Mu() {}
        }

        private Instance() {}

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                                                                           App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<App<RecordCodecBuilder.Mu<O>, ?>> parts,
                                                            Function<Object[], R> fn) {
            MapCodec<R> dec = MapCodec.of((ops, in) -> {
                Object[] values = new Object[parts.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = ((RecordCodecBuilder<O, ?>) parts.get(i)).decoder.decode(ops, in);
                    // Stops at the first failing field and reports only its message, whereas
                    // DataFixerUpper joins the errors of every failing field.
                    if (r.result().isEmpty()) return DataResult.error(() -> r.errorMessage().orElse("missing field"));
                    values[i] = r.result().get();
                }
                return DataResult.success(fn.apply(values));
            });
            // The combined builder's getter always returns null and this stub has no encode path,
            // while DataFixerUpper's record codecs also encode.
            return new RecordCodecBuilder<O, R>(o -> null, dec);
        }
    }
}
