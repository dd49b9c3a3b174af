/*
 * Draws harness straps over a wearer's body when the backpack stack carries the harness data
 * component. One humanoid model, built on first use and inflated to sit outside armour, serves
 * every call. Each render copies the wearer's body pose onto it, hides all parts but the body, and
 * draws it with the strap texture.
 */
package net.norralix.quasium.ritual.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.ritual.RitualRegistry;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.client.ICurioRenderer;

/** Dresses the wearer in the Quasium Harness's straps, drawn over the body. */
public final class HarnessOverlay {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "quasium", "textures/entity/quasium_harness.png");

    /** Inflation that puts the straps outside the armour. */
    private static final float OVER_ARMOR = 1.15f;

    /**
     * The cached strap model stays null until straps() first builds it. It is shared by all
     * wearers, so render must reset its pose and visibility each time before drawing.
     */
    @Nullable
    private static HumanoidModel<LivingEntity> straps;

    private HarnessOverlay() {
    }

    /** Draws the straps when the backpack carries the harness component. */
    public static void render(ItemStack backpack, LivingEntity wearer, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        if (!backpack.has(RitualRegistry.QUASIUM_HARNESS.get())) return;

        HumanoidModel<LivingEntity> model = straps();
        ICurioRenderer.followBodyRotations(wearer, model);
        // Hiding everything first and then showing the body leaves only the torso drawn. Reversing
        // these two steps would hide the body again.
        model.setAllVisible(false);
        model.body.visible = true;
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.armorCutoutNoCull(TEXTURE)),
                light, OverlayTexture.NO_OVERLAY);
    }

    private static HumanoidModel<LivingEntity> straps() {
        if (straps == null) {
            straps = new HumanoidModel<>(LayerDefinition
                    .create(HumanoidModel.createMesh(new CubeDeformation(OVER_ARMOR), 0f), 64, 32)
                    .bakeRoot());
        }
        return straps;
    }
}
