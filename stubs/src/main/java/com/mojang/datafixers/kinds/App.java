// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
