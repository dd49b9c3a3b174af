// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;

// Render state: every call is a no-op in the stand-in; the shader colour and fog are kept so they can be read back.
public class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static float fogStart;
    private static float fogEnd = 1.0F;
    private static Thread renderThread;

    // Host hook: the thread that counts as the render thread (the first caller otherwise).
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        if (renderThread == null) renderThread = Thread.currentThread();
        return Thread.currentThread() == renderThread;
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    public static void setShaderFogShape(FogShape shape) {
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }
}
