// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.platform;

// The game window: no real window, only its sizes and a GUI scale.
public final class Window {
    private int screenWidth;
    private int screenHeight;
    private int guiScale = 2;

    public Window(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    // There is no GLFW window and GLFW is never initialised: the handle is not null, so GLFW takes it and answers as
    // uninitialised (a resize changes nothing, a mouse button reads released).
    public long getWindow() {
        return 1L;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getWidth() {
        return this.screenWidth;
    }

    public int getHeight() {
        return this.screenHeight;
    }

    public void setSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public double getGuiScale() {
        return this.guiScale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = Math.max(1, (int) scale);
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(this.screenWidth / (double) this.guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(this.screenHeight / (double) this.guiScale);
    }
}
