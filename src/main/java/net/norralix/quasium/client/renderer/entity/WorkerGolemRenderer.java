/*
 * Base renderer for worker golems. Textures are chosen each frame from a five-entry array built
 * once from a base name. setupRotations adds a tip-over on top of the standard mob rotations,
 * driven by the golem's down value.
 */
package net.norralix.quasium.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.norralix.quasium.golem.WorkerGolem;

/**
 * Shared art handling for worker golems. Each has four mood faces and a lying
 * face, which wins while the golem lies down; tipping over rotates the body
 * onto its side.
 */
abstract class WorkerGolemRenderer<T extends WorkerGolem, M extends EntityModel<T>> extends MobRenderer<T, M> {

    /** Mood faces 1 to 4, then the lying face last. */
    private static final String[] SUFFIXES = {"", "_2", "_3", "_4", "_lying"};

    private final ResourceLocation[] faces;

    WorkerGolemRenderer(EntityRendererProvider.Context context, M model, float shadow, String texture) {
        super(context, model, shadow);
        this.faces = faces(texture);
    }

    /**
     * Builds paths in SUFFIXES order, so a base name x gives textures/entity/x.png, x_2.png,
     * x_3.png, x_4.png and x_lying.png.
     */
    static ResourceLocation[] faces(String texture) {
        ResourceLocation[] faces = new ResourceLocation[SUFFIXES.length];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = ResourceLocation.fromNamespaceAndPath("quasium",
                    "textures/entity/" + texture + SUFFIXES[i] + ".png");
        }
        return faces;
    }

    static ResourceLocation face(ResourceLocation[] faces, WorkerGolem golem) {
        // moodState must be 1 to 4, mapping to indices 0 to 3. Lying uses the last index whatever
        // the mood.
        return faces[golem.isLying() ? faces.length - 1 : golem.moodState() - 1];
    }

    @Override
    public ResourceLocation getTextureLocation(T golem) {
        return face(this.faces, golem);
    }

    @Override
    protected void setupRotations(T golem, PoseStack pose, float bob, float yBodyRot, float partialTick, float scale) {
        super.setupRotations(golem, pose, bob, yBodyRot, partialTick, scale);
        float down = golem.down(partialTick);
        // Upright and dying golems keep only the standard rotations.
        if (down <= 0.0F || golem.isDeadOrDying()) {
            return;
        }
        // Pivots at mid-height in model units, which is why the bounding box is divided by scale.
        // With height 2, width 1, scale 1 and down 1, the feet end at (1, 0.5) and the head at
        // (-1, 0.5), so the body lies on its side at height width/2. At down 0.5 it is lifted 0.75
        // and turned 45°.
        float middle = golem.getBbHeight() / scale / 2.0F;
        pose.translate(0.0F, Mth.lerp(down, middle, golem.getBbWidth() / scale / 2.0F), 0.0F);
        pose.mulPose(Axis.ZP.rotationDegrees(90.0F * down));
        pose.translate(0.0F, -middle, 0.0F);
    }
}
