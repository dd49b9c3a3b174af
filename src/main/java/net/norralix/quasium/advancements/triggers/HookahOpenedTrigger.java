/*
 * Defines an advancement trigger with no conditions of its own: game code calls trigger(player)
 * when the hookah is opened, and opened() builds a matching criterion for advancement data.
 * TriggerInstance holds only an optional player predicate, which CODEC maps to the "player" JSON
 * field and validate checks as an entity predicate.
 */
package net.norralix.quasium.advancements.triggers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.CriterionValidator;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fires when the player opens a hookah.
 */
public class HookahOpenedTrigger extends SimpleCriterionTrigger<HookahOpenedTrigger.TriggerInstance> {

	@Override
	public Codec<TriggerInstance> codec() {
		return TriggerInstance.CODEC;
	}

	public void trigger(ServerPlayer player) {
		// The predicate accepts every instance, so each listening criterion is granted unless its
		// own optional player predicate rejects the player.
		this.trigger(player, instance -> true);
	}

	/** A criterion that fires on opening a hookah. */
	public static Criterion<TriggerInstance> opened() {
		// Optional.empty() leaves out the player predicate, so this criterion matches any player
		// who triggers it.
		return new Criterion<>(QuasiumModAdvancements.HOOKAH_OPENED.get(),
				new TriggerInstance(Optional.empty()));
	}

	public record TriggerInstance(Optional<ContextAwarePredicate> player) implements SimpleInstance {

		public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance
				.group(ContextAwarePredicate.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player))
				.apply(instance, TriggerInstance::new));

		@Override
		public void validate(CriterionValidator validator) {
			// The ".player" string is the field path the validator uses when it reports a problem
			// with the predicate.
			validator.validateEntity(this.player, ".player");
		}
	}
}
