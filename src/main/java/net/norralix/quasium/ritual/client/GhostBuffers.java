/*
 * Wraps another MultiBufferSource so that whatever render type a caller asks for, it hands back a
 * buffer for the translucent item sheet, with every vertex's alpha scaled by a fixed factor.
 * getBuffer builds a fresh Faded wrapper on each call. Faded passes position, UV, light, overlay
 * and normal through unchanged and only rewrites the alpha in setColor.
 */
package net.norralix.quasium.ritual.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;

/**
 * Draws into another buffer source with every vertex's alpha scaled, routed to the translucent
 * item sheet so the alpha shows. The brazier uses it for the faded ghosts of missing ingredients.
 */
public class GhostBuffers implements MultiBufferSource {

    private final MultiBufferSource delegate;
    /**
     * Multiplier for the incoming alpha; at 0.5, an opaque alpha of 255 becomes Math.round(127.5)
     * = 128.
     */
    private final float alpha;

    public GhostBuffers(MultiBufferSource delegate, float alpha) {
        this.delegate = delegate;
        this.alpha = alpha;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // The requested type is ignored, so solid or cutout models are also drawn through the
        // translucent sheet, where the reduced alpha actually blends.
        return new Faded(delegate.getBuffer(Sheets.translucentItemSheet()), alpha);
    }

    private record Faded(VertexConsumer inner, float alpha) implements VertexConsumer {

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            inner.addVertex(x, y, z);
            // Returning this rather than inner's result keeps later chained setters on the
            // wrapper, so setColor is still faded.
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alphaValue) {
            inner.setColor(red, green, blue, Math.round(alphaValue * alpha));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            inner.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            inner.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            inner.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            inner.setNormal(x, y, z);
            return this;
        }
    }
}
