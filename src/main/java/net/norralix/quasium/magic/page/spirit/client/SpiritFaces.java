package net.norralix.quasium.magic.page.spirit.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws one face from the {@code hookah_spirit_faces} atlas.
 *
 * <p>Every face is a child part of {@code head}; only the one named for the spirit's flavour and
 * mood is rendered.
 */
final class SpiritFaces {

    static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("quasium", "hookah_spirit"), "faces");

    // One atlas row per note, in this order; the part names follow it too.
    private static final String[] NOTES = {
            "plain", "menthol", "ember", "nectar", "dew", "resin", "ash"
    };

    private static final String[] LOOKS = {"open", "blink", "squint", "struck"};

    private static final String SLEEP = "menthol_sleep";

    private static final int CELL_WIDTH = 16;
    private static final int CELL_HEIGHT = 6;

    private final ModelPart head;

    SpiritFaces(ModelPart root) {
        // The root must hold a "head" child, which createFaceLayer always builds.
        this.head = root.getChild("head");
    }

    static LayerDefinition createFaceLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition head = mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create(),
                PartPose.ZERO);

        // One zero-depth quad per cell, pushed just in front of the head.
        for (int note = 0; note < NOTES.length; note++) {
            for (int look = 0; look < LOOKS.length; look++) {
                // The UV offset is column × 16 and row × 6. For example, ember_squint is column 2,
                // row 2, which gives (32, 12).
                face(head, NOTES[note] + "_" + LOOKS[look], look, note);
            }
        }

        // The sleep face sits in column 0 of the row after the last note: row 7, offset (0, 42).
        face(head, SLEEP, 0, NOTES.length);

        // Four 16-wide columns fill the 64 width. Eight 6-high rows use 48 of the 64 height.
        return LayerDefinition.create(mesh, 64, 64);
    }

    private static void face(PartDefinition head, String name, int column, int row) {
        head.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(column * CELL_WIDTH, row * CELL_HEIGHT)
                .addBox(-4.0F, -3.0F, 0.0F, 8.0F, 6.0F, 0.0F), PartPose.offset(0.0F, -0.5F, -4.05F));
    }

    /** The face part name for a flavour, mood and blink state. */
    static String name(int flavour, byte mood, boolean blinking) {
        // Out-of-range flavours are clamped rather than failing. For example, 9 gives "ash" and -1
        // gives "plain".
        String note = NOTES[Mth.clamp(flavour, 0, NOTES.length - 1)];
        return switch (mood) {
            case 1 -> note + "_squint";
            case 2 -> note + "_struck";
            // Mood 3 uses the single sleep face for every flavour and ignores blinking.
            case 3 -> SLEEP;
            // Mood 0 and any unlisted mood fall through to the open or blink face.
            default -> note + (blinking ? "_blink" : "_open");
        };
    }

    /** Follows the body's head so look-at-player turns the face with the spirit. */
    void render(ModelPart bodyHead, String name, PoseStack pose, VertexConsumer buffer,
                int packedLight, int packedOverlay) {
        // The head pose must be copied before translateAndRotate, or the face would stay
        // unrotated.
        head.copyFrom(bodyHead);

        pose.pushPose();
        head.translateAndRotate(pose);
        // The name must be one built in createFaceLayer. name() only returns such names.
        head.getChild(name).render(pose, buffer, packedLight, packedOverlay);
        pose.popPose();
    }
}
