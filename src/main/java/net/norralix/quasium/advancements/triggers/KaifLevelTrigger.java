package net.norralix.quasium.advancements.triggers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.CriterionValidator;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fires when the player's Kaif reaches a configured tier, one instance per
 * {@code min_kaif_level}.
 */
public class KaifLevelTrigger extends SimpleCriterionTrigger<KaifLevelTrigger.TriggerInstance> {

	/**
	 * The path must stay equal to the name "kaif_level" that QuasiumModAdvancements registers this
	 * trigger under.
	 */
	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("quasium", "kaif_level");

	@Override
	public Codec<TriggerInstance> codec() {
		return TriggerInstance.CODEC;
	}

	/**
	 * Grants every {@code kaif_level} tier the player's current Kaif meets. Each
	 * tier is matched by its own instance's threshold.
	 */
	public void trigger(ServerPlayer player, int currentKaif) {
		// Every instance whose threshold is at or below currentKaif matches, so a jump from 0 to
		// 50 Kaif satisfies the 10, 30 and 50 tiers in one call.
		this.trigger(player, instance -> instance.matches(currentKaif));
	}

	/** A criterion that fires once the player's Kaif reaches {@code kaif}. */
	public static Criterion<TriggerInstance> reached(int kaif) {
		return new Criterion<>(QuasiumModAdvancements.KAIF_LEVEL.get(),
				new TriggerInstance(Optional.empty(), kaif));
	}

	public record TriggerInstance(Optional<ContextAwarePredicate> player, int minKaifLevel)
			implements SimpleInstance {

		/**
		 * "player" may be left out; "min_kaif_level" is required, and a criterion without it fails
		 * to decode.
		 */
		public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance
				.group(
						ContextAwarePredicate.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
						Codec.INT.fieldOf("min_kaif_level").forGetter(TriggerInstance::minKaifLevel))
				.apply(instance, TriggerInstance::new));

		/** True once {@code currentKaif} has reached this tier's threshold. */
		public boolean matches(int currentKaif) {
			// Inclusive: a threshold of 30 matches at exactly 30 Kaif.
			return currentKaif >= this.minKaifLevel;
		}

		@Override
		public void validate(CriterionValidator validator) {
			validator.validateEntity(this.player, ".player");
		}
	}
}
