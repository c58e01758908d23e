// Plain stand-in for Mojang DataFixerUpper: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
