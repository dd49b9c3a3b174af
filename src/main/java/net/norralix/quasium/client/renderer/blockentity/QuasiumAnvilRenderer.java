/*
 * Draws up to three items lying flat on the anvil, stepping upward slot by slot and turned with
 * the anvil's facing. Each non-empty slot gets its own push/pop: rotate about the block centre by
 * facing, lift to the anvil top plus a per-slot step, tilt flat, halve, and draw. A slot holding
 * more than one item gets a second, shifted copy.
 */
package net.norralix.quasium.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.QuasiumAnvilBlock;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;

import org.joml.Quaternionf;

public class QuasiumAnvilRenderer implements BlockEntityRenderer<QuasiumAnvilBlockEntity> {

    /**
     * An anvil top of 1.02 puts items just above full block height.
     */
    private static final float ANVIL_TOP_Y = 1.02F;
    private static final float ITEM_SPACING = 0.08F;
    private static final float ITEM_SCALE = 0.5F;

    private static final float TILT_X = -90.0F;

    private static final float STACK_SHIFT = 0.12F;
    private static final float STACK_LIFT  = 0.06F;

    public QuasiumAnvilRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            QuasiumAnvilBlockEntity entity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int combinedLight,
            int combinedOverlay
    ) {
        Direction facing = entity.getBlockState().getValue(QuasiumAnvilBlock.FACING);

        // Vertical facings fall to the default of 0 degrees, the same as NORTH.
        float rotationDegrees = switch (facing) {
            case NORTH -> 0.0F;
            case EAST  -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST  -> 90.0F;
            default    -> 0.0F;
        };

        // Reads slots 0 to 2, so the handler must have at least three.
        for (int i = 0; i < 3; i++) {
            ItemStack stack = entity.getItemHandler().getStackInSlot(i);
            if (stack.isEmpty()) continue;

            poseStack.pushPose();

            poseStack.translate(0.5F, 0.5F, 0.5F);
            poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(rotationDegrees)));

            // The lift is measured from the centre: 0.52 plus 0.08 per slot, so slots 0, 1 and 2
            // sit at y 1.02, 1.10 and 1.18.
            float yOffset = (ANVIL_TOP_Y - 0.5F) + (i * ITEM_SPACING);
            poseStack.translate(0.0F, yOffset, 0.0F);

            // Tilting -90 degrees about X lays the item face up, so its local Z now points up.
            poseStack.mulPose(new Quaternionf().rotateX((float) Math.toRadians(TILT_X)));
            poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);

            Minecraft.getInstance().getItemRenderer().renderStatic(
                    stack,
                    ItemDisplayContext.FIXED,
                    combinedLight,
                    combinedOverlay,
                    poseStack,
                    bufferSource,
                    entity.getLevel(),
                    0
            );

            // a second, offset copy hints that the slot holds more than one item
            if (stack.getCount() > 1) {
                // Runs after the tilt and the 0.5 scale, so the copy moves 0.06 across the anvil
                // top along each of two axes and is raised 0.03, since local Z points up.
                poseStack.translate(STACK_SHIFT, STACK_SHIFT, STACK_LIFT);

                // Seed 1 gives this copy a different seed from the first draw.
                Minecraft.getInstance().getItemRenderer().renderStatic(
                        stack,
                        ItemDisplayContext.FIXED,
                        combinedLight,
                        combinedOverlay,
                        poseStack,
                        bufferSource,
                        entity.getLevel(),
                        1
                );
            }

            // Popping after both draws keeps the copy's shift out of the next slot.
            poseStack.popPose();
        }
    }
}
