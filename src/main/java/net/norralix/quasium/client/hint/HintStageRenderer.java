package net.norralix.quasium.client.hint;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.client.geode.QuasiumCrustModel;
import net.norralix.quasium.hint.HintScene;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/** Draws a hint scene's blocks and marks. */
final class HintStageRenderer {

    /** Where the orbiting camera starts. */
    static final float START_YAW = 215F;
    /** The pitch the scene is always shown from. */
    private static final float PITCH = 35F;
    /** The largest scale, in pixels per block. */
    private static final float BLOCK_PIXELS = 30F;
    /** The z the scene and its marks are drawn at. */
    private static final float DEPTH = 400F;
    /** How many ticks a block takes to drop in. */
    private static final float DROP_TICKS = 8F;
    /** How far above its resting place a block hovers before dropping. */
    private static final float DROP_HEIGHT = 1.4F;
    /** The most ticks between one block starting to drop and the next. */
    private static final float DROP_STAGGER = 2F;
    /** Total ticks over which all blocks start dropping. */
    private static final float DROP_SPREAD = 24F;
    /** A light grey; the outline's alpha is added when drawn. */
    private static final int OUTLINE_COLOR = 0x00EEEEEE;
    /** The shadow wall's colour at its top. */
    private static final int SHADOW = 0x66000000;
    /** The placement flash colour. */
    private static final int FLASH = 0xAAC6FFC9;
    /** How tall the shadow wall below the floor is, in blocks. */
    private static final float SHADOW_DEPTH = 4F;
    /** A small offset, 1/512 of a block. */
    private static final float NUDGE = 1F / 512F;
    /** How high the icons bob. */
    private static final double BOB = 0.08D;

    private HintStageRenderer() {
    }

    /** The scale that fits the scene into the given area, capped at {@link #BLOCK_PIXELS}. */
    static float scale(AABB bounds, float width, float height) {
        // The horizontal diagonal, the widest the footprint can look at any yaw. It is kept at
        // least half a block so a zero-width scene cannot blow the scale up. Example: 3 by 4
        // blocks gives 5.
        double diagonal = Math.max(0.5D, Math.sqrt(bounds.getXsize() * bounds.getXsize()
                + bounds.getZsize() * bounds.getZsize()));
        // The tightest bound under the current view: the projected width plus the height it lifts.
        double projected = diagonal * Math.sin(Math.toRadians(PITCH))
                + bounds.getYsize() * Math.cos(Math.toRadians(PITCH));
        // Example: a 3×2×4 scene in 200×150 pixels gives 200/5 = 40 and 150/(5·0.57 + 2·0.82 ≈
        // 4.51) ≈ 33, so the cap of 30 wins.
        return (float) Math.min(BLOCK_PIXELS, Math.min(width / diagonal, height / projected));
    }

    /**
     * Draws the blocks and the marks; returns the matrix used, so the caller can
     * project a step's extra annotations against the very same view.
     */
    static Matrix4f render(GuiGraphics graphics, HintStage stage, HintScene.Step step,
                           float centerX, float centerY, float scale, float yaw, float stepTime,
                           float intro, float alpha, float placeFlash) {
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        // Pivot before the scene is drawn, so it orbits its own middle.
        Vec3 mid = stage.bounds().getCenter();
        // These apply to the scene in reverse order: it is first centred on mid, then turned by
        // yaw, tilted by PITCH, scaled and moved to the screen point. The y scale is negated
        // because GUI y grows downward.
        poseStack.translate(centerX, centerY, DEPTH);
        poseStack.scale(scale, -scale, scale);
        poseStack.mulPose(Axis.XP.rotationDegrees(PITCH));
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.translate(-mid.x, -mid.y, -mid.z);

        // Copied because the stack's top matrix is popped below; the copy stays valid for the
        // marks and for the caller.
        Matrix4f pose = new Matrix4f(poseStack.last().pose());
        drawBlocks(graphics, stage, stepTime);
        drawShadows(graphics, stage, placeFlash);
        poseStack.popPose();
        // Blocks are done; clear depth so the marks draw over them.
        graphics.flush();
        // The flush must come first, so the buffered blocks are drawn before their depth is wiped.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        drawHighlight(graphics, pose, step.highlight(), alpha);
        List<HintScene.Icon> icons = step.icons();
        for (int i = 0; i < icons.size(); i++) {
            // Each icon's bob runs 7 ticks behind the one before it.
            drawIcon(graphics, pose, icons.get(i), intro + i * 7F);
        }
        // Clear depth again so the caller's later drawing is not hidden by the scene.
        graphics.flush();
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        return pose;
    }

