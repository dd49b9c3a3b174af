package net.norralix.quasium.smokelands.sultan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.norralix.quasium.api.RitualCompleteEvent;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlockEntity;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;

import org.jetbrains.annotations.Nullable;

/** Dousing the sultan with Dew, and calling him back through the brazier ritual. */
@EventBusSubscriber(modid = "quasium")
public final class SultanEvents {

	/** The ritual that summons him. */
	public static final ResourceLocation RESPAWN_RITUAL = SmokelandsDimension.id("sultan_respawn");

	/** How long a cast keeps counting as a dousing. */
	private static final long SPLASH_TICKS = 40;

	/** player → game tick of their last Dew cast. */
	private static final Map<UUID, Long> DEW_CASTS = new HashMap<>();

	private SultanEvents() {}

	// ---------- dousing ----------

	/** Enough of it to douse. */
	public static boolean isDew(ItemStack stack) {
		// The dose check uses the synced config value, so both sides can agree on whether a bottle
		// qualifies.
		return NoteType.DEW.id().equals(EssenceBottleItem.typeOf(stack))
				&& EssenceBottleItem.amountOf(stack) >= ConfigArgs.synced(SmokelandsConfig.DOUSE_DEW_ML);
	}

	/** Use up the dousing dose; an emptied bottle comes back as glass. */
	public static void pour(ServerPlayer player, ItemStack stack) {
		player.level().playSound(null, player.blockPosition(),
				SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1, 1);
		// Creative players hear the pour, but the bottle keeps its amount.
		if (player.getAbilities().instabuild) return; // creative keeps its bottle
		int left = EssenceBottleItem.amountOf(stack) - SmokelandsConfig.DOUSE_DEW_ML.get();
		// A partial bottle keeps the rest: 250 ml minus a 100 ml dose leaves 150. Zero or less
		// uses up one bottle.
		if (left > 0) {
			stack.set(ModDataComponents.ESSENCE_AMOUNT.get(), left);
		} else {
			stack.shrink(1);
			ItemStack glass = new ItemStack(Items.GLASS_BOTTLE);
			// If the inventory is full, the glass bottle is dropped rather than lost.
			if (!player.getInventory().add(glass)) player.drop(glass, false);
		}
	}

	@SubscribeEvent
	public static void onCast(SmokeCastEvent event) {
		boolean dew = event.spell().inputs().stream().anyMatch(input -> input.containsKey(NoteType.DEW.id()));
		// Only the latest Dew cast per player is kept; each new cast overwrites the previous tick.
		if (dew) DEW_CASTS.put(event.player().getUUID(), event.player().level().getGameTime());
	}

	/**
	 * Who, from this hit, earns the splash — null when it is not a splash at all.
	 */
	@Nullable
	public static ServerPlayer dewSplasher(DamageSource source) {
		if (!source.is(CastContext.SMOKE_MAGIC)) return null;
		if (!(source.getEntity() instanceof ServerPlayer player)) return null;
		Long cast = DEW_CASTS.get(player.getUUID());
		if (cast == null) return null;
		// The window includes its last tick: a cast at tick 1000 still counts at tick 1040.
		return player.level().getGameTime() - cast <= SPLASH_TICKS ? player : null;
	}

	// ---------- summoning ----------

	/** Tells everyone who took part in the respawn ritual how it went. */
	@SubscribeEvent
	public static void onRitual(RitualCompleteEvent event) {
		if (!RESPAWN_RITUAL.equals(event.ritualId())) return;
		// Runs once per ritual; every participant gets the same message.
		Component message = callBack(event.level(), event.center(), event.level().getGameTime());
		event.participants().forEach(player -> player.displayClientMessage(message, false));
	}

	/** Tries to call the sultan back at this brazier and describes the outcome. */
	public static Component callBack(ServerLevel level, BlockPos brazier, long now) {
		SultanArena arena = SultanArena.of(level);
		Map<SultanVows.Vow, RitualPedestalBlockEntity> vows = SultanVows.placed(level, brazier);
		SultanArena.Call answer = arena.call(brazier, now, vows.keySet());

		// The vows are burned only when the call succeeds.
		if (answer == SultanArena.Call.CALLED) SultanVows.burn(level, vows.values());

		return switch (answer) {
			case CALLED -> vows.isEmpty()
					? Component.translatable("quasium.sultan.ritual.called")
					: Component.translatable("quasium.sultan.ritual.called_vows", SultanVows.names(vows.keySet()));
			case ALIVE -> Component.translatable("quasium.sultan.ritual.alive");
			case TOO_EARLY -> Component.translatable("quasium.sultan.ritual.too_early", daysLeft(arena, brazier, now));
			case NO_ARENA -> Component.translatable("quasium.sultan.ritual.no_arena");
		};
	}

	/** Whole days until the nearest throne can respawn him, rounded up. */
	private static long daysLeft(SultanArena arena, BlockPos brazier, long now) {
		long ticks = arena.nearestThrone(brazier)
				.map(throne -> arena.ticksUntilRespawn(throne, now))
				.orElse(0L);
		// Ceiling division by one day of 24000 ticks: 24001 ticks give 2 days, and 0 gives 0. With
		// no throne nearby the result is 0.
		return (ticks + 24000L - 1) / 24000L;
	}
}
