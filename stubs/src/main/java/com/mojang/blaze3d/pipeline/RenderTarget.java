// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.pipeline;

// A frame buffer: the stand-in holds only its size.
public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
