package net.norralix.quasium.ritual.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualPreview;
import net.norralix.quasium.ritual.brazier.RitualPulse;

import org.joml.Matrix4f;

/** Draws what the brazier keeps above itself: the catalyst, the pulse, the held preview. */
public final class BrazierRenderer implements BlockEntityRenderer<RitualBrazierBlockEntity> {

    /** The catalyst floats above the basin. */
    private static final float CATALYST_HEIGHT = 1.05f;
    /** Height of the coals in the basin. */
    private static final float COALS = 0.7f;

    /**
     * The smoke ring's radius shrinks from 1.6 at phase 0 to 0.2 at phase 1.
     */
    private static final float RING_FROM = 1.6f;
    private static final float RING_TO = 0.2f;
    private static final float RING_WIDTH = 0.09f;
    private static final float FLARE_RADIUS = 0.42f;
    /** Share of the phase during which the beat flare shows. */
    private static final float FLARE_SHARE = 0.25f;
    /**
     * Alphas are 0 to 255 and get shifted into the top byte of the colour.
     */
    private static final int RING_ALPHA = 170;
    private static final int FLARE_ALPHA = 210;
    /**
     * RGB only; the alpha byte is OR'd in when the colour is drawn.
     */
    private static final int SMOKE = 0xD8D0C8;
    private static final int EMBER = 0xFFB040;

    /**
     * Quads per ring, so each segment spans 11.25 degrees.
     */
    private static final int SEGMENTS = 32;
    /** Horizontal reach of the render bounds around the brazier. */
    private static final int REACH = 4;
    /** Opacity of preview ghosts. */
    private static final float GHOST_ALPHA = 0.6f;
    /** Height of the note bars above the brazier. */
    private static final float BARS_HEIGHT = 1.8f;
    private static final float BAR_WIDTH = 0.7f;
    private static final float BAR_THICKNESS = 0.07f;
    private static final float BAR_GAP = 0.05f;
    /**
     * Already carries its own alpha (0x99) in the top byte.
     */
    private static final int BAR_TRACK = 0x99101010;
    private static final int BAR_ALPHA = 0xE0;

    public BrazierRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(RitualBrazierBlockEntity brazier, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = brazier.getLevel();
        // Nothing is drawn before the block entity has a level.
        if (level == null) return;

        FloatingItemRenderer.draw(brazier.catalyst(), level, brazier.getBlockPos(), CATALYST_HEIGHT,
                partialTick, pose, buffers, light, overlay);

        RitualPulse pulse = brazier.pulse();
        if (pulse != null) {
            beat(pulse.phase((double) level.getGameTime() + partialTick), pose.last().pose(),
                    buffers.getBuffer(RenderType.debugQuads()));
        }

        RitualPreview preview = brazier.preview();
        for (RitualPreview.Ghost ghost : preview.ghosts()) {
            ghost(ghost, brazier, level, partialTick, pose, buffers, overlay);
        }
        if (!preview.notes().isEmpty()) {
            // The buffer is fetched again, since the ghost items drawn in between may have
            // switched the buffer source to other render types.
            bars(preview.notes(), pose, buffers.getBuffer(RenderType.debugQuads()));
        }
    }

    /** Draws a missing ingredient as a faded, glint-free item above its pedestal. */
    private static void ghost(RitualPreview.Ghost ghost, RitualBrazierBlockEntity brazier, Level level,
                              float partialTick, PoseStack pose, MultiBufferSource buffers, int overlay) {
        // The pose is at the brazier's corner, so the ghost is moved by the pedestal's offset from
        // it.
        BlockPos offset = ghost.pedestal().subtract(brazier.getBlockPos());
        ItemStack stack = new ItemStack(ghost.item());
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);

        // Custom-rendered items get the real buffers; only baked models are faded.
        boolean custom = Minecraft.getInstance().getItemRenderer()
                .getModel(stack, level, null, 0).isCustomRenderer();

