/*
 * Draws up to four items on the table top, one per quarter, each turned by its own fixed yaw. For
 * each non-empty slot, the item's model decides whether it stands as a block (isGui3d) or lies
 * flat. That choice also sets how far above the top the item sits.
 */
package net.norralix.quasium.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.entity.LowTableBlockEntity;

public class LowTableRenderer implements BlockEntityRenderer<LowTableBlockEntity> {
    /**
     * Height of the table surface in block units, which is 9/16.
     */
    private static final float TOP = 0.5625F;
    private static final float ITEM_SCALE = 0.375F;
    private static final float FLAT_LIFT = 0.015625F;
    private static final float BLOCK_LIFT = 0.09375F;
    /**
     * Indexed by slot 0 to 3, these are the x/z centres of the four quarters. SLOT_YAW holds the
     * matching per-slot turn.
     */
    private static final float[][] SLOT_CENTERS = {{0.28F, 0.28F}, {0.72F, 0.28F}, {0.28F, 0.72F}, {0.72F, 0.72F}};
    private static final float[] SLOT_YAW = {12.0F, -18.0F, -6.0F, 24.0F};

    private final ItemRenderer itemRenderer;

    public LowTableRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(LowTableBlockEntity table, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        // Reads slots 0 to 3 by index, so items() must hold at least four entries.
        for (int slot = 0; slot < 4; slot++) {
            ItemStack stack = table.items().get(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // The model is looked up only to read isGui3d, with no entity and seed 0.
            BakedModel model = itemRenderer.getModel(stack, table.getLevel(), null, 0);
            boolean block = model.isGui3d();

            poseStack.pushPose();
            // Block-like models are lifted 0.09375 (1.5/16) and flat items 0.015625 (1/64) above
            // the surface.
            poseStack.translate(SLOT_CENTERS[slot][0], TOP + (block ? BLOCK_LIFT : FLAT_LIFT), SLOT_CENTERS[slot][1]);
            poseStack.mulPose(Axis.YP.rotationDegrees(SLOT_YAW[slot]));
            // flat items lie down on the table top
            if (!block) {
                // Placed after the yaw so a flat item keeps its slot's turn while lying face up.
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            }
            poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
            // The seed is the packed block position cast to int plus the slot, so slots on the
            // same table get different seeds.
            itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, poseStack, buffers,
                    table.getLevel(), (int) table.getBlockPos().asLong() + slot);
            // Popping per slot makes each slot start again from the block's own pose.
            poseStack.popPose();
        }
    }
}
