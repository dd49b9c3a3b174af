// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

// The mouse: the cursor position (xpos/ypos, in window pixels) and whether it is grabbed.
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public double xpos() {
        return this.xpos;
    }

    public double ypos() {
        return this.ypos;
    }

    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public boolean isMouseGrabbed() {
        return this.mouseGrabbed;
    }

    public void grabMouse() {
        this.mouseGrabbed = true;
    }

    public void releaseMouse() {
        this.mouseGrabbed = false;
    }
}
