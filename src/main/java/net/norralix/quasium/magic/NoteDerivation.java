package net.norralix.quasium.magic;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.norralix.quasium.Config;
import net.norralix.quasium.item.ModItemTags;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Derives a {@link NoteProfile} for every item and living entity that has no explicit profile.
 * An item without an explicit profile gets its notes from its spawn egg's mob, a rule, or the
 * recipes that make it.
 */
public final class NoteDerivation {

	/**
	 * Reports the size of each refresh.
	 */
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Upper bound on recipe passes; the loop ends sooner once a pass adds nothing. */
	private static final int MAX_RECIPE_PASSES = 32;

	/**
	 * Searched front to back by firstRule, so list order decides which matching rule wins.
	 */
	private final List<NoteRule> rules;

	private final Tuning tuning;

	private final RecipeNotes recipes;

	/** Every item known so far, explicit or derived, feeding recipe blending. */
	private final Map<Item, Map<NoteType, Integer>> known = new HashMap<>();

	/** Living mobs by type, for spawn eggs. */
	private final Map<EntityType<?>, Map<NoteType, Integer>> mobs = new HashMap<>();

	/**
	 * The result of the run. The TreeMap keeps it in id order.
	 */
	private final Map<ResourceLocation, NoteProfile> derived = new TreeMap<>();

	/** Items still awaiting an egg, a rule or a recipe, in registry order. */
	private final List<Item> pending = new ArrayList<>();

	/** Rebuild the derived profiles for {@code server}. */
	public static void refresh(MinecraftServer server) {
		// The tuning is read once here, so every stage of the run uses the same caps and
		// percentages.
		Map<ResourceLocation, NoteProfile> derived = derive(BuiltInRegistries.ITEM, livingMobs(),
				server.getRecipeManager().getRecipes(), server.registryAccess(), NoteRules.all(),
				Tuning.fromConfig());
		DerivedNotes.set(derived);
		LOGGER.info("Derived {} note profiles from {} rules", derived.size(), NoteRules.all().size());
	}

	/** Every registered entity type with default attributes, i.e. every living mob. */
	public static List<EntityType<?>> livingMobs() {
		return BuiltInRegistries.ENTITY_TYPE.stream().filter(DefaultAttributes::hasSupplier).toList();
	}

	/**
	 * The whole derivation as a pure function of its inputs: items and mobs to classify, the
	 * crafting recipes to read, and the rules and tuning to derive with.
	 *
	 * @return a profile for every derivable item and living mob, keyed by id
	 */
	public static Map<ResourceLocation, NoteProfile> derive(Iterable<Item> items, Iterable<EntityType<?>> mobTypes,
			Collection<RecipeHolder<?>> recipes, HolderLookup.Provider registries, List<NoteRule> rules,
			Tuning tuning) {
		NoteDerivation run = new NoteDerivation(recipes, registries, rules, tuning);
		// Mobs go first because hatchFromEgg reads their notes from the mobs map.
		mobTypes.forEach(run::deriveMob);
		// Explicit items land in known before any derivation, so recipe passes can use them right
		// away.
		items.forEach(run::classify);
		// Keep every pass over registry order, so the output never depends on set or map iteration.
		run.pending.sort(Comparator.comparing(BuiltInRegistries.ITEM::getKey));
		run.deriveItems();
		return run.derived;
	}

	private NoteDerivation(Collection<RecipeHolder<?>> recipes, HolderLookup.Provider registries, List<NoteRule> rules,
			Tuning tuning) {
		this.rules = rules;
		this.tuning = tuning;
		this.recipes = new RecipeNotes(recipes, registries, tuning);
	}

	private void deriveMob(EntityType<?> type) {
		// Explicit profiles only here; derived ones are written below from the rules.
		Map.Entry<ResourceLocation, NoteProfile> explicit = NoteProfiles.explicitFor(type);
		if (explicit != null) {
			// Keep explicit mob notes for the eggs made from this type.
			mobs.put(type, explicit.getValue().notes());
			return;
		}

		NoteRule rule = firstRule(candidate -> candidate.forMobs() && candidate.matches(type));
		if (rule == null) {
			return;
		}

		// Rule notes are capped by the tuning before use.
		Map<NoteType, Integer> notes = tuning.limit(rule.notes());
		mobs.put(type, notes);
		// The derived mob profile sets only its entity field.
		derived.put(DerivedNotes.idOf(type), new NoteProfile(Optional.empty(), Optional.empty(), Optional.of(type), notes));
	}

	/** Route one item to finished notes, or to the derivation pass when it needs a rule or recipe. */
	private void classify(Item item) {
		// Air and ignored items get no profile and never become pending.
		if (item == Items.AIR || item.builtInRegistryHolder().is(ModItemTags.NOTES_IGNORED)) {
			return;
		}
		Map.Entry<ResourceLocation, NoteProfile> explicit = NoteProfiles.explicitFor(new ItemStack(item));
		if (explicit != null) {
			known.put(item, explicit.getValue().notes());
			return;
		}
		// Holds items that have no explicit profile; the stages below try to settle them.
		pending.add(item);
	}

