// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // Hands out consumers that draw nothing; endBatch has nothing to flush.
    class BufferSource implements MultiBufferSource {
        private final VertexConsumer sink = VertexConsumer.discarding();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return this.sink;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }

        public void endLastBatch() {
        }
    }
}
