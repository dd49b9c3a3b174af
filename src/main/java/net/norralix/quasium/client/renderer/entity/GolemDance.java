package net.norralix.quasium.client.renderer.entity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Dance pose for golems. Purely cosmetic: applied while vibing and not attacking,
 * straight on top of the other poses.
 */
final class GolemDance {

    private static final float TEMPO = 0.45F;
    private static final float BOUNCE = 1.5F;
    private static final float SWAY = 0.25F;
    private static final float WAVE = 0.2F;

    //arm roll angles for raised arms
    private static final float RIGHT_ARM_UP = 2.670354F;   //≈ 153°
    private static final float LEFT_ARM_UP = -2.3561945F;  //-135°

    private GolemDance() {
    }

    static void apply(float ageInTicks, ModelPart head, ModelPart body, ModelPart rightArm, ModelPart leftArm) {
        float beat = ageInTicks * TEMPO;
        // The abs() bounces twice per sine period: π / 0.45 ≈ 7 ticks per bounce, up to 1.5 px.
        float drop = Math.abs(Mth.sin(beat)) * BOUNCE;
        // Model Y points down, so subtracting lifts the parts.
        head.y -= drop;
        body.y -= drop;
        rightArm.y -= drop;
        leftArm.y -= drop;
        head.zRot = Mth.sin(beat) * SWAY;

        //arms raised sideways, waving with the beat
        rightArm.xRot = 0F;
        leftArm.xRot = 0F;
        rightArm.zRot = RIGHT_ARM_UP + Mth.cos(beat) * WAVE;
        leftArm.zRot = LEFT_ARM_UP - Mth.cos(beat) * WAVE;
    }
}
