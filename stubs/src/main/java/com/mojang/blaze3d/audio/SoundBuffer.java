// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.audio;

// Decoded sound data; the stand-in holds no samples.
public class SoundBuffer {
}
