package net.norralix.quasium.client.hint;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** Colours and shapes shared by the hint screens. */
final class HintTheme {

    /** Opaque black. */
    static final int FLAT = 0xFF000000;

    /** Black at a high but not full alpha. */
    static final int TRANSPARENT = 0xDD << 24;

    /** Idle panel rim: a faint warm white. */
    static final int IDLE_TOP = 0x40FFEEDD;
    static final int IDLE_BOTTOM = 0x20FFEEDD;

    /** Hover caption rim: a dark gold. */
    static final int CAPTION_TOP = 0x607A6000;
    static final int CAPTION_BOTTOM = 0x207A6000;

    /** Hover caption text and its shadow. */
    static final int CAPTION_TEXT = 0xFFF6F6E5;
    static final int CAPTION_SHADOW_TOP = 0xFF494949;   // grey edge
    static final int CAPTION_SHADOW_BOTTOM = 0xFF393939; // darker grey falloff

    /** Body text. */
    static final int TEXT = 0xFFEEEEEE;
    static final int TEXT_DARKER = 0xFFA3A3A3;

    /** The sheen's strokes. */
    private static final int STREAK = 0xFF101010;

    /** Wayfinding arrows, without alpha. */
    private static final int NAV_ARROW = 0x00AA9999;

    private HintTheme() {
    }

    /** Rim + frame, like the list panels' boxes. */
    static void box(GuiGraphics graphics, int x, int y, int width, int height, int start, int top, int bottom) {
        // The frame lies 3 pixels outside the area, and its outer ring 1 more. Example: x = 10 and
        // width = 20 give x0 = 7 and x1 = 33.
        int grow = 3;
        int x0 = x - grow;
        int x1 = x + width + grow;
        int y0 = y - grow;
        int y1 = y + height + grow;
        // The four ring strips stop short of the corners, so the corner pixels stay empty.
        graphics.fill(x0, y0 - 1, x1, y0, start);
        graphics.fill(x0 - 1, y0, x0, y1, start);
        graphics.fill(x0, y1, x1, y1 + 1, start);
        graphics.fill(x1, y0, x1 + 1, y1, start);
        // The inside is filled with start first; the rim lines then overwrite its edges.
        graphics.fill(x0, y0, x1, y1, start);
        graphics.fill(x0, y0, x1, y0 + 1, top);
        graphics.fillGradient(x0, y0 + 1, x0 + 1, y1 - 1, top, bottom);
        graphics.fillGradient(x1 - 1, y0 + 1, x1, y1 - 1, top, bottom);
        graphics.fill(x0, y1 - 1, x1, y1, bottom);
    }

