package net.norralix.quasium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.LlamaModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Llama;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.selection.trade.CaravanLlamas;

/**
 * Dangles a pair of hookahs along a caravan llama's flanks. Drawn only for adult llamas that carry hookahs.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class CaravanHookahLayer extends RenderLayer<Llama, LlamaModel<Llama>> {
    /**
     * The same location is used to register the mesh and to bake it in addToLlamas, so both uses
     * must stay in step.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("quasium", "caravan_hookahs"), "main");

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium",
            "textures/entity/caravan_hookahs.png");

    /** Sideways offset of each hookah from the body's centre line. */
    private static final float HANG_X = 8.0F;

    /** How hard the hookahs swing in step with the llama's gait, in radians. */
    private static final float SWAY = 0.12F;

    /**
     * Baked root holding the strap and both hookahs; rendering it draws all three.
     */
    private final ModelPart root;
    private final ModelPart rightHookah;
    private final ModelPart leftHookah;

    /**
     * The child names looked up here must match those given in createLayer.
     */
    private CaravanHookahLayer(RenderLayerParent<Llama, LlamaModel<Llama>> parent, ModelPart root) {
        super(parent);
        this.root = root;
        this.rightHookah = root.getChild("right_hookah");
        this.leftHookah = root.getChild("left_hookah");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Strap across the back that the hookahs hang from.
        root.addOrReplaceChild("strap", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7.0F, 0.5F, 1.5F, 14.0F, 1.0F, 1.0F), PartPose.ZERO);
        // The pivots sit 8 units either side of centre at y 1, z 2, the centre of the strap box (y
        // 0.5 to 1.5, z 1.5 to 2.5), so each hookah hangs from the strap.
        root.addOrReplaceChild("right_hookah", hookah(false), PartPose.offset(-HANG_X, 1.0F, 2.0F));
        root.addOrReplaceChild("left_hookah", hookah(true), PartPose.offset(HANG_X, 1.0F, 2.0F));
        // The 32 by 32 size must match the texture's UV layout; the box offsets used here fit
        // within 16 by 19.
        return LayerDefinition.create(mesh, 32, 32);
    }

    /**
     * The three boxes stack down from the pivot: rim y 0 to 1, neck 1 to 6, bowl 6 to 10. A zRot
     * therefore swings each hookah like a pendulum from its top. The mirrored flag flips the
     * texture for the left copy.
     */
    private static CubeListBuilder hookah(boolean mirrored) {
        return CubeListBuilder.create()
                .mirror(mirrored)
                // rim
                .texOffs(0, 4).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 1.0F, 2.0F)
                // neck
                .texOffs(10, 4).addBox(-0.5F, 1.0F, -0.5F, 1.0F, 5.0F, 1.0F)
                // bowl
                .texOffs(0, 12).addBox(-1.5F, 6.0F, -1.5F, 3.0F, 4.0F, 3.0F);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int packedLight, Llama llama,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Skipping here draws nothing at all, strap included.
        if (llama.isBaby() || !CaravanLlamas.carriesHookahs(llama)) {
            return;
        }
        // The angle grows with limbSwingAmount. For a standing llama (amount 0) it is 0. At amount
        // 1 with the cosine at 1 it reaches 0.12 radians.
        float sway = Mth.cos(limbSwing * 0.6662F) * SWAY * limbSwingAmount;
        // Both parts get the same angle, so the pair swings together. The value is set every frame
        // because the rotation fields keep their last value between renders.
        rightHookah.zRot = sway;
        leftHookah.zRot = sway;
        // Cutout with no back-face culling, so cut-out texels are dropped and inner faces of the
        // thin boxes stay visible.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The overlay uses the llama's hurt and death state with no white flash, so the hookahs
        // tint along with the body.
        root.render(pose, consumer, packedLight, LivingEntityRenderer.getOverlayCoords(llama, 0.0F));
    }

    @SubscribeEvent
    public static void registerLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER, CaravanHookahLayer::createLayer);
    }

    @SubscribeEvent
    public static void addToLlamas(EntityRenderersEvent.AddLayers event) {
        // Only the trader llama renderer gets the layer; plain llamas are left unchanged.
        LivingEntityRenderer<Llama, LlamaModel<Llama>> renderer = event.getRenderer(EntityType.TRADER_LLAMA);
        // If no renderer is found for the type, the layer is simply not added.
        if (renderer == null) {
            return;
        }
        renderer.addLayer(new CaravanHookahLayer(renderer, event.getEntityModels().bakeLayer(LAYER)));
    }
}
