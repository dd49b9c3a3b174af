package net.norralix.quasium.client.renderer.curios;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.client.ClientHookahInputHandler;
import net.norralix.quasium.ritual.client.HarnessOverlay;

import org.joml.Matrix4f;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class BackpackHookahCurioRenderer implements ICurioRenderer {

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(
            ItemStack stack, SlotContext slotContext, PoseStack poseStack,
            RenderLayerParent<T, M> renderLayerParent,
            MultiBufferSource bufferSource, int light,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch) {

        LivingEntity entity = slotContext.entity();
        // Only players get the backpack hookah; other entities wearing it render nothing.
        if (!(entity instanceof Player player)) return;

        poseStack.pushPose();
        // Hookah-Block auf dem Rücken: verschoben, gedreht und verkleinert
        poseStack.translate(0.55f, 0.75f, 0.35f);
        // Entity model space has Y pointing down, so the 180° turn about X stands the block
        // upright. The 225° turn about Y then angles it diagonally across the back.
        poseStack.mulPose(Axis.XP.rotationDegrees(180f));
        poseStack.mulPose(Axis.YP.rotationDegrees(225f));
        poseStack.scale(0.85f, 0.85f, 0.85f);
        player.level();
        BlockState hookahState = ModBlocks.HOOKAH_BLOCK.get().defaultBlockState();
        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        blockRenderer.renderSingleBlock(hookahState, poseStack, bufferSource, light, 0);
        poseStack.popPose();

        // Harness am Spieler rendern
        // VOR dem Schlauch rendern damit Schlauch danach drauf liegt
        HarnessOverlay.render(stack, player, poseStack, bufferSource, light);

        // Schlauch nur rendern wenn Spieler verbunden ist
        if (player == Minecraft.getInstance().player && ClientHookahInputHandler.isConnectedToBackpack()) {
            renderPipeLine(player, poseStack, bufferSource, light, partialTicks);
        }
    }

    private void renderPipeLine(Player player, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTicks) {
        poseStack.pushPose();
        // The curio layer hands over the body model's pose: turned by the body yaw, flipped so Y
        // points down, scaled to the player model's 15/16 and dropped 1.501. Undoing those, last
        // first, puts the pose back at the player's feet in world axes, where the hose ends lie.
        float modelScale = 0.9375F * player.getScale();
        poseStack.translate(0.0F, 1.501F, 0.0F);
        poseStack.scale(-1.0F / modelScale, -1.0F / modelScale, 1.0F / modelScale);
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.rotLerp(partialTicks, player.yBodyRotO, player.yBodyRot) - 180.0F));

        Vec3 handPos = getPlayerHandPos(player, partialTicks);
        Vec3 hookahPos = getPlayerBackPos(player, partialTicks);

        // Both hose ends are expressed relative to the player's position, so the vertex
        // coordinates stay small.
        Vec3 playerPos = player.position();
        Vec3 relHand = handPos.subtract(playerPos);
        Vec3 relHookah = hookahPos.subtract(playerPos);

        // The leash render type draws a triangle strip, so each loop step adds one vertex pair and
        // consecutive pairs form the hose.
        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.leash());
        Matrix4f mat = poseStack.last().pose();

        // Schwarzer Schlauch, jedes zweite Segment mit Faktor 0.7
        int r = 0, g = 0, b = 0, a = 255;
        float dx = (float)(relHand.x - relHookah.x);
        float dy = (float)(relHand.y - relHookah.y);
        float dz = (float)(relHand.z - relHookah.z);

        // Halbe Schlauchbreite senkrecht zur Richtung in XZ
        float length = Mth.invSqrt(dx * dx + dz * dz);
        float width = 0.025f;
        float vx = dz * width * length / 2f;
        float vz = dx * width * length / 2f;

        float startX = (float) relHookah.x;
        float startY = (float) relHookah.y;
        float startZ = (float) relHookah.z;

        // 24 segments give 25 vertex pairs: i = 0 sits at the hookah and i = 24 at the hand.
        int segments = 24;
        for(int i = 0; i <= segments; ++i) {
            float dist = (float) i / (float) segments;
            float color;
            if (i % 2 == 0) {
                color = 0.7F;
            } else {
                color = 1F;
            }

            float pr = (float)r * color;
            float pg = (float)g * color;
            float pb = (float)b * color;

            float cx = startX + dx * dist;
            // Durchhang-Kurve zwischen Rücken und Hand
            float yOffset = dy > 0.0F ? dy * dist * dist : dy - dy * (1.0F - dist) * (1.0F - dist);
            float cy = startY + yOffset;
            float cz = startZ + dz * dist;
            // The upper vertex sits one width above the lower one, giving the strip a vertical
            // thickness as well.
            vertexConsumer.addVertex(mat, cx - vx, cy + width, cz + vz)
                    .setColor(pr, pg, pb, a / 255F).setLight(packedLight);
            vertexConsumer.addVertex(mat, cx + vx, cy + width - width, cz - vz)
                    .setColor(pr, pg, pb, a / 255F).setLight(packedLight);
        }

        poseStack.popPose();
    }

    /**
     * Hand-Position: unterhalb der Augen und etwas vor dem Spieler, abhängig von der Blickrichtung.
     */
    private Vec3 getPlayerHandPos(Player player, float partialTicks) {
        Vec3 eyePos = player.getEyePosition(partialTicks);
        float yawRad = player.getViewYRot(partialTicks) * ((float) Math.PI / 180F);
        float pitchRad = player.getViewXRot(partialTicks) * ((float) Math.PI / 180F);

        float cosYaw = Mth.cos(yawRad);
        float sinYaw = Mth.sin(yawRad);
        float sinPitch = Mth.sin(pitchRad);
        float cosPitch = Mth.cos(pitchRad);

        // (−sin yaw, cos yaw) is the horizontal look direction, so this points 0.3 blocks forward,
        // shortened by cos pitch. Looking level puts the hand 0.5 below the eyes, and looking
        // straight down puts it 0.8 below with no forward offset.
        double rightX = -0.3 * (double) sinYaw * cosPitch;
        double rightY = -0.5 - 0.3 * (double) sinPitch;
        double rightZ = 0.3 * (double) cosYaw * cosPitch;
        return eyePos.add(rightX, rightY, rightZ);
    }

    /**
     * Rücken-Position: auf 3/4 der Augenhöhe, 0.35 Blöcke hinter dem Spieler.
     */
    private Vec3 getPlayerBackPos(Player player, float partialTicks) {
        float yawRad = player.getViewYRot(partialTicks) * ((float) Math.PI / 180F);
        float cosYaw = Mth.cos(yawRad);
        float sinYaw = Mth.sin(yawRad);

        // For a standing player with eye height 1.62, the centre is at 1.215.
        Vec3 center = player.position().add(0, player.getEyeHeight() * 0.75, 0);
        double backDistance = 0.35;
        // The point lies opposite the look direction: at yaw 0 the player faces +Z, so the back
        // point is at Z − 0.35.
        double backX = backDistance * (double) sinYaw;
        double backZ = -backDistance * (double) cosYaw;

        return center.add(backX, 0, backZ);
    }
}
