/*
 * Registers the mod's five custom advancement criterion triggers in the "quasium" namespace
 * through one deferred register, and exposes each as a Supplier that the trigger classes and
 * advancement builders use to reach the registered instance. register must be handed the mod event
 * bus; the suppliers resolve only after the registry event it hooks into has run.
 */
package net.norralix.quasium.advancements.triggers;

import java.util.function.Supplier;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class QuasiumModAdvancements {

	public static final DeferredRegister<CriterionTrigger<?>> CRITERION_TRIGGERS = DeferredRegister
			.create(Registries.TRIGGER_TYPE, "quasium");

	/**
	 * The path "kaif_level" matches KaifLevelTrigger.ID, and KaifLevelTrigger.reached builds its
	 * criteria from this supplier.
	 */
	public static final Supplier<KaifLevelTrigger> KAIF_LEVEL = CRITERION_TRIGGERS.register("kaif_level",
			KaifLevelTrigger::new);

	public static final Supplier<HookahOpenedTrigger> HOOKAH_OPENED = CRITERION_TRIGGERS.register("hookah_opened",
			HookahOpenedTrigger::new);

	public static final Supplier<QuasiumOreMinedTrigger> QUASIUM_ORE_MINED = CRITERION_TRIGGERS.register("quasium_ore_mined",
			QuasiumOreMinedTrigger::new);

	public static final Supplier<SmokecraftTrigger> SMOKECRAFT = CRITERION_TRIGGERS.register("smokecraft",
			SmokecraftTrigger::new);

	public static final Supplier<PureTobaccoSmokedTrigger> PURE_TOBACCO_SMOKED = CRITERION_TRIGGERS.register("pure_tobacco_smoked",
			PureTobaccoSmokedTrigger::new);

	/**
	 * Must run during mod construction, before registries freeze.
	 */
	public static void register(IEventBus eventBus) {
		CRITERION_TRIGGERS.register(eventBus);
	}
}
