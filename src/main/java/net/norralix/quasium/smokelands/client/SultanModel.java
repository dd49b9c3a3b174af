/*
 * Describes the 3D model of the boss entity: a stepped base with a column and a wide plate, a bowl
 * on top carrying a crown, and two hoses hanging from the plate's edges. `createBodyLayer` builds
 * the part tree and `LAYER` names it, and the constructor then looks up the same parts by name, so
 * part names must match in both places. Each frame, `setupAnim` first resets every pose and then
 * sets rotations and scales from the entity's yaw, its age and three entity flags.
 */
package net.norralix.quasium.smokelands.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.sultan.SultanOfSmoke;

public class SultanModel extends HierarchicalModel<SultanOfSmoke> {
    public static final ModelLayerLocation LAYER =
        new ModelLayerLocation(SmokelandsDimension.id("sultan_of_smoke"), "main");

    /**
     * Cached once in the constructor so `setupAnim` does not look parts up by name every frame;
     * `crown` sits under `bowl`, so it turns with the bowl and adds its own spin.
     */
    private final ModelPart root, body, bowl, crown, rightHose, leftHose;

    public SultanModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.bowl = body.getChild("bowl");
        this.crown = bowl.getChild("crown");
        this.rightHose = body.getChild("right_hose");
        this.leftHose = body.getChild("left_hose");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Model y grows downward, so with the part placed at y 24 the base spans y -10 to 0, then
        // come the steps at -14, -30 and the 20-wide plate at -32 to -30.
        PartDefinition body = mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-8.0f, -10.0f, -8.0f, 16.0f, 10.0f, 16.0f)
            .texOffs(64, 0).addBox(-4.0f, -14.0f, -4.0f, 8.0f, 4.0f, 8.0f)
            .texOffs(80, 26).addBox(-3.0f, -30.0f, -3.0f, 6.0f, 16.0f, 6.0f)
            .texOffs(0, 26).addBox(-10.0f, -32.0f, -10.0f, 20.0f, 2.0f, 20.0f),
            PartPose.offset(0.0f, 24.0f, 0.0f));

        // Placed at -32, the top face of the plate, so the bowl rests on it and turns around the
        // column's axis.
        PartDefinition bowl = body.addOrReplaceChild("bowl", CubeListBuilder.create()
            .texOffs(0, 48).addBox(-6.0f, -9.0f, -6.0f, 12.0f, 9.0f, 12.0f),
            PartPose.offset(0.0f, -32.0f, 0.0f));
        // Placed at -9, the top of the bowl's 9-high box; the three small boxes share one texture
        // patch.
        bowl.addOrReplaceChild("crown", CubeListBuilder.create()
            .texOffs(48, 48).addBox(-7.0f, -4.0f, -7.0f, 14.0f, 4.0f, 14.0f)
            .texOffs(104, 48).addBox(-5.0f, -6.0f, -4.0f, 4.0f, 2.0f, 4.0f)
            .texOffs(104, 48).addBox(1.0f, -6.0f, -2.0f, 4.0f, 2.0f, 4.0f)
            .texOffs(104, 48).addBox(-2.0f, -6.0f, 2.0f, 4.0f, 2.0f, 4.0f),
            PartPose.offset(0.0f, -9.0f, 0.0f));

        // Pivot at x ±10, the plate's edge, just below its top; each hose hangs 18 units down with
        // a 3-unit tip, and rotations in `setupAnim` swing it from this pivot.
        body.addOrReplaceChild("right_hose", CubeListBuilder.create()
            .texOffs(96, 0).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 18.0f, 4.0f)
            .texOffs(104, 26).addBox(-1.5f, 18.0f, -1.5f, 3.0f, 3.0f, 3.0f),
            PartPose.offset(-10.0f, -29.0f, 0.0f));
        body.addOrReplaceChild("left_hose", CubeListBuilder.create()
            .texOffs(112, 0).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 18.0f, 4.0f)
            .texOffs(104, 32).addBox(-1.5f, 18.0f, -1.5f, 3.0f, 3.0f, 3.0f),
            PartPose.offset(10.0f, -29.0f, 0.0f));

        // The texture size must match the UV offsets above, whose largest box ends within 128.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(SultanOfSmoke sultan, float limbSwing, float limbSwingAmount,
                          float age, float headYaw, float headPitch) {
        // Scale and body rotation are set only when some flags are on, so without this reset the
        // previous frame's values would stay after a flag turns off.
        root.getAllParts().forEach(ModelPart::resetPose);

        // The bowl follows only 60% of the head yaw; for example, a yaw of 50 degrees turns it 30
        // degrees, about 0.52 rad.
        bowl.yRot = headYaw * Mth.DEG_TO_RAD * 0.6f;
        // Spins 0.04 rad per tick, one full turn in about 157 ticks; while flag 2 is on, the crown
        // is held facing forward instead.
        crown.yRot = sultan.flag(2) ? 0.0f : age * 0.04f;

        // The hoses share one sway with opposite signs, so they swing front to back in mirror
        // image.
        float sway = Mth.sin(age * 0.07f);
        rightHose.xRot = sway * 0.3f;
        // Outward splay of 0.2 rad plus or minus 0.12, so 0.08 to 0.32; the left hose's wave is
        // offset by 1 rad so the two do not move together.
        rightHose.zRot = 0.2f + Mth.sin(age * 0.05f) * 0.12f;
        leftHose.xRot = -sway * 0.3f;
        leftHose.zRot = -0.2f - Mth.sin(age * 0.05f + 1.0f) * 0.12f;

        if (sultan.flag(1)) {
            // Pulses from 1.02 to 1.12 about every 7.9 ticks, widening x and z while height stays
            // the same.
            float growth = 1.07f + 0.05f * Mth.sin(age * 0.8f);
            body.xScale = growth;
            body.zScale = growth;
            // Added after the base splay, so the right hose now ranges from 0.58 to 0.82 rad.
            rightHose.zRot += 0.5f;
            leftHose.zRot -= 0.5f;
        }

        if (sultan.flag(4)) {
            // Two different rates for z and x give an uneven rocking of up to 0.18 and 0.1 rad.
            body.zRot = Mth.sin(age * 0.35f) * 0.18f;
            body.xRot = Mth.cos(age * 0.27f) * 0.1f;
        }
    }
}
