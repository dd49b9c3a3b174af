// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

// Takes vertices and draws nothing; every call returns this consumer.
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f at = pose.transformPosition(x, y, z, new Vector3f());
        return this.addVertex(at.x(), at.y(), at.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return this.addVertex(pose.pose(), x, y, z);
    }

    /**
     * In Minecraft this method, like setUv, setUv1, setUv2 and the three-float setNormal, is
     * abstract; here each is a default that drops its arguments and returns the consumer.
     */
    default VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return this.setColor((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    default VertexConsumer setColor(int argb) {
        return this.setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setUv1(int u, int v) {
        return this;
    }

    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this.setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
    }

    default VertexConsumer setLight(int light) {
        return this.setUv2(light & 0xFFFF, light >> 16 & 0xFFFF);
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(x, y, z, new Vector3f());
        return this.setNormal(normal.x(), normal.y(), normal.z());
    }

    static VertexConsumer discarding() {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                return this;
            }
        };
    }
}
