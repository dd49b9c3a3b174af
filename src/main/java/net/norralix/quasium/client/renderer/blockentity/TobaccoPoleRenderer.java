/*
 * Shows the hybrid tobacco crop growing on the pole while the block entity holds a non-empty
 * result. The crop's age stage is the ratio of progress to total time, clamped to 1, scaled by the
 * crop's maximum age and rounded. That block state is then drawn slightly above the pole, inside a
 * pushed pose that is popped again.
 */
package net.norralix.quasium.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.block.entity.TobaccoPoleBlockEntity;

public class TobaccoPoleRenderer implements BlockEntityRenderer<TobaccoPoleBlockEntity> {

    public TobaccoPoleRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(TobaccoPoleBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
        ItemStack result = blockEntity.getResult();
        // An empty result means nothing is growing, so no crop is drawn.
        if (result.isEmpty()) return;

        // Crop wächst mit dem Fortschritt durch die Age-Stufen; ausgereift = maximale Stufe.
        float progress = 1f;
        // A matured pole, or a total time of zero, keeps progress at 1 and shows the last stage,
        // and the zero check also avoids dividing by zero.
        if (!blockEntity.isMatured() && blockEntity.getTotalTime() > 0) {
            // The clamp holds the ratio at 1 when progress has run past the total time.
            progress = Math.min(1f, (float) blockEntity.getProgress() / (float) blockEntity.getTotalTime());
        }
        // The crop block's own maximum age is used when it is a TobaccoCropBlock, with 4 as the
        // fallback.
        int maxAge = ModBlocks.HYBRID_TOBACCO_CROP.get() instanceof TobaccoCropBlock crop
                ? crop.getMaxAge() : 4;
        // Example with a maximum age of 4: progress 30 of 100 gives 0.3 * 4 = 1.2, which rounds to
        // stage 1, and 40 of 100 gives 1.6, which rounds to 2.
        int age = Math.round(progress * maxAge);

        BlockState cropState = ModBlocks.HYBRID_TOBACCO_CROP.get().defaultBlockState()
                .setValue(TobaccoCropBlock.AGE, age);

        poseStack.pushPose();
        // Leicht angehoben
        poseStack.translate(0, 0.05, 0);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                cropState, poseStack, bufferSource, combinedLight, combinedOverlay);
        poseStack.popPose();
    }
}
