package net.norralix.quasium.advancements.triggers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.CriterionValidator;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * One trigger for the mod's many small deeds, told apart by a free event name such as
 * "bellows", "research:<node>" or "accord:<x>".
 */
public class SmokecraftTrigger extends SimpleCriterionTrigger<SmokecraftTrigger.TriggerInstance> {

	@Override
	public Codec<TriggerInstance> codec() {
		return TriggerInstance.CODEC;
	}

	/** Grants every criterion waiting on {@code event}. */
	public void trigger(ServerPlayer player, String event) {
		// Exact, case-sensitive match on the event name.
		this.trigger(player, instance -> instance.event().equals(event));
	}

	public static void fire(ServerPlayer player, String event) {
		QuasiumModAdvancements.SMOKECRAFT.get().trigger(player, event);
	}

	/** A criterion that fires on {@code event}. */
	public static Criterion<TriggerInstance> on(String event) {
		return new Criterion<>(QuasiumModAdvancements.SMOKECRAFT.get(),
				new TriggerInstance(Optional.empty(), event));
	}

	/** A criterion that fires on {@code event} while the player matches {@code player}. */
	public static Criterion<TriggerInstance> on(String event, EntityPredicate.Builder player) {
		return new Criterion<>(QuasiumModAdvancements.SMOKECRAFT.get(),
				new TriggerInstance(Optional.of(EntityPredicate.wrap(player)), event));
	}

	public record TriggerInstance(Optional<ContextAwarePredicate> player, String event)
			implements SimpleInstance {

		public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance
				.group(
						ContextAwarePredicate.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
						Codec.STRING.fieldOf("event").forGetter(TriggerInstance::event))
				.apply(instance, TriggerInstance::new));

		@Override
		public void validate(CriterionValidator validator) {
			validator.validateEntity(this.player, ".player");
		}
	}
}
