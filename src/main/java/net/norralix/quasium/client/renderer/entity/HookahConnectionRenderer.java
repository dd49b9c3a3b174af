/*
 * Draws a hookah hose as a thin black ribbon. render finds the attached player by UUID in the
 * client level and skips drawing when that player or the hookah block position is missing.
 * Otherwise it samples packed light at both ends and passes the block centre to renderHose. The
 * player overload estimates a hand point from eye position, yaw and pitch. The Vec3 overload lays
 * out vertices as offsets from hookahCenter, so the hose starts at the current pose origin.
 */
package net.norralix.quasium.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.entity.HookahConnectionEntity;

import org.joml.Matrix4f;

/**
 * Draws the hose from the attached player's hand to the hookah.
 */
public class HookahConnectionRenderer extends EntityRenderer<HookahConnectionEntity> {

    /**
     * Only reported through getTextureLocation; the hose is drawn with RenderType.leash, which
     * uses no texture.
     */
    private static final ResourceLocation DUMMY_TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/entity/hookah_connection.png");

    public HookahConnectionRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(HookahConnectionEntity entity) {
        return DUMMY_TEXTURE;
    }

    @Override
    public void render(HookahConnectionEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);

        UUID smoker = entity.getAttachedPlayerUUID();
        // Null when no UUID is stored or that player is not in this client level; either case,
        // like a missing block position, skips the hose.
        Player player = smoker == null ? null : entity.level().getPlayerByUUID(smoker);
        if (player == null || entity.getHookahBlockPos() == null) return;

        // The hand end takes its light from the player's own renderer, so it matches the player's
        // lighting.
        int playerLight = entityRenderDispatcher.getRenderer(player).getPackedLightCoords(player, partialTick);
        int hookahLight = getPackedLightCoords(entity, partialTick);

        renderHose(poseStack, buffer, player, Vec3.atCenterOf(entity.getHookahBlockPos()), partialTick, hookahLight, playerLight);
    }

    /**
     * The hose from the player's hand to the hookah's center.
     */
    public static void renderHose(PoseStack poseStack, MultiBufferSource buffer, Player player, Vec3 hookahCenter,
                                  float partialTick, int hookahLight, int playerLight) {
        renderHose(poseStack, buffer, getPlayerHandPos(player, partialTick), hookahCenter,
                hookahLight, playerLight);
    }

    public static void renderHose(PoseStack poseStack, MultiBufferSource buffer, Vec3 hand, Vec3 hookahCenter,
                                  int hookahLight, int handLight) {
        poseStack.pushPose();
        // Hand offset from the hookah: a hand at (10.5, 65.2, 3.0) with centre (10.5, 64.5, 2.5)
        // gives (0, 0.7, 0.5).
        Vec3 transformedPlayerHandPos = hand.subtract(hookahCenter);

        VertexConsumer consumer = buffer.getBuffer(RenderType.leash());
        Matrix4f pose = poseStack.last().pose();

        // Black at full alpha, so the alternating 0.7/1.0 factor below still leaves every vertex
        // black.
        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 255;

        float diffX = (float) transformedPlayerHandPos.x;
        float diffY = (float) transformedPlayerHandPos.y;
        float diffZ = (float) transformedPlayerHandPos.z;

        float thickness = 0.025f;

        // 25 vertex pairs, from i = 0 at the hookah to i = 24 at the hand, make 24 quads.
        for (int i = 0; i <= 24; i++) {
            float progress = (float) i / 24.0f;
            int interpolatedLight = (int) Mth.lerp(progress, hookahLight, handLight);

            float segmentColorFactor = i % 2 == 0 ? 0.7f : 1.0f;

            float currentR = red * segmentColorFactor;
            float currentG = green * segmentColorFactor;
            float currentB = blue * segmentColorFactor;

            float currentX = diffX * progress;
            float currentY;
            // Both curves give 0 at progress 0 and diffY at 1. With the hand above (diffY = 1), y
            // = p², so p = 0.5 gives 0.25. With the hand below (diffY = -1), p = 0.5 gives -0.75,
            // so the hose drops early.
            if (diffY > 0.0F) {
                currentY = diffY * progress * progress;
            } else {
                currentY = diffY - diffY * (1.0F - progress) * (1.0F - progress);
            }
            float currentZ = diffZ * progress;

            // Scales the horizontal perpendicular (diffZ, -diffX) to length thickness/2 = 0.0125;
            // this is the same for every segment.
            float normalScale = Mth.invSqrt(diffX * diffX + diffZ * diffZ) * thickness / 2.0f;
            float normalX = diffZ * normalScale;
            float normalZ = diffX * normalScale;

            // The upper vertex is shifted one way across the hose and raised by thickness. The
            // lower one is shifted the other way at currentY, giving a ribbon 0.025 wide and 0.025
            // tall.
            consumer.addVertex(pose, currentX - normalX, currentY + thickness, currentZ + normalZ).setColor(currentR, currentG, currentB, alpha / 255F).setLight(interpolatedLight);
            consumer.addVertex(pose, currentX + normalX, currentY + thickness - thickness, currentZ - normalZ).setColor(currentR, currentG, currentB, alpha / 255F).setLight(interpolatedLight);
        }

        poseStack.popPose();
    }

    /**
     * Holding level at yaw 0, the offset from the eyes is (0, -0.5, 0.3): 0.3 blocks forward along
     * the view and half a block down. Pitch shortens the forward part by cosPitch and shifts the
     * height by -0.3·sinPitch.
     */
    private static Vec3 getPlayerHandPos(Player player, float partialTicks) {
        Vec3 eyePos = player.getEyePosition(partialTicks);
        float yaw = player.getViewYRot(partialTicks) * ((float)Math.PI / 180F);
        float pitch = player.getViewXRot(partialTicks) * ((float)Math.PI / 180F);

        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float sinPitch = Mth.sin(pitch);
        float cosPitch = Mth.cos(pitch);

        // Forward on the ground plane is (-sinYaw, cosYaw). Yaw 90° with pitch 0 gives offset
        // (-0.3, -0.5, 0); pitch 90° (looking straight down) gives (0, -0.8, 0).
        double offsetX = -0.3 * sinYaw * cosPitch;
        double offsetY = -0.5 - 0.3 * sinPitch;
        double offsetZ = 0.3 * cosYaw * cosPitch;

        return eyePos.add(offsetX, offsetY, offsetZ);
    }
}
