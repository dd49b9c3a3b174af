// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
    public static final VertexFormat BLOCK = new VertexFormat("block");
}
