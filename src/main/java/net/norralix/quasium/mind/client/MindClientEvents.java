/*
 * Client event handlers for the mind system. Low kaif shakes the camera while a bow or crossbow is
 * drawn. Owners of the sommelier perk see their stored liking for a tobacco flavor in tooltips.
 * Right-clicking the kaifometer with the other hand empty opens its screen. Logging out clears the
 * client mind data.
 */
package net.norralix.quasium.mind.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.TobaccoItem;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.progression.ConfigArgs;

/** Client-side mind effects: camera tremor in withdrawal, sommelier tooltips, the kaifometer and logout cleanup. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class MindClientEvents {
	/**
	 * Maximum tremor in degrees, reached at full depth with the shake setting at 100 percent.
	 */
	private static final float MAX_SHAKE_DEGREES = 1.5f;

	private MindClientEvents() {}

	@SubscribeEvent
	public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		LocalPlayer player = Minecraft.getInstance().player;
		int threshold = ConfigArgs.synced(MindConfig.WITHDRAWAL_SHAKE_KAIF);
		int kaif = ClientKaifData.getKaifValue();
		// The shake applies only to a local player who is drawing an item while kaif is below the
		// synced threshold.
		if (player == null || kaif >= threshold || !player.isUsingItem()) return;
		ItemStack using = player.getUseItem();
		if (!(using.getItem() instanceof BowItem) && !(using.getItem() instanceof CrossbowItem)) return;

		// Depth grows as kaif falls below the threshold and reaches 1 when kaif hits -100. With a
		// threshold of 50 and kaif at -50, it is 100 / 150, about 0.67.
		float depth = Mth.clamp(((float) (threshold - kaif)) / (threshold + 100), 0.0f, 1.0f);
		// Continuing that example with the setting at 100 percent: 1.5 × 0.67 = 1 degree of
		// amplitude.
		float shake = MindClientEvents.MAX_SHAKE_DEGREES * depth * ConfigArgs.synced(MindConfig.SCREEN_SHAKE_PCT) / 100.0f;
		// Adding the partial tick keeps the motion smooth between ticks.
		float time = (float) (player.tickCount + event.getPartialTick());
		// Sine waves at unrelated frequencies add up to an irregular tremor rather than a steady
		// sway; the offset can reach 1.5 times the shake value.
		event.setYaw(event.getYaw() + shake * (Mth.sin(time * 1.7f) + 0.5f * Mth.sin(time * 4.3f)));
		event.setPitch(event.getPitch() + shake * (Mth.cos(time * 2.1f) + 0.5f * Mth.sin(time * 3.7f)));
	}

	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		// The perk check needs a player, and tooltips can be built with no player present, so a
		// null entity also exits here.
		if (event.getEntity() == null || !Perk.SOMMELIER.ownedBy(event.getEntity())) return;
		//tobacco items know their flavor; other items may carry it as a data component
		String flavor = event.getItemStack().getItem() instanceof TobaccoItem tobacco
				? tobacco.getFlavor()
				: event.getItemStack().get(ModDataComponents.TOBACCO_FLAVOR.get());
		// Items with no flavor, or a flavor with no stored preference, get no extra line.
		if (flavor == null || !ClientMind.data().getCompound("Preferences").contains(flavor)) return;
		int score = ClientMind.data().getCompound("Preferences").getInt(flavor);
		// Only the sign of the score matters: positive reads as liked, negative as disliked, zero
		// as neutral.
		String verdict = score > 0 ? "liked" : score < 0 ? "disliked" : "neutral";
		event.getToolTip().add(Component.translatable("quasium.sommelier." + verdict).withStyle(ChatFormatting.DARK_AQUA));
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		//opens only while the other hand is empty
		if (!event.getLevel().isClientSide() || !event.getItemStack().is(ModItems.KAIFOMETER.get())) return;
		// Picks the hand opposite the one used, so the check works whichever hand holds the
		// kaifometer.
		InteractionHand other = event.getHand() == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
		// The screen opens only on the client side, and only when the other hand holds nothing.
		if (event.getEntity().getItemInHand(other).isEmpty()) KaifometerScreen.open();
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		// Clears the cached mind data so it cannot carry over into the next world or server.
		ClientMind.reset();
	}
}
