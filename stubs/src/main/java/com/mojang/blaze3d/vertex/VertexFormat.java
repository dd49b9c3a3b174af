// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        ;
    }
}
