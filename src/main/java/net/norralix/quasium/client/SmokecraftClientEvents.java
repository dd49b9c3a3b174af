/*
 * Client-only event handlers that read the client-side magic and zone state. Two GUI layers draw a
 * zone tint and the ring-timing indicator. Tooltips for items with a note profile get an ore-note
 * line. While a glow timer runs, outlines are drawn through walls around the glowing ore blocks.
 * On logout both state holders are reset so nothing carries into the next session.
 */
package net.norralix.quasium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.NoteProfiles;

/**
 * Client hooks in one place: the zone tint overlay, the ring-timing layer,
 * ore notes in the tooltip, the ore highlight render, and clearing magic and
 * zone state on logout.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SmokecraftClientEvents {

	private SmokecraftClientEvents() {
	}

	@SubscribeEvent
	public static void onRegisterLayers(RegisterGuiLayersEvent event) {
		// The zone tint — a faint full-screen wash scaled by the configured
		// percentage, hidden along with the GUI.
		event.registerBelowAll(ResourceLocation.fromNamespaceAndPath("quasium", "zone_tint"),
				(graphics, deltaTracker) -> {
					int tier = ClientZoneData.tier();
					int percent = Config.ZONE_TINT_PCT.getAsInt();
					// No tint when there is no zone tier, the configured percentage is zero or
					// less, or the player has hidden the GUI.
					if (tier <= 0 || percent <= 0 || Minecraft.getInstance().options.hideGui) {
						return;
					}
					// Each tier adds up to 20 alpha, scaled by the percentage. For example, tier 3
					// at 50 percent gives 3*20*50/100 = 30 out of 255. The colour's own alpha byte
					// is masked off and replaced by this value.
					int alpha = Math.round(tier * 20 * percent / 100.0f);
					graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(),
							(alpha << 24) | (ClientZoneData.color() & 0x00FFFFFF));
				});

		// The ring-timing indicator, drawn above the vanilla air layer.
		event.registerAbove(VanillaGuiLayers.AIR_LEVEL,
				ResourceLocation.fromNamespaceAndPath("quasium", "ring_timing"), RingTiming::render);
	}

	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		// Tooltips can be built without any player entity, and those get no ore notes.
		if (event.getEntity() == null) {
			return;
		}
		// A null entry means the stack has no note profile. Otherwise the key names the ore and
		// the value describes its notes.
		var entry = NoteProfiles.forStack(event.getItemStack());
		if (entry == null) {
			return;
		}
		String ore = entry.getKey().toString();
		// A scanned ore shows its full note description in gray. An unscanned one gets at most a
		// dark-gray placeholder line.
		if (ClientMagicData.isScanned(ore)) {
			event.getToolTip().add(Component.translatable("quasium.tooltip.notes",
					entry.getValue().describe()).withStyle(ChatFormatting.GRAY));
		} else if (ClientMagicData.scannedCount() > 0
				|| NoteProfiles.explicitFor(event.getItemStack()) != null) {
			// Unscanned ore: hinted only once something has been scanned or the
			// stack has explicit notes.
			event.getToolTip().add(Component.translatable("quasium.tooltip.notes_unknown")
					.withStyle(ChatFormatting.DARK_GRAY));
		}
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// The event fires once per render stage. Drawing only at the after-weather stage draws the
		// outlines once per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || ClientMagicData.glowingOres().isEmpty()) {
			return;
		}
		// Ticks left on the glow. For example, if glowUntil is 1000 and the game time is 980, then
		// left is 20 and alpha is 0.5. Any value above 40 clamps alpha to 1.
		long left = ClientMagicData.glowUntil() - mc.level.getGameTime();
		if (left <= 0) {
			return;
		}
		float alpha = Math.min(1.0f, left / 40.0f); // fade over the last 2 seconds

		PoseStack poseStack = event.getPoseStack();
		Vec3 cam = event.getCamera().getPosition();
		MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
		VertexConsumer lines = bufferSource.getBuffer(GlowRenderType.LINES_THROUGH_WALLS);

		poseStack.pushPose();
		// Shifting by the negative camera position lets the boxes below be built in plain world
		// coordinates.
		poseStack.translate(-cam.x, -cam.y, -cam.z);
		for (BlockPos pos : ClientMagicData.glowingOres()) {
			// The box is shrunk slightly so its lines sit just inside the block faces rather than
			// exactly on them.
			AABB box = new AABB(pos).deflate(0.002);
			LevelRenderer.renderLineBox(poseStack, lines, box, 1.0f, 0.55f, 0.2f, alpha);
		}
		poseStack.popPose();
		// Flushing this render type here draws the lines within this stage, using the pose set up
		// above.
		bufferSource.endBatch(GlowRenderType.LINES_THROUGH_WALLS);
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		ClientMagicData.reset();
		ClientZoneData.reset();
	}
}
