// Stand-in for Mojang's DataFixerUpper (not served by any registry): only what quasium calls.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