	private void deriveItems() {
		// Eggs take the creature's own notes, weakened by the recipe percentage.
		pending.forEach(this::hatchFromEgg);

		// Non-fallback rules first, then recipes built from what they settled.
		applyRules(RuleStage.STRONG);
		// Each recipe pass runs after a rule stage, so recipes can build on what that stage
		// settled.
		recipePasses();

		// Then items no recipe produces, now with fallback rules too.
		applyRules(RuleStage.RAW_MATERIALS);
		recipePasses();

		// Last, every rule for whatever is still left.
		applyRules(RuleStage.EVERYTHING_LEFT);
	}

	private void hatchFromEgg(Item item) {
		if (!(item instanceof SpawnEggItem egg)) {
			return;
		}
		// An egg whose mob has no notes stays pending for rules and recipes.
		Map<NoteType, Integer> notes = mobs.get(egg.getType(new ItemStack(item)));
		if (notes != null) {
			// With recipePct 50, mob notes {A:10, B:3} become {A:5, B:2}, because 1.5 rounds up.
			// The tuning caps are applied afterwards.
			accept(item, tuning.limit(NoteMix.weaken(notes, tuning.recipePct())));
		}
	}

	/** Which rules a rule pass may apply, and to which pending items. */
	private enum RuleStage {
		/**
		 * STRONG skips fallback rules. RAW_MATERIALS skips items a recipe produces.
		 * EVERYTHING_LEFT allows any item rule.
		 */
		STRONG, RAW_MATERIALS, EVERYTHING_LEFT
	}

	/** Spreads pending items by rule in one stage, in registry order. */
	private void applyRules(RuleStage stage) {
		for (Item item : pending) {
			if (known.containsKey(item)) {
				continue;
			}
			// Items that a recipe produces are left for the recipe pass that follows.
			if (stage == RuleStage.RAW_MATERIALS && recipes.produces(item)) {
				continue;
			}
			NoteRule rule = firstRule(candidate -> !candidate.forMobs()
					&& (stage != RuleStage.STRONG || !candidate.fallback())
					&& candidate.matches(item));
			if (rule != null) {
				accept(item, tuning.limit(rule.notes()));
			}
		}
		// Settled items are removed after the loop, because removing them during the for-each
		// would break the iteration.
		pending.removeIf(known::containsKey);
	}

	/** Sweeps every still-pending item through its recipes until a pass adds nothing. */
	private void recipePasses() {
		// Items more than MAX_RECIPE_PASSES recipe steps from any settled item stay pending for
		// the final rule stage.
		for (int pass = 0; pass < MAX_RECIPE_PASSES; pass++) {
			boolean grew = false;
			// An item settled earlier in the same pass is already in known, so items later in
			// registry order can use it within this pass.
			for (Item item : pending) {
				if (known.containsKey(item)) {
					continue;
				}
				// Null while no recipe can settle the item yet.
				Map<NoteType, Integer> notes = recipes.mix(item, known);
				if (notes == null) {
					continue;
				}
				accept(item, notes);
				grew = true;
			}
			pending.removeIf(known::containsKey);
			if (!grew) {
				return;
			}
		}
	}

	private void accept(Item item, Map<NoteType, Integer> notes) {
		// Empty notes leave the item unsettled, so a later stage can still try it.
		if (notes.isEmpty() || known.containsKey(item)) {
			// First claim sticks: derivation runs in a fixed order, so the result is reproducible.
			return;
		}
		known.put(item, notes);
		// The derived item profile sets only its item field.
		derived.put(DerivedNotes.idOf(item), new NoteProfile(Optional.of(item), Optional.empty(), Optional.empty(), notes));
	}

	/** The first rule in order that fits, or null when none does. */
	@Nullable
	private NoteRule firstRule(Predicate<NoteRule> fits) {
		// Returns the first match in list order.
		for (NoteRule rule : rules) {
			if (fits.test(rule)) {
				return rule;
			}
		}
		return null;
	}

	/** The config knobs, captured once so a pass sees one consistent set. */
	public record Tuning(int recipePct, int cap, int totalCap, int cookingEmber) {

		public static Tuning fromConfig() {
			// Reads all four config values together into one snapshot.
			return new Tuning(
					Config.DERIVED_RECIPE_PCT.getAsInt(),
					Config.DERIVED_NOTE_CAP.getAsInt(),
					Config.DERIVED_TOTAL_CAP.getAsInt(),
					Config.DERIVED_COOKING_EMBER.getAsInt());
		}

		/** Cap per note, then scale a total past {@link #totalCap} down to it. */
		public Map<NoteType, Integer> limit(Map<NoteType, Integer> notes) {
			return NoteMix.limit(notes, cap, totalCap);
		}
	}
}