    // ---- blocks -----------------------------------------------------------------

    /** Draws every placed block through the ordinary block renderer. */
    private static void drawBlocks(GuiGraphics graphics, HintStage stage, float stepTime) {
        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        PoseStack poseStack = graphics.pose();
        // Blocks use 3D item lighting, full-bright light and no overlay, so their look does not
        // depend on the world's light.
        Lighting.setupFor3DItems();
        for (Map.Entry<BlockPos, BlockState> entry : stage.blocks().entrySet()) {
            BlockPos pos = entry.getKey();
            float drop = drop(stage.dropOrder(pos), stage.dropCount(), stepTime);
            // A block whose drop has not begun is skipped, not drawn at the top.
            if (drop < 0) {
                continue;
            }
            poseStack.pushPose();
            // Lift a block that is still dropping in.
            poseStack.translate(pos.getX(), pos.getY() + drop, pos.getZ());
            blocks.renderSingleBlock(entry.getValue(), poseStack, graphics.bufferSource(),
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, QuasiumCrustModel.ALWAYS_REVEALED, null);
            poseStack.popPose();
        }
        // Flushed so the blocks are drawn before the shadow quads share the buffer.
        graphics.flush();
    }

    /** How far a block still hangs above its resting place; negative if it has not begun to drop. */
    private static float drop(int layer, int layers, float stepTime) {
        // A negative layer means the block has no drop order; it rests in place from the start.
        if (layer < 0) {
            return 0F;
        }
        float span = DROP_SPREAD / layers;                 // the whole build, however many blocks
        float stagger = Math.min(DROP_STAGGER, span);      // more blocks = denser stagger
        // Example: 4 layers give span 6 and stagger 2. Layer 3 at stepTime 10 has progress 0.5, so
        // 0.125 of DROP_HEIGHT, about 0.18 blocks, remains. Past 12 layers the stagger shrinks, so
        // every block starts within 24 ticks.
        float progress = (stepTime - layer * stagger) / DROP_TICKS;
        if (progress < 0) {
            return -1F;                                    // not begun; invisible
        }
        float left = 1F - Math.min(1F, progress);          // 1 freshly drawn, 0 landed
        float eased = left * left * left;                              // cubic ease-out
        return eased * DROP_HEIGHT;
    }

