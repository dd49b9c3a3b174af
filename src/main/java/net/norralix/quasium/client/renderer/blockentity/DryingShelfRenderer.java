/*
 * Draws the one item held by a drying shelf, turned to the shelf's FACING and drawn smaller and
 * more tilted as its DRYING_STAGE component rises. Placement comes from the block state and
 * appearance from the item, and everything is drawn inside a single push/pop through the game's
 * item renderer.
 */
package net.norralix.quasium.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.DryingShelfBlock;
import net.norralix.quasium.block.entity.DryingShelfBlockEntity;
import net.norralix.quasium.component.ModDataComponents;

import org.joml.Quaternionf;

public class DryingShelfRenderer implements BlockEntityRenderer<DryingShelfBlockEntity> {

    public DryingShelfRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            DryingShelfBlockEntity entity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int combinedLight,
            int combinedOverlay
    ) {
        ItemStack item = entity.getItemHandler().getStackInSlot(0);
        // An empty slot returns before the pose is pushed, so there is nothing to pop.
        if (item.isEmpty()) {
            return;
        }

        Direction facing = entity.getBlockState().getValue(DryingShelfBlock.FACING);
        poseStack.pushPose();
        // Rotating about the block centre makes the later offset apply in shelf-local space.
        poseStack.translate(0.5, 0.5, 0.5);

        // Vertical facings fall to the default and use the same 0 degrees as NORTH.
        float rotationDegrees = switch (facing) {
            case NORTH -> 0.0F;
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };

        poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(rotationDegrees)));
        // Because this runs after the rotation, the 0.3 push along local +Z lands on the matching
        // side for every facing.
        poseStack.translate(0.0, 0.2, 0.3);

        // A missing component counts as stage 0. Stages 0 and 1 both give scale 0.42, stage 2
        // gives 0.37 with an 8 degree roll, and stage 3 or higher gives 0.32 with an 18 degree
        // roll.
        int stage = item.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0);
        float scale = stage >= 3 ? 0.32F : stage == 2 ? 0.37F : 0.42F;

        // The two stage tests never both pass, so at most one roll is applied.
        if (stage == 2) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(8.0F));
        }

        if (stage >= 3) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(18.0F));
        }

        poseStack.scale(scale, scale, scale);

        // The block's light and overlay are passed through so the item is shaded like its
        // surroundings.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                item,
                ItemDisplayContext.FIXED,
                combinedLight,
                combinedOverlay,
                poseStack,
                bufferSource,
                entity.getLevel(),
                0
        );

        poseStack.popPose();
    }
}
