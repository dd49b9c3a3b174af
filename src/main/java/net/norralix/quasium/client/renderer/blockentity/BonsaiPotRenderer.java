/*
 * Draws a miniature tree inside the pot whenever a tree type is set: one log trunk and three
 * overlapping leaf blocks, all scaled together by growth. render chooses the leaf block from the
 * tree type string and applies one shared translate-and-scale. It then calls renderBlock for each
 * piece. renderBlock pushes and pops its own pose, so one piece's offset and size never carry over
 * to the next.
 */
package net.norralix.quasium.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.block.entity.BonsaiPotBlockEntity;

public class BonsaiPotRenderer implements BlockEntityRenderer<BonsaiPotBlockEntity> {

    public BonsaiPotRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            BonsaiPotBlockEntity entity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int combinedLight,
            int combinedOverlay
    ) {
        // An empty type string means nothing is planted, so the method returns before any pose is
        // pushed.
        if (entity.getTreeType().isEmpty()) {
            return;
        }

        // Growth maps linearly from 0.35 at growth 0 to 1.0 at growth 100; growth 50 gives 0.35 +
        // 0.5 * 0.65 = 0.675. No clamp is applied here.
        float growthScale = 0.35F + ((float) entity.getGrowth() / 100.0F) * 0.65F;

        // Any type not listed falls back to oak leaves.
        BlockState leaves = switch (entity.getTreeType()) {
            case "lavender" -> Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState();
            case "grape" -> Blocks.AZALEA_LEAVES.defaultBlockState();
            case "cocoa", "coconut" -> Blocks.JUNGLE_LEAVES.defaultBlockState();
            default -> Blocks.OAK_LEAVES.defaultBlockState();
        };

        poseStack.pushPose();
        // Moves the origin to the block's horizontal centre, 0.31 up. Every piece offset below is
        // relative to this point and is shrunk by growthScale.
        poseStack.translate(0.5, 0.31, 0.5);
        poseStack.scale(growthScale, growthScale, growthScale);

        // The trunk is 0.16 wide and 0.65 tall, and the -0.08 offsets centre it on the origin.
        renderBlock(Blocks.OAK_LOG.defaultBlockState(), poseStack, bufferSource, combinedLight, combinedOverlay,
                -0.08F, 0.0F, -0.08F, 0.16F, 0.65F, 0.16F);

        // Three same-sized leaf blocks at staggered offsets and heights form the canopy,
        // overlapping the trunk, whose top is at 0.65.
        renderBlock(leaves, poseStack, bufferSource, combinedLight, combinedOverlay,
                -0.42F, 0.48F, -0.3F, 0.58F, 0.42F, 0.58F);
        renderBlock(leaves, poseStack, bufferSource, combinedLight, combinedOverlay,
                -0.12F, 0.62F, -0.38F, 0.58F, 0.42F, 0.58F);
        renderBlock(leaves, poseStack, bufferSource, combinedLight, combinedOverlay,
                -0.2F, 0.73F, -0.08F, 0.58F, 0.42F, 0.58F);

        // Balances the push above so the caller's pose is unchanged afterwards.
        poseStack.popPose();
    }

    private static void renderBlock(
            BlockState state,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int combinedLight,
            int combinedOverlay,
            float x,
            float y,
            float z,
            float scaleX,
            float scaleY,
            float scaleZ
    ) {
        // Translating to the corner and then scaling the unit block makes the model fill the box
        // from (x, y, z) to (x + scaleX, y + scaleY, z + scaleZ) in the current pose.
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.scale(scaleX, scaleY, scaleZ);

        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                state,
                poseStack,
                bufferSource,
                combinedLight,
                combinedOverlay
        );

        poseStack.popPose();
    }
}