    /**
     * Ground-contact shadows —one ring of faded quads hugging the floor outline,
     * with a flash band above them after a placement.
     */
    private static void drawShadows(GuiGraphics graphics, HintStage stage, float placeFlash) {
        // floor is the side of the square footprint, spanning 0 to floor on x and z; without one
        // there is nothing to shade.
        int floor = stage.floor();
        if (floor <= 0) {
            return;
        }
        float achieved = placeFlash * 0.9F;
        // This is 1 − (2a² − 1)²: 0 at a = 0, 1 at a ≈ 0.71, and about 0.62 at a = 0.9. It sets
        // the band's height, while achieved sets its alpha.
        float overshoot = 1F - (achieved * achieved * 2F - 1F) * (achieved * achieved * 2F - 1F);
        Matrix4f pose = graphics.pose().last().pose();
        VertexConsumer out = graphics.bufferSource().getBuffer(RenderType.debugQuads());
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Only walls on the far side are drawn, so none hangs between the camera and the scene.
            if (pose.transformDirection(side.getStepX(), 0F, side.getStepZ(), new Vector3f()).z() <= 0) {
                continue;
            }
            // The shadow fades from SHADOW at y = −1 to transparent at y = −5.
            wall(out, pose, side, floor, -1F - SHADOW_DEPTH, -1F, 0, SHADOW);
            if (overshoot > 0F) {
                // The flash band runs from y = −1 up to −0.5 + 0.75·overshoot, so it reaches at
                // most 0.25.
                wall(out, pose, side, floor, -1F, -0.5F + 0.75F * overshoot,
                        HintTheme.alpha(FLASH, achieved), FLASH & 0x00FFFFFF);
            }
        }
        graphics.flush();
    }

    /** One face of the shadow wall. */
    private static void wall(VertexConsumer out, Matrix4f pose, Direction side, int floor,
                             float botLayer, float topLayer, int botColor, int topColor) {
        // The wall sits 1/256 of a block outside the footprint edge, so it never shares a plane
        // with block faces. Example: floor 5 on EAST centres at (5.004, 2.5) and spans z 0 to 5.
        float gap = 1F / 256F + (float) floor / 2F;
        float cx = floor / 2F + side.getStepX() * gap;
        float cz = floor / 2F + side.getStepZ() * gap;
        float ux = side.getStepZ() * floor / 2F;
        float uz = side.getStepX() * floor / 2F;
        out.addVertex(pose, cx - ux, topLayer, cz - uz).setColor(topColor);
        out.addVertex(pose, cx + ux, topLayer, cz + uz).setColor(topColor);
        out.addVertex(pose, cx + ux, botLayer, cz + uz).setColor(botColor);
        out.addVertex(pose, cx - ux, botLayer, cz - uz).setColor(botColor);
    }

    // ---- annotations --------------------------------------------------------------

    /** Outlines the highlighted cells in flat screen space, so the lines keep their width. */
    private static void drawHighlight(GuiGraphics graphics, Matrix4f pose, List<BlockPos> cells, float alpha) {
        // Below 1/16 the alpha byte would be 15 or less.
        if (cells.isEmpty() || alpha < 0.0625F) {
            return;
        }
        // The width follows the zoom at one sixteenth of the pixels per block, and never less than
        // one pixel; 30 gives 1.875.
        float thickness = Math.max(1F, pose.getScale(new Vector3f()).x() / 16F);
        int color = Mth.floor(alpha * 255F) << 24 | OUTLINE_COLOR;
        VertexConsumer out = graphics.bufferSource().getBuffer(RenderType.debugQuads());
        // This is the outer GUI matrix without the scene's rotation. Edges are projected through
        // pose by hand and laid flat at DEPTH.
        Matrix4f flat = graphics.pose().last().pose();
        for (Edge edge : edges(cells)) {
            Vector3f from = pose.transformPosition(edge.start().getX(), edge.start().getY(), edge.start().getZ(),
                    new Vector3f());
            BlockPos end = edge.start().relative(edge.axis(), 1);
            Vector3f to = pose.transformPosition(end.getX(), end.getY(), end.getZ(), new Vector3f());
            drawEdge(out, flat, from, to, thickness, color);
        }
        graphics.flush();
    }

    /** One unit edge of the highlighted shape: its start corner and the axis it runs along. */
    private record Edge(BlockPos start, Direction.Axis axis) {
    }

    /**
     * The edges of the highlighted shape's outer surface, each once.
     */
    private static Set<Edge> edges(List<BlockPos> cells) {
        // Duplicate cells collapse here. Neighbouring cells share ribs, so seen keeps each rib
        // from being tested twice.
        Set<BlockPos> filled = new HashSet<>(cells);
        Set<Edge> seen = new HashSet<>();
        Set<Edge> outermost = new HashSet<>();
        for (BlockPos cell : filled) {
            for (Direction.Axis axis : Direction.Axis.values()) {
                // The other two axes span the face these ribs cross.
                Direction.Axis u = Direction.Axis.values()[(axis.ordinal() + 1) % 3];
                Direction.Axis v = Direction.Axis.values()[(axis.ordinal() + 2) % 3];
                for (int cut = 0; cut < 4; cut++) {
                    // cut's two bits pick the four corners of the cell's face across axis; the rib
                    // runs one block along axis from start.
                    BlockPos start = cell.relative(u, cut & 1).relative(v, cut >> 1);
                    Edge edge = new Edge(start, axis);
                    if (!seen.add(edge)) {
                        continue;
                    }
                    boolean here = filled.contains(start);
                    // The four cells around a rib are start, start − u, start − v and start − u −
                    // v.
                    boolean side = filled.contains(start.relative(u, -1));
                    boolean above = filled.contains(start.relative(v, -1));
                    boolean diagonal = filled.contains(start.relative(u, -1).relative(v, -1));
                    int count = (here ? 1 : 0) + (side ? 1 : 0) + (above ? 1 : 0) + (diagonal ? 1 : 0);
                    // An odd number of filled cells around the rib makes a corner; two
                    // diagonal ones meet only along it. Flat faces and full interiors are skipped.
                    if (count % 2 == 1 || (count == 2 && here == diagonal)) {
                        outermost.add(edge);
                    }
                }
            }
        }
        return outermost;
    }

    /** One rib, pushed to a quad of constant screen width. */
    private static void drawEdge(VertexConsumer out, Matrix4f pose, Vector3f from, Vector3f to,
                                 float thickness, int color) {
        float dx = to.x() - from.x();
        float dy = to.y() - from.y();
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Only screen x and y count here. This check also keeps the division below away from zero.
        if (length < 0.01F) {
            return;                                  // end-on —the rib faces the camera
        }
        // The normal (−dy, dx), scaled to half the thickness, makes the quad thickness pixels wide
        // whatever the rib's direction.
        float px = -dy / length * thickness / 2F;
        float py = dx / length * thickness / 2F;
        out.addVertex(pose, from.x() + px, from.y() + py, DEPTH).setColor(color);
        out.addVertex(pose, from.x() - px, from.y() - py, DEPTH).setColor(color);
        out.addVertex(pose, to.x() - px, to.y() - py, DEPTH).setColor(color);
        out.addVertex(pose, to.x() + px, to.y() + py, DEPTH).setColor(color);
    }

    private static void drawIcon(GuiGraphics graphics, Matrix4f pose, HintScene.Icon icon, float time) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(icon.item()));
        // An id that yields an empty stack draws no icon.
        if (stack.isEmpty()) {
            return;
        }
        // A slow rise and fall, offset per marker so they do not move in lockstep.
        Vec3 pos = icon.pos().add(0D, Math.sin(time * 0.12D) * BOB, 0D);
        Vector3f screen = pose.transformPosition((float) pos.x, (float) pos.y, (float) pos.z, new Vector3f());
        graphics.pose().pushPose();
        // Offsetting by −8 centres the 16-pixel item on the projected point.
        graphics.pose().translate(screen.x() - 8F, screen.y() - 8F, DEPTH);
        graphics.renderItem(stack, 0, 0);
        graphics.pose().popPose();
    }

    // ---- interaction ----------------------------------------------------------------

    /**
     * The centroid of a set of cells on screen, or null if there are none.
     */
    @Nullable
    static Vector3f anchor(Matrix4f pose, List<BlockPos> positions) {
        if (positions.isEmpty()) {
            return null;
        }
        Vec3 sum = Vec3.ZERO;
        for (BlockPos pos : positions) {
            // Block centres are used, so cells (0,0,0) and (2,0,0) anchor at (1.5, 0.5, 0.5). A
            // repeated cell counts twice.
            sum = sum.add(Vec3.atCenterOf(pos));
        }
        Vec3 mid = sum.scale(1D / positions.size());
        return pose.transformPosition((float) mid.x, (float) mid.y, (float) mid.z, new Vector3f());
    }

    /**
     * The block under a point of the drawn view, or null —each block's own shape is
     * tested, so a stair or slab picks as accurately as a cube.
     */
    @Nullable
    static BlockPos pick(HintStage stage, Matrix4f pose, double screenX, double screenY) {
        // A ray through the pixel, from well in front of the scene to well behind it.
        Matrix4f inverse = new Matrix4f(pose).invert();
        // The ray runs from z = DEPTH + 2000 to DEPTH − 2000, well past the scene on both sides.
        // Hits are ranked by their distance from the first end.
        Vector3f near = inverse.transformPosition((float) screenX, (float) screenY, DEPTH + 2000F, new Vector3f());
        Vector3f far = inverse.transformPosition((float) screenX, (float) screenY, DEPTH - 2000F, new Vector3f());
        Vec3 from = new Vec3(near);
        Vec3 to = new Vec3(far);
        BlockPos best = null;
        double nearest = Double.MAX_VALUE;
        // An empty world gives each state's shape on its own, without neighbours. Shapes are
        // tested at each block's resting place.
        EmptyBlockGetter world = EmptyBlockGetter.INSTANCE;
        for (Map.Entry<BlockPos, BlockState> entry : stage.blocks().entrySet()) {
            BlockHitResult hit = entry.getValue().getShape(world, entry.getKey()).clip(from, to, entry.getKey());
            // Of several hits the one nearest the ray's start wins; with no hit the result is
            // null.
            if (hit != null && hit.getLocation().distanceToSqr(from) < nearest) {
                nearest = hit.getLocation().distanceToSqr(from);
                best = entry.getKey();
            }
        }
        return best;
    }
}
