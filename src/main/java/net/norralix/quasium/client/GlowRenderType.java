/*
 * Defines a render type for two-pixel translucent lines that ignore depth, so the lines stay
 * visible behind blocks.
 */
package net.norralix.quasium.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * The class extends RenderType to reach its protected state shards. The constant is the only thing
 * it exposes.
 */
public final class GlowRenderType extends RenderType {

    /**
     * With depth testing off and a color-only write mask, the lines draw over all geometry and
     * leave the depth buffer untouched. Culling is off, and the view offset layering nudges the
     * lines toward the camera.
     */
    public static final RenderType LINES_THROUGH_WALLS = RenderType.create(
            "quasium_lines_through_walls",
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            256,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderType.RENDERTYPE_LINES_SHADER)
                    .setLineState(new RenderStateShard.LineStateShard(java.util.OptionalDouble.of(2.0)))
                    .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .createCompositeState(false));

    /**
     * The private constructor only satisfies the superclass, and nothing here creates an instance.
     */
    private GlowRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }
}
