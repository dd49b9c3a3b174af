/*
 * Draws the hookah ghost with the vanilla villager model and its own texture, through a
 * translucent render type so the texture's alpha shows. The shadow radius is zero. scale() shrinks
 * the model and shifts it on Y along a sine of the entity's age, so each ghost bobs on its own
 * phase.
 */
package net.norralix.quasium.mind.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.mind.ghost.HookahGhost;

/**
 * A translucent villager body without a shadow, slightly shrunk and gently bobbing up and down.
 */
@OnlyIn(Dist.CLIENT)
public class HookahGhostRenderer extends MobRenderer<HookahGhost, VillagerModel<HookahGhost>> {

	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/entity/hookah_ghost.png");

	public HookahGhostRenderer(EntityRendererProvider.Context context) {
		// A shadow radius of 0.0 draws no shadow.
		super(context, new VillagerModel<>(context.bakeLayer(ModelLayers.VILLAGER)), 0.0F);
	}

	@Override
	public ResourceLocation getTextureLocation(HookahGhost entity) {
		return TEXTURE;
	}

	@Override
	protected RenderType getRenderType(HookahGhost entity, boolean showBody, boolean translucent, boolean glowing) {
		// The flags are ignored: every call gets the translucent type for the ghost texture.
		return RenderType.entityTranslucent(TEXTURE);
	}

	@Override
	protected void scale(HookahGhost entity, PoseStack pose, float partialTick) {
		// 0.9375 is fifteen sixteenths of full size.
		pose.scale(0.9375F, 0.9375F, 0.9375F);
		// At 0.08 radians per tick, one bob takes about 78.5 ticks (2π / 0.08). The offset swings
		// 0.06 either side of -0.1, so it runs from -0.16 to -0.04. Adding partialTick keeps the
		// motion smooth between ticks.
		pose.translate(0.0F, -0.1F - Mth.sin((entity.tickCount + partialTick) * 0.08F) * 0.06F, 0.0F);
	}
}
