// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.audio;

// A playing sound source; the stand-in plays nothing, it only numbers its sources.
public class Channel {
    private static int nextSource = 1;

    private final int source;

    public Channel() {
        this.source = nextSource++;
    }

    public int source() {
        return this.source;
    }
}
