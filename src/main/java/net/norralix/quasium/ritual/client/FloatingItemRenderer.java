package net.norralix.quasium.ritual.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlockEntity;

/** Draws the single item resting above one pedestal, bobbing and turning. */
public final class FloatingItemRenderer implements BlockEntityRenderer<RitualPedestalBlockEntity> {

    /** Height of the floating item above the pedestal's base. */
    static final float PEDESTAL_HEIGHT = 1.25f;
    private static final float SCALE = 0.45f;
    private static final float BOB = 0.05f;

    public FloatingItemRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(RitualPedestalBlockEntity pedestal, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (pedestal.getLevel() == null) return;
        draw(pedestal.item(), pedestal.getLevel(), pedestal.getBlockPos(), PEDESTAL_HEIGHT,
                partialTick, pose, buffers, light, overlay);
    }

    /**
     * Draws a floating, bobbing item. The brazier's catalyst uses the same routine; the position
     * seeds the bob offset so neighbours do not move in step.
     */
    static void draw(ItemStack stack, Level level, BlockPos seed, float height, float partialTick, PoseStack pose,
                     MultiBufferSource buffers, int light, int overlay) {
        // Empty stacks draw nothing, so empty pedestals and braziers need no check of their own.
        if (stack.isEmpty()) return;

        // Java's remainder keeps the sign, so the offset runs from -39 to 39 ticks.
        double time = (double) level.getGameTime() + partialTick + (seed.asLong() % 40L);
        pose.pushPose();
        // The bob rises 0.05 each way, and one full cycle takes about 75 ticks (2π × 12).
        pose.translate(0.5, height + Math.sin(time / 12.0) * BOB, 0.5);
        // Slow turn around the vertical axis.
        pose.mulPose(Axis.YP.rotationDegrees((float) (time * 2.0 % 360.0)));
        pose.scale(SCALE, SCALE, SCALE);

        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light,
                overlay, pose, buffers, level, (int) seed.asLong());
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(RitualPedestalBlockEntity pedestal) {
        // Covers the pedestal and the block above, where the item floats at 1.25.
        return new AABB(pedestal.getBlockPos()).expandTowards(0, 1, 0);
    }
}
