/*
 * Renders the smoke phantom with the vanilla phantom's mesh, baked from LAYER, at one and a half
 * times size, in a translucent render type and without a shadow. The nested model takes the wings
 * and tail from the baked body and sets their angles from the entity's age alone.
 */
package net.norralix.quasium.mind.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.mind.overdose.SmokePhantom;

/**
 * The smoke phantom of an overdose: the vanilla phantom mesh, drawn translucent and flapping its
 * wings. Vanilla's PhantomModel only takes a Phantom, so a small model of its own reads the same
 * parts.
 */
@OnlyIn(Dist.CLIENT)
public class SmokePhantomRenderer extends MobRenderer<SmokePhantom, SmokePhantomRenderer.Model> {

	/** Baked from the vanilla phantom mesh (registered with PhantomModel::createBodyLayer). */
	public static final ModelLayerLocation LAYER =
			new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("quasium", "smoke_phantom"), "main");

	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/entity/smoke_phantom.png");

	public SmokePhantomRenderer(EntityRendererProvider.Context context) {
		// The last argument is the shadow radius; 0 means no shadow is cast.
		super(context, new Model(context.bakeLayer(LAYER)), 0.0F);
	}

	@Override
	public ResourceLocation getTextureLocation(SmokePhantom entity) {
		return TEXTURE;
	}

	@Override
	protected RenderType getRenderType(SmokePhantom entity, boolean showBody, boolean translucent, boolean glowing) {
		// Translucent in every case, whatever visibility flags are passed in.
		return RenderType.entityTranslucent(TEXTURE);
	}

	@Override
	protected void scale(SmokePhantom entity, PoseStack pose, float partialTick) {
		pose.scale(1.5F, 1.5F, 1.5F);
	}

	/** The phantom's body with its two wings and tail. */
	public static class Model extends HierarchicalModel<SmokePhantom> {
		private final ModelPart root;
		private final ModelPart leftWing;
		private final ModelPart rightWing;
		private final ModelPart tail;

		/**
		 * These child names must match the parts of the vanilla phantom layer; a missing name
		 * throws when the model is built.
		 */
		public Model(ModelPart root) {
			this.root = root;
			ModelPart body = root.getChild("body");
			this.leftWing = body.getChild("left_wing_base");
			this.rightWing = body.getChild("right_wing_base");
			this.tail = body.getChild("tail_base");
		}

		@Override
		public ModelPart root() {
			return root;
		}

		@Override
		public void setupAnim(SmokePhantom entity, float limbSwing, float limbSwingAmount, float ageInTicks,
							  float netHeadYaw, float headPitch) {
			// The wings mirror each other, flapping up to 16 degrees either way with a period of
			// about 21 ticks. The tail swings between 0 and -10 degrees at twice that rate; at age
			// 0, for example, it sits at -10 degrees. Every angle is set outright rather than
			// added to, so no pose reset is needed.
			float flap = Mth.cos(ageInTicks * 0.3F) * 16.0F * Mth.DEG_TO_RAD;
			this.leftWing.zRot = flap;
			this.rightWing.zRot = -flap;
			this.tail.xRot = -(5.0F + Mth.cos(ageInTicks * 0.6F) * 5.0F) * Mth.DEG_TO_RAD;
		}
	}
}
