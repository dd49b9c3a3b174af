/*
 * Reacts to game events for the reality artifacts. A smoke cast is adjusted by which artifacts the
 * caster carries. Each tobacco consumption event is scaled while the player puffs from a hookah
 * holding a burn-forever calloud, and the leftover fraction is kept per player in a map that
 * logout clears. A finished night is handed to the dream catchers, the end-city treasure table
 * gets an extra void pipe pool, and putting on an artifact plays a sound.
 */
package net.norralix.quasium.ritual.artifact;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.api.TobaccoConsumptionEvent;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.smokelands.sultan.SultanVows;

import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * Bus handlers for the reality artifacts.
 * <p>
 * On a cast: the bottomless flask and the void pipe through {@link SmokeCastEvent}. On inhale: the eternal coal's surcharge.
 * On waking: the dream catchers fill. Loot: the void pipe enters the end-city chests. Equip: a sound when a new artifact is put on.
 */
@EventBusSubscriber(modid = "quasium")
public final class ArtifactEvents {
	/**
	 * Vanilla loot table id that receives the extra void pipe pool.
	 */
	private static final ResourceLocation END_CITY = ResourceLocation.withDefaultNamespace("chests/end_city_treasure");
	/**
	 * Per-player fractional surcharge not yet added to an inhale; it stays strictly between -1 and
	 * 1 because only the part left after truncation is stored.
	 */
	private static final Map<UUID, Float> ETERNAL_REMAINDER = new HashMap<>();

	private ArtifactEvents() {}

	@SubscribeEvent
	public static void onCast(SmokeCastEvent event) {
		ServerPlayer player = event.player();
		// The flask counts only when it is carried and SultanVows does not seal it for this
		// player.
		boolean flask = carries(player, RitualRegistry.BOTTOMLESS_FLASK.get()) && !SultanVows.sealsFlask(player);
		boolean voidPipe = carries(player, RitualRegistry.VOID_PIPE.get());
		if (!flask && !voidPipe) return;

		// The void pipe hurts the caster when the bowl holds too little tobacco.
		if (voidPipe && bowlGrams(event.source().smokeBowl()) < RitualConfig.VOID_PIPE_LOW_BOWL_GRAMS.getAsInt())
			player.hurt(player.damageSources().magic(), RitualConfig.VOID_PIPE_HP_PER_CAST.getAsInt());

		// The damage check above runs even for casts that burn no tobacco. From here on either
		// artifact zeroes the tobacco, but only the flask adds the kaif cost, so the void pipe
		// alone makes the cast tobacco-free at no extra kaif.
		if (event.tobaccoUnits() <= 0) return;
		// No tobacco is burnt; the flask charges extra kaif instead.
		event.setTobaccoUnits(0);
		if (flask) event.setKaifCost(event.kaifCost() + RitualConfig.BOTTOMLESS_FLASK_KAIF_PER_CAST.getAsInt());
	}

	@SubscribeEvent
	public static void onTobacco(TobaccoConsumptionEvent event) {
		ServerPlayer player = event.player();
		if (!EternalCoalItem.feeds(player)) return;
		// Adds the coal's surcharge; the fractional part carries over to the next inhale.
		float kept = ETERNAL_REMAINDER.getOrDefault(player.getUUID(), 0F)
			+ event.units() * (RitualConfig.ETERNAL_COAL_GRAMS_PCT.getAsInt() - 100) / 100F;
		// Casting to int truncates toward zero: with a 150 setting, a 3-unit inhale adds 1.5, so 1
		// is added now and 0.5 kept; the next 3-unit inhale sums to 2.0 and adds 2. Settings below
		// 100 give negative values and reduce units the same way.
		int whole = (int) kept;
		ETERNAL_REMAINDER.put(player.getUUID(), kept - whole);
		event.setUnits(event.units() + whole);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Drops the stored fraction so the map holds no entries for players who have left.
		ETERNAL_REMAINDER.remove(event.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void onSleepFinished(SleepFinishedTimeEvent event) {
		// Only server levels are handled, and every player in that level is passed along.
		if (event.getLevel() instanceof ServerLevel level) DreamCatcherBlock.catchNight(level, level.players());
	}

	@SubscribeEvent
	public static void onLootLoad(LootTableLoadEvent event) {
		if (!END_CITY.equals(event.getName())) return;
		// One roll guarded by a chance of percent/100; for example, a setting of 5 gives each
		// chest a 0.05 chance of one void pipe.
		event.getTable().addPool(LootPool.lootPool()
			.setRolls(ConstantValue.exactly(1))
			.add(LootItem.lootTableItem(RitualRegistry.VOID_PIPE.get()))
			.when(LootItemRandomChanceCondition.randomChance(RitualConfig.VOID_PIPE_END_CITY_PCT.getAsInt() / 100F))
			.build());
	}

	@SubscribeEvent
	public static void onEquip(LivingEquipmentChangeEvent event) {
		// Armor slots only, and only when an artifact replaces a non-artifact, so swapping one
		// artifact for another stays silent.
		if (event.getSlot().isArmor() && isArtifact(event.getTo()) && !isArtifact(event.getFrom()))
			chime(event.getEntity());
	}

	@SubscribeEvent
	public static void onCurio(CurioChangeEvent event) {
		// Same rule for curio slots, keyed on the harness component.
		if (event.getTo().has(RitualRegistry.QUASIUM_HARNESS.get()) && !event.getFrom().has(RitualRegistry.QUASIUM_HARNESS.get()))
			chime(event.getEntity());
	}

	public static boolean carries(Player player, Item item) {
		// True when any stack in the player's inventory is the given item.
		return player.getInventory().contains(stack -> stack.is(item));
	}

	/**
	 * Reads the bowl's filled slot count, or 0 when the bowl has no contents component.
	 */
	private static int bowlGrams(ItemStack bowl) {
		var contents = bowl.get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get());
		return contents == null ? 0 : contents.filledSlotCount();
	}

	private static boolean isArtifact(ItemStack stack) {
		return stack.has(RitualRegistry.SMOKE_CARAPACE.get())
			|| stack.has(RitualRegistry.SMOKESTEP.get())
			|| stack.has(RitualRegistry.SMOKE_THREAD.get());
	}

	private static void chime(LivingEntity wearer) {
		if (wearer.level().isClientSide) return;
		// Runs only on the server; the null player makes the sound go to every nearby client, the
		// wearer included.
		wearer.level().playSound(null, wearer.blockPosition(),
			RitualRegistry.ARTIFACT_EQUIP.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
	}
}
