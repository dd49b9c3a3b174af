// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
