package net.norralix.quasium.advancements.triggers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.CriterionValidator;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.TobaccoItem;

/**
 * Grants when the player smokes a bowl that holds a single pure tobacco kind:
 * one flavor or a self-mixed blend of one variety.
 */
public class PureTobaccoSmokedTrigger extends SimpleCriterionTrigger<PureTobaccoSmokedTrigger.TriggerInstance> {

	/**
	 * kinds() and kindOf() both build self-mixed ids from this prefix, so variety "x" is
	 * "self_mixed_x" in each.
	 */
	private static final String SELF_MIXED = "self_mixed_";

	@Override
	public Codec<TriggerInstance> codec() {
		return TriggerInstance.CODEC;
	}

	public void trigger(ServerPlayer player, String tobacco) {
		// Exact, case-sensitive match against the id that pureKind() produced.
		this.trigger(player, instance -> instance.tobacco().equals(tobacco));
	}

	/** Triggers the bowl's kind when every tobacco in {@code bowl} is of that one kind. */
	public static void fire(ServerPlayer player, ModDataComponents.HookahBowlContents bowl) {
		// Mixed or empty bowls grant nothing.
		pureKind(bowl).ifPresent(kind -> QuasiumModAdvancements.PURE_TOBACCO_SMOKED.get().trigger(player, kind));
	}

	/** A criterion that fires on smoking a pure bowl of the kind with the given id. */
	public static Criterion<TriggerInstance> smoked(String kind) {
		return new Criterion<>(QuasiumModAdvancements.PURE_TOBACCO_SMOKED.get(),
				new TriggerInstance(Optional.empty(), kind));
	}

	/**
	 * Every kind id this trigger grants: one flavor id per tobacco item, one
	 * self_mixed_<variety> id per tobacco crop variety.
	 */
	public static List<String> kinds() {
		// Flavor ids come first, then self-mixed ids, each in registry order. distinct() collapses
		// items sharing a flavor and crops sharing a variety.
		return Stream.concat(
				BuiltInRegistries.ITEM.stream()
						.filter(TobaccoItem.class::isInstance)
						.map(TobaccoItem.class::cast)
						.map(TobaccoItem::getFlavor),
				BuiltInRegistries.BLOCK.stream()
						.filter(TobaccoCropBlock.class::isInstance)
						.map(TobaccoCropBlock.class::cast)
						.map(TobaccoCropBlock::getVariety)
						.map(variety -> SELF_MIXED + variety))
			.distinct()
			.toList();
	}

	/**
	 * The kind a smoked bowl reduces to -- a flavor for a regular group, {@code self_mixed_<base>}
	 * otherwise -- or empty when the bowl holds no tobacco or more than one kind.
	 */
	public static Optional<String> pureKind(ModDataComponents.HookahBowlContents bowl) {
		// Only groups referenced by a slot count, and duplicates collapse: three slots on one
		// group give a single kind. No assignments gives an empty set.
		Set<String> kinds = bowl.slotAssignments().values().stream()
			.map(group -> kindOf(bowl.groups().get(group)))
			.collect(Collectors.toSet());
		// Exactly one kind means the bowl is pure; zero or two or more kinds yields empty.
		return kinds.size() == 1 ? kinds.stream().findFirst() : Optional.empty();
	}

	private static String kindOf(ModDataComponents.BowlTobaccoGroup group) {
		// A regular group is named by its flavor; any other group is named by its base with the
		// self-mixed prefix.
		return group.isRegular() ? group.flavor() : SELF_MIXED + group.base();
	}

	public record TriggerInstance(Optional<ContextAwarePredicate> player, String tobacco)
			implements SimpleInstance {

		public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance
				.group(
						ContextAwarePredicate.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
						Codec.STRING.fieldOf("tobacco").forGetter(TriggerInstance::tobacco))
				.apply(instance, TriggerInstance::new));

		@Override
		public void validate(CriterionValidator validator) {
			validator.validateEntity(this.player, ".player");
		}
	}
}
