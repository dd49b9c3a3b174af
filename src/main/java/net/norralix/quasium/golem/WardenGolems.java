package net.norralix.quasium.golem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.Config;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.recipe.AnvilRecipes;

/**
 * Registrations of the smoke warden: the {@link SmokeWardenEntity}, its {@link #WARDEN_SHOT shot}, the blank form, the warden item and spawn egg, and the anvil
 * recipe that infuses a blank form with ash; also lets nearby wardens stand up for a player hurt by another player.
 */
@EventBusSubscriber(modid = "quasium")
public final class WardenGolems {

	/**
	 * Both registers must be attached to the mod bus through register() before their entries
	 * exist.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");

	/**
	 * 0.9 wide and 1.3 tall with eyes at 1.2, tracked by clients within 10 chunks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SmokeWardenEntity>> SMOKE_WARDEN =
		ENTITY_TYPES.register("smoke_warden", () -> EntityType.Builder.of(SmokeWardenEntity::new, MobCategory.MISC)
			.sized(0.9F, 1.3F)
			.eyeHeight(1.2F)
			.clientTrackingRange(10)
			.build("smoke_warden")
		);

	/** The warden's shot: small, not saved with the world. */
	public static final DeferredHolder<EntityType<?>, EntityType<WardenShotEntity>> WARDEN_SHOT =
		ENTITY_TYPES.register("warden_shot", () -> EntityType.Builder.<WardenShotEntity>of(WardenShotEntity::new, MobCategory.MISC)
			.sized(0.25F, 0.25F)
			.noSave()
			.clientTrackingRange(4)
			.updateInterval(10)
			.build("warden_shot")
		);

	/** The uninfused warden form, turned into a warden at the anvil. */
	public static final DeferredItem<Item> WARDEN_BLANK = ITEMS.registerSimpleItem("warden_blank");

	public static final DeferredItem<Item> SMOKE_WARDEN_ITEM = ITEMS.register("smoke_warden",
		() -> new SmokeWardenItem(new Item.Properties())
	);

	/**
	 * Takes the SMOKE_WARDEN holder itself, since the entity type is only resolved once
	 * registration has run.
	 */
	public static final DeferredItem<Item> SMOKE_WARDEN_SPAWN_EGG = ITEMS.register("smoke_warden_spawn_egg",
		() -> new DeferredSpawnEggItem(SMOKE_WARDEN, 0xB5673F, 0x6E4AA8, new Item.Properties())
	);

	private WardenGolems() {
	}

	/**
	 * Attaches both deferred registers to the given bus; none of the entries above exist until
	 * this runs.
	 */
	public static void register(IEventBus bus) {
		ITEMS.register(bus);
		ENTITY_TYPES.register(bus);
	}

	@SubscribeEvent
	public static void onAttributes(EntityAttributeCreationEvent event) {
		event.put(SMOKE_WARDEN.get(), SmokeWardenEntity.createAttributes().build());
	}

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		// enqueueWork runs the recipe addition on the main thread instead of the parallel setup
		// thread.
		event.enqueueWork(() ->
			// Infusion: a blank form and an essence bottle holding ash make a smoke warden at the anvil.
			AnvilRecipes.add(List.<Supplier<Item>>of(WARDEN_BLANK::get, ModItems.ESSENCE_BOTTLE::get), SMOKE_WARDEN_ITEM, 6, 50, AnvilRecipes.noteBottleIn(NoteType.ASH, 1))
		);
	}

	/** When a player hurts another player, every warden within fire range of the hurt player may stand up for them; the warden itself decides whether it does. */
	@SubscribeEvent
	public static void onPlayerHurt(LivingDamageEvent.Post event) {
		// owner is bound to the hurt player, not to a warden's owner.
		if (!(event.getEntity() instanceof Player owner)) return;
		// Only damage dealt by a player counts. The Post event fires after the damage is applied.
		if (!(event.getSource().getEntity() instanceof Player attacker)) return;

		double range = Config.WARDEN_FIRE_RANGE.getAsInt();
		// The inflated box gathers candidates, and the distance filter trims them to a sphere.
		// With range 16, only wardens within 16 blocks of the hurt player are asked.
		owner.level().getEntitiesOfClass(SmokeWardenEntity.class, owner.getBoundingBox().inflate(range), warden -> warden.distanceToSqr(owner) <= range * range)
			.forEach(warden -> warden.standUpFor(owner, attacker));
	}
}