    /** One of the sheen's comet streaks: strongest at its head, fading toward the tail. */
    static void streak(GuiGraphics graphics, float deg, int x, int y, int thick, int len) {
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0F);
        // The strip runs down +y from its head, and turning by deg − 90 points it along deg.
        poseStack.mulPose(Axis.ZP.rotationDegrees(deg - 90F));
        int hw = thick / 2;
        // With STREAK's full alpha this gives 159 at the head, 127 at half length, 15 at three
        // quarters and 0 at the tail.
        int near = alpha(STREAK, 0.625F);
        int mid = alpha(STREAK, 0.5F);
        int far = alpha(STREAK, 0.0625F);
        graphics.fillGradient(-hw, 0, hw, len / 2, near, mid);
        graphics.fillGradient(-hw, len / 2, hw, len * 3 / 4, mid, far);
        graphics.fillGradient(-hw, len * 3 / 4, hw, len, far, alpha(STREAK, 0));
        poseStack.popPose();
    }

    /**
     * Wayfinding arrows flanking the nav bar: an inner pair beside the centre,
     * then two longer arrows reaching out to ±90.
     */
    static void navigationArrows(GuiGraphics graphics, int centerX, int y) {
        int bright = 0x40 << 24 | NAV_ARROW;          // most opaque near the buttons
        int dim = 0x20 << 24 | NAV_ARROW;
        int stem = 0x10 << 24 | NAV_ARROW;            // fading as the stem runs
        // The inner tips sit at centerX ∓ 25 with tails meeting at centerX; the outer ones run
        // from ∓95 in to ∓20. A negative w and inset mirror an arrow.
        arrow(graphics, centerX - 20, y, 20, 20, 5, bright, dim);
        arrow(graphics, centerX + 20, y, -20, 20, -5, bright, dim);
        // The longer stems start at ±90 and run back toward the centre.
        arrow(graphics, centerX - 90, y, 70, 20, 5, bright, stem);
        arrow(graphics, centerX + 90, y, -70, 20, -5, bright, stem);
    }

    /** One arrow, its colour fading from the tip to the notched tail. */
    private static void arrow(GuiGraphics graphics, int x, int y, int w, int h, int inset,
                              int middle, int far) {
        // Example: w = 20 and inset = 5 give a total of 30, so the shaft colours sit at 1/6 and
        // 5/6 of the way from middle to far.
        float total = Math.abs(w) + 2F * Math.abs(inset);   // total span
        int midShaft = mix(middle, far,
                Math.abs(inset) / total);      // colour where the tip meets the body
        int outShaft = mix(middle, far,
                (Math.abs(inset) + Math.abs(w)) / total);   // colour at the body's far end
        float half = h / 2F;
        float outShaftEnd = w + inset;

        graphics.pose().pushPose();
        // Shifted by inset so the tip sits at local x 0. The body spans inset to w, and the tail
        // flicks out to w + inset.
        graphics.pose().translate(x - inset, y, 0F);
        Matrix4f pose = graphics.pose().last().pose();
        VertexConsumer out = graphics.bufferSource().getBuffer(RenderType.debugQuads());
        // the tip
        quad(out, pose, 0, half, middle, inset, 0, midShaft, inset, h, midShaft, inset, h, midShaft);
        // the body
        quad(out, pose, inset, 0, midShaft, w, 0, outShaft, w, h, outShaft, inset, h, midShaft);
        // the tail's upper flick
        quad(out, pose, w, 0, outShaft, w, half, outShaft, outShaftEnd, 0, far, outShaftEnd, 0, far);
        // the tail's lower flick
        quad(out, pose, w, h, outShaft, w, half, outShaft, outShaftEnd, h, far, outShaftEnd, h, far);
        graphics.pose().popPose();
    }

    /**
     * Vertices go in the given order. Passing one corner twice makes a triangle, as the tip and
     * the flicks do.
     */
    private static void quad(VertexConsumer out, Matrix4f pose,
                             float x1, float y1, int c1, float x2, float y2, int c2,
                             float x3, float y3, int c3, float x4, float y4, int c4) {
        out.addVertex(pose, x1, y1, 0F).setColor(c1);
        out.addVertex(pose, x2, y2, 0F).setColor(c2);
        out.addVertex(pose, x3, y3, 0F).setColor(c3);
        out.addVertex(pose, x4, y4, 0F).setColor(c4);
    }

    /** The same colour at a fraction of its alpha. */
    static int alpha(int color, float keep) {
        // Only the top byte is scaled, with keep clamped to 0..1. Example: an alpha of 0xAA at 0.5
        // becomes 85.
        return (int) ((color >>> 24) * Mth.clamp(keep, 0F, 1F)) << 24 | (color & 0x00FFFFFF);
    }

    /** Both colours interpolated. */
    static int mix(int color1, int color2, float factor) {
        // Each byte, alpha included, moves separately and is truncated. Factor 0 gives color1 and
        // 1 gives color2; 0x40 to 0x20 at 0.5 gives 0x30.
        int mixed = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int first = color1 >>> shift & 0xFF;
            int second = color2 >>> shift & 0xFF;
            mixed |= (int) (first + (second - first) * factor) << shift;
        }
        return mixed;
    }
}
