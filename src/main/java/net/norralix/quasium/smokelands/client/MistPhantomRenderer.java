/*
 * Draws a phantom entity with its own body texture and a glowing eyes texture, replacing the
 * layers the vanilla phantom renderer installs.
 */
package net.norralix.quasium.smokelands.client;

import net.minecraft.client.model.PhantomModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Phantom;
import net.norralix.quasium.smokelands.SmokelandsDimension;

final class MistPhantomRenderer extends PhantomRenderer {
/**
 * The super constructor adds the vanilla eyes layer, so the layers are cleared first; otherwise
 * both eye textures would render. The anonymous EyesLayer only swaps in the eyes render type built
 * once from the mist phantom eyes texture.
 */
private static final ResourceLocation TEXTURE = SmokelandsDimension.id("textures/entity/mist_phantom.png"); private static final RenderType EYES = RenderType.eyes(SmokelandsDimension.id("textures/entity/mist_phantom_eyes.png")); MistPhantomRenderer(EntityRendererProvider.Context context) { super(context); layers.clear(); addLayer(new EyesLayer<Phantom, PhantomModel<Phantom>>(this) { public RenderType renderType() { return EYES; } }); } @Override public ResourceLocation getTextureLocation(Phantom phantom) { return TEXTURE; }
}
