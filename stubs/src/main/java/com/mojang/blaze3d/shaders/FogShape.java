// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