        pose.pushPose();
        pose.translate(offset.getX(), offset.getY(), offset.getZ());
        FloatingItemRenderer.draw(stack, level, ghost.pedestal(), FloatingItemRenderer.PEDESTAL_HEIGHT,
                partialTick, pose, custom ? buffers : new GhostBuffers(buffers, GHOST_ALPHA),
                LevelRenderer.getLightColor(level, ghost.pedestal().above()), overlay);
        pose.popPose();
    }

    /** One fill bar per note, stacked upwards and facing the camera. */
    private static void bars(List<RitualPreview.NoteBar> notes, PoseStack pose, VertexConsumer quads) {
        pose.pushPose();
        pose.translate(0.5f, BARS_HEIGHT, 0.5f);
        // The camera orientation turns the quads towards the view.
        pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        Matrix4f matrix = pose.last().pose();

        float left = -BAR_WIDTH / 2;
        for (int row = 0; row < notes.size(); row++) {
            RitualPreview.NoteBar bar = notes.get(row);
            // Row 0 sits on top. With three notes and a step of 0.12, rows 0, 1 and 2 start at
            // 0.24, 0.12 and 0.
            float bottom = (notes.size() - 1 - row) * (BAR_THICKNESS + BAR_GAP);
            // The filled part ends at the split; -left is the bar's right edge, 0.35. A fill of 0
            // leaves only the track and a fill of 1 leaves only the colour, because rectangle
            // skips empty spans.
            float split = left + BAR_WIDTH * bar.fill();
            rectangle(quads, matrix, left, split, bottom, bar.note().color() | (BAR_ALPHA << 24));
            rectangle(quads, matrix, split, -left, bottom, BAR_TRACK);
        }
        pose.popPose();
    }

    private static void rectangle(VertexConsumer quads, Matrix4f matrix, float from, float to, float bottom, int abgr) {
        // Spans of zero or negative width draw nothing.
        if (to <= from) return;
        quads.addVertex(matrix, from, bottom, 0f).setColor(abgr);
        quads.addVertex(matrix, from, bottom + BAR_THICKNESS, 0f).setColor(abgr);
        quads.addVertex(matrix, to, bottom + BAR_THICKNESS, 0f).setColor(abgr);
        quads.addVertex(matrix, to, bottom, 0f).setColor(abgr);
    }

    /** A smoke ring closing in on the basin, with an ember flare right after the beat. */
    private static void beat(double phase, Matrix4f matrix, VertexConsumer quads) {
        float closing = (float) phase;
        // The ring grows more opaque as it closes.
        int ringAlpha = Math.round(closing * closing * RING_ALPHA);
        ring(quads, matrix, 0.74f, Mth.lerp(closing, RING_FROM, RING_TO), RING_WIDTH, (ringAlpha << 24) | SMOKE);

        // The flare fades out over the first quarter of the phase. At phase 0.1, flare is 1 - 0.1
        // / 0.25 = 0.6, so its alpha is round(210 * 0.6) = 126.
        float flare = 1f - closing / FLARE_SHARE;
        if (flare > 0f) {
            // A width of 0.42 around a radius of 0.21 gives an inner radius of 0, so the flare is
            // a filled disc.
            ring(quads, matrix, 0.7f, 0.21f, FLARE_RADIUS, (Math.round(FLARE_ALPHA * flare) << 24) | EMBER);
        }
    }

    /** A flat band of the given width around the block's centre. */
    private static void ring(VertexConsumer quads, Matrix4f matrix, float y, float radius, float width, int abgr) {
        // The inner edge is clamped at 0, so a band wider than twice its radius becomes a disc
        // instead of folding over the centre.
        float inner = Math.max(0f, radius - width / 2);
        float outer = radius + width / 2;
        for (int segment = 0; segment < SEGMENTS; segment++) {
            double from = Math.PI * 2 * segment / SEGMENTS;
            double to = Math.PI * 2 * (segment + 1) / SEGMENTS;
            vertex(quads, matrix, from, inner, y, abgr);
            vertex(quads, matrix, from, outer, y, abgr);
            vertex(quads, matrix, to, outer, y, abgr);
            vertex(quads, matrix, to, inner, y, abgr);
        }
    }

    private static void vertex(VertexConsumer quads, Matrix4f matrix, double angle, float radius, float y, int abgr) {
        quads.addVertex(matrix, 0.5f + (float) Math.cos(angle) * radius, y, 0.5f + (float) Math.sin(angle) * radius)
                .setColor(abgr);
    }

    /** Covers the preview ghosts around the brazier and the bars above it. */
    @Override
    public AABB getRenderBoundingBox(RitualBrazierBlockEntity brazier) {
        // The box spans 4 blocks out on each side, for the pedestal ghosts, and from the brazier's
        // base to 3 blocks up, for the bars drawn from 1.8 up.
        return new AABB(brazier.getBlockPos()).inflate(REACH, 0, REACH).expandTowards(0, 2, 0);
    }
}
