/*
 * A calloud that reports it burns forever and comes with fixed default contents. feeds finds the
 * hookah a player is puffing from, checking a puffing backpack hookah first, then a puffing pipe
 * connection attached to the player within reach, then any held puffing hookah cart, and tests the
 * stack in that hookah's slot 0. ArtifactEvents calls feeds on each tobacco consumption event to
 * decide whether to apply the surcharge. On the client it hisses while selected, and its tooltip
 * shows heat and the surcharge.
 */
package net.norralix.quasium.ritual.artifact;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.item.CalloudItem;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;

/**
 * A calloud that burns forever. In exchange {@link ArtifactEvents} adds a surcharge to each inhale
 * from a hookah that holds it.
 */
public class EternalCoalItem extends CalloudItem {
	/**
	 * 80 ticks, so one hiss every 4 seconds at 20 ticks per second.
	 */
	private static final int HISS_EVERY_TICKS = 80;
	/**
	 * Blocks added on each side of the player's bounding box when searching for an attached pipe
	 * connection.
	 */
	private static final double PIPE_REACH = 3.0;

	public EternalCoalItem(Properties properties) {
		// Gives every stack of this item the embers() contents as its default component.
		super(properties.component(ModDataComponents.CALLOUD_CONTENTS, embers()));
	}

	/**
	 * The coal's default contents.
	 */
	public static ModDataComponents.CalloudData embers() {
		// One 25 mm piece at its maximum ticks in the first list and one 22 mm piece at its
		// maximum ticks in the second, with float values 100 and 50.
		return new ModDataComponents.CalloudData(
			List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_25,
				ModDataComponents.CharcoalSize.MM_25.getMaxTicks(), 100F)),
			List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_22,
				ModDataComponents.CharcoalSize.MM_22.getMaxTicks(), 50F)));
	}

	@Override
	public boolean burnsForever() {
		return true;
	}

	/**
	 * Whether the hookah the player is puffing from (backpack, connected block or held cart) holds a burn-forever calloud.
	 */
	public static boolean feeds(ServerPlayer player) {
		BackpackHookahState backpack = BackpackHookahState.getState(player.getUUID());
		// A puffing backpack settles the answer alone; connections and carts are not checked even
		// if its calloud is not eternal.
		if (backpack != null && backpack.isPuffing()) return isEternal(backpack.getItemHandler().getStackInSlot(0));
		// Connections are filtered to this player and to puffing. The first one whose position
		// holds a hookah block entity decides, and connections pointing at anything else are
		// skipped.
		for (HookahConnectionEntity connection : player.level().getEntitiesOfClass(HookahConnectionEntity.class,
			player.getBoundingBox().inflate(PIPE_REACH), connection -> player.getUUID().equals(connection.getAttachedPlayerUUID()) && connection.isPuffing()))
			if (player.level().getBlockEntity(connection.getHookahBlockPos()) instanceof HookahBlockEntity hookah)
				return isEternal(hookah.getItemHandler().getStackInSlot(0));
		// A hookah cart counts when held and puffing.
		return player.serverLevel().getEntities(HookahCarts.HOOKAH_MINECART.get(), cart -> cart.isHeldBy(player) && cart.hookah().isPuffing()).stream()
			.anyMatch(cart -> isEternal(cart.hookah().getItemHandler().getStackInSlot(0)));
	}

	private static boolean isEternal(ItemStack calloud) {
		// Any CalloudItem whose burnsForever returns true counts, not only this class.
		return calloud.getItem() instanceof CalloudItem item && item.burnsForever();
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// Right-click does nothing.
		return InteractionResultHolder.pass(player.getItemInHand(hand));
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		// Client-side idle hiss while selected.
		if (!level.isClientSide || !selected) return;
		// Plays a quarter-volume hiss with pitch randomised between 0.9 and 1.1; the sound is
		// local, so only this client hears it.
		if (entity.tickCount % HISS_EVERY_TICKS == 0)
			level.playLocalSound(entity.getX(), entity.getY(), entity.getZ(), RitualRegistry.ETERNAL_COAL_IDLE.get(),
				SoundSource.PLAYERS, 0.25F, 0.9F + level.random.nextFloat() * 0.2F, false);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// Stacks without the component show the heat of the default embers, and Locale.ROOT keeps
		// the decimal separator a dot. The second line shows the setting minus 100: a setting of
		// 150 shows 50, and one under 100 shows a negative number.
		float heat = stack.getOrDefault(ModDataComponents.CALLOUD_CONTENTS, embers()).totalHeat();
		tooltip.add(Component.translatable("item.quasium.eternal_coal.tooltip",
			String.format(Locale.ROOT, "%.2f", heat)).withStyle(ChatFormatting.GRAY));
		// The surcharge in percent over normal tobacco use.
		tooltip.add(Component.translatable("item.quasium.eternal_coal.price",
			ConfigArgs.synced(RitualConfig.ETERNAL_COAL_GRAMS_PCT) - 100).withStyle(ChatFormatting.DARK_RED));
	}
}
