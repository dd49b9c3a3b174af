// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.platform;

public class Lighting {
}
