/*
 * Builds and animates the hookah spirit's model: a two-part mesh baked under LAYER. The head and
 * body share one pivot and bob together each frame from the entity's age, while the head turns
 * toward where the spirit looks.
 */
package net.norralix.quasium.magic.page.spirit.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.norralix.quasium.magic.page.spirit.HookahSpirit;

/**
 * A hookah spirit: a round smoky head over a tapering wisp of a body, swaying as it floats.
 */
public class HookahSpiritModel extends HierarchicalModel<HookahSpirit> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("quasium", "hookah_spirit"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;

    public HookahSpiritModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Both parts pivot at y 10. The 8-unit head box runs from -8 to 0, so it sits above the
        // pivot, while the body boxes hang below it: the 7-tall body first, then a 5-tall tail
        // from 7 to 12.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4F, -8F, -4F, 8F, 8F, 8F),
                PartPose.offset(0F, 10F, 0F));
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-3F, 0F, -2F, 6F, 7F, 4F)
                        .texOffs(20, 16).addBox(-1.5F, 7F, -1F, 3F, 5F, 2F),
                PartPose.offset(0F, 10F, 0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    /** The head the spirit's face is drawn on. */
    public ModelPart head() {
        return head;
    }

    @Override
    public void setupAnim(HookahSpirit entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Poses are reset first because the lines below add to y; without the reset the bob would
        // pile up frame after frame.
        this.root.getAllParts().forEach(ModelPart::resetPose);
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;
        // sway runs from -1 to 1 with a period of about 52 ticks (2π / 0.12). This gives a body
        // tilt of at most 0.1 radians and a bob of one model unit up or down.
        float sway = Mth.sin(ageInTicks * 0.12F);
        this.body.zRot = sway * 0.1F;
        this.head.y += sway;
        this.body.y += sway;
    }
}
