// Plain stand-in for Mojang DataFixerUpper: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu {
    }

    /** Plumbing: combines the parts into one value built by fn from their results, in order. */
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> fn);
}
