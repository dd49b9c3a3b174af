/*
 * Draws a tobacco-leaves item lying flat in the soaking bowl whenever the block entity reports a
 * positive gram amount, lifting it higher as the amount grows. Each call pushes a pose, moves to
 * the bowl centre at a height taken from the grams, tips and shrinks the item, renders it and pops
 * the pose, so none of the transform carries over to later renders.
 */
package net.norralix.quasium.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.item.ModItems;

public class SoakingBowlRenderer implements BlockEntityRenderer<SoakingBowlBlockEntity> {

    public SoakingBowlRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(SoakingBowlBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
        int grams = blockEntity.getTobaccoGrams();
        // Zero or negative grams leave the bowl empty, with no pose pushed.
        if (grams <= 0) return;

        // Height example: 10 g gives 0.0725 + 10 * 0.0075 = 0.1475, and any amount from 20 g up
        // stays at 0.2225.
        poseStack.pushPose();
        // Liegt flach im Napf und steigt mit der Tabakmenge (bis 20 g) an
        poseStack.translate(0.5, 0.0725 + Math.min(grams, 20) * 0.0075, 0.5);
        // Turning 90 degrees about X lays the upright item image flat.
        poseStack.mulPose(Axis.XP.rotationDegrees(90));
        poseStack.scale(0.45f, 0.45f, 0.45f);

        // A fresh one-item stack is built on each call, only to pick the model that gets drawn.
        ItemStack tobacco = new ItemStack(ModItems.TOBACCO_LEAVES.get());
        Minecraft.getInstance().getItemRenderer().renderStatic(tobacco,
                ItemDisplayContext.FIXED,
                combinedLight, combinedOverlay, poseStack, bufferSource, blockEntity.getLevel(), 0);

        poseStack.popPose();
    }
}
