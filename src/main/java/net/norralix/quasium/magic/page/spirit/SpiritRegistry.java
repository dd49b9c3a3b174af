/*
 * Registers the spirit mix item, the hookah spirit entity type and its squeak and pop sounds under
 * the "quasium" namespace through three deferred registers, and wires the spirit form into page
 * casting. The static fields only queue their entries when the class loads; register must then
 * attach each deferred register to the mod event bus so the entries are created during
 * registration. The item's default components come from SpiritMix constants, and SpiritMix.pack
 * overwrites flavour, quality and kaif on each stack it builds.
 */
package net.norralix.quasium.magic.page.spirit;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.SelfMixedTobaccoItem;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.page.PageForms;
import net.norralix.quasium.selection.SelectionRegistry;

/**
 * The spirit's every registration: its item, its entity, the sounds it owns, and the launch wired into the form.
 */
public final class SpiritRegistry {
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");
	public static final DeferredRegister<SoundEvent> SOUNDS =
			DeferredRegister.create(Registries.SOUND_EVENT, "quasium");
	/**
	 * The spirit mix item, one star by default.
	 */
	public static final DeferredItem<Item> SPIRIT_MIX = ITEMS.register("spirit_mix",
			() -> new SelfMixedTobaccoItem(new Item.Properties()
					.stacksTo(1)
					.component(ModDataComponents.TOBACCO_BASE.get(), SpiritMix.BASE)
					.component(ModDataComponents.ESSENCE_TYPE.get(), SpiritMix.flavor(1))
					.component(ModDataComponents.TOBACCO_WEIGHT.get(), SpiritMix.WEIGHT)
					.component(ModDataComponents.TOBACCO_DAMAGE.get(), SpiritMix.STRENGTH)
					.component(SelectionRegistry.LEAF_QUALITY.get(), 1)));
	/**
	 * noSave keeps spirits out of saved chunks and noSummon keeps them out of the summon command;
	 * clients track one within 8 chunks and get position updates every 2 ticks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<HookahSpirit>> HOOKAH_SPIRIT =
			ENTITY_TYPES.register("hookah_spirit", () -> EntityType.Builder
					.<HookahSpirit>of(HookahSpirit::new, MobCategory.MISC)
					.sized(0.5f, 0.5f)
					.fireImmune()
					.noSave()
					.noSummon()
					.clientTrackingRange(8)
					.updateInterval(2)
					.build("hookah_spirit"));
	public static final DeferredHolder<SoundEvent, SoundEvent> SQUEAK = sound("hookah_spirit_squeak");
	public static final DeferredHolder<SoundEvent, SoundEvent> POP = sound("hookah_spirit_pop");

	private SpiritRegistry() {
	}

	/**
	 * The sound's location reuses its registry name, so SQUEAK becomes
	 * quasium:hookah_spirit_squeak; a variable-range event is heard farther at higher volume.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
		return SOUNDS.register(name,
				() -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("quasium", name)));
	}

	public static void register(IEventBus modBus) {
		ITEMS.register(modBus);
		ENTITY_TYPES.register(modBus);
		SOUNDS.register(modBus);
		// A living entity type needs attributes before it can spawn, so
		// HookahSpirit.createAttributes is supplied through this event.
		modBus.addListener(EntityAttributeCreationEvent.class,
				event -> event.put(HOOKAH_SPIRIT.get(), HookahSpirit.createAttributes().build()));
		// Makes casting a spirit-form page call SpiritLaunch::launch.
		PageForms.register(SpellForm.SPIRIT, SpiritLaunch::launch);
	}
}
