package net.norralix.quasium.magic.page.form;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.page.PageForms;

/**
 * Registers the entities the composable forms raise, their config, and their behaviours.
 */
public final class PageFormRegistry {

	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");

	/**
	 * noSave means veils are never written with their chunk and vanish on unload. Clients track
	 * them within 8 chunks and get updates every 20 ticks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SmokeVeilEntity>> SMOKE_VEIL =
			ENTITY_TYPES.register("smoke_veil", () -> EntityType.Builder
					.<SmokeVeilEntity>of(SmokeVeilEntity::new, MobCategory.MISC)
					.sized(0.5f, 0.5f)
					.noSave()
					.clientTrackingRange(8)
					.updateInterval(20)
					.build("smoke_veil"));

	private PageFormRegistry() {
	}

	public static void register(IEventBus eventBus, ModContainer container) {
		// Must be called with the mod event bus before registration runs, or SMOKE_VEIL never
		// resolves.
		ENTITY_TYPES.register(eventBus);

		// A config file of its own for the form tunables.
		container.registerConfig(ModConfig.Type.COMMON, FormConfig.SPEC, "quasium-forms.toml");

		// The wall form raises a smoke veil in front of its caster.
		PageForms.register(SpellForm.WALL, (ctx, action) -> {
			// A cast without a caster raises nothing, since the veil is placed relative to the
			// caster.
			if (ctx.caster() != null) {
				ctx.level().addFreshEntity(SmokeVeilEntity.raise(ctx, ctx.caster()));
			}
		});
	}
}
