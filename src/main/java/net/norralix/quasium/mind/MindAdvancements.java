/*
 * Builds the mind advancement tree for data generation. generate stores the saver and file helper
 * in fields, then calls save once per advancement, feeding some of the returned ids back in as
 * parents. It finishes with tourist, which builds the multi-place challenge. The fields must be
 * set before save or tourist runs, because both write through them. Parents are referenced through
 * placeholders, so only their ids are needed here.
 */
package net.norralix.quasium.mind;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.LocationPredicate;
import net.minecraft.advancements.critereon.MinMaxBounds;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.advancements.AdvancementSubProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.smokelands.SmokelandsDimension;

final class MindAdvancements implements AdvancementProvider.AdvancementGenerator {
	/**
	 * Mod-defined biome tag for dry places; tourist resolves it through the biome lookup, and
	 * getOrThrow fails if the tag can't be supplied.
	 */
	private static final TagKey<Biome> ARID =
			TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("quasium", "hookah_tourist/arid"));
	/**
	 * Inclusive minimum height for the peak criterion, which applies only in the overworld.
	 */
	private static final int PEAK_Y = 200;
	private static final int TOURIST_XP = 100;

	/**
	 * Set on each generate call and shared by both save overloads and tourist.
	 */
	private Consumer<AdvancementHolder> saver;
	private ExistingFileHelper files;

	@Override
	public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver, ExistingFileHelper files) {
		this.saver = saver;
		this.files = files;

		// The returned id quasium:mind/treatise becomes the parent of first_research. The parent
		// string "smokecraft/first_scan" resolves to quasium:smokecraft/first_scan.
		ResourceLocation treatise = save("treatise", "smokecraft/first_scan",
				new ItemStack(MindRegistry.TREATISE.get()), AdvancementType.TASK, "treatise");
		ResourceLocation research = save("first_research", treatise,
				new ItemStack(MindRegistry.RESEARCH_TABLE_ITEM.get()), AdvancementType.TASK, "research");
		save("perk", research, new ItemStack(Items.EXPERIENCE_BOTTLE), AdvancementType.GOAL, "perk");
		// Two events give the criteria cast_fume and cast_delirium_breath; under the OR strategy
		// either one grants the advancement.
		save("hidden_spell", research, new ItemStack(ModItems.BURNED_TOBACCO.get()), AdvancementType.GOAL,
				"cast:fume", "cast:delirium_breath");
		save("bestiary", "smokecraft/first_scan", EssenceBottleItem.of("menthol", 2),
				AdvancementType.TASK, "bestiary_drop");

		ResourceLocation dream = save("dream", "root", new ItemStack(Items.RED_BED), AdvancementType.TASK, "dream");
		save("lucid", dream, new ItemStack(Items.ENDER_EYE), AdvancementType.GOAL, "lucid_choice");
		save("nightmare", dream, new ItemStack(Items.WITHER_ROSE), AdvancementType.TASK, "nightmare");

		save("enlightenment", "kaif/kaif_level_30", new ItemStack(Items.GLOWSTONE_DUST),
				AdvancementType.CHALLENGE, "enlightenment");

		ResourceLocation coma = save("kaif_coma", "smokecraft/overdose",
				new ItemStack(MindRegistry.SMOKELAND_HOOK.get()), AdvancementType.GOAL, "kaif_coma");
		save("smoke_phantom", "smokecraft/overdose", new ItemStack(Items.PHANTOM_MEMBRANE),
				AdvancementType.TASK, "smoke_phantom");
		save("ghost_deal", coma, new ItemStack(Items.EMERALD), AdvancementType.GOAL, "ghost_deal");

		tourist(registries.lookupOrThrow(Registries.BIOME));
	}

	// one puff in each of these places completes it
	private void tourist(HolderGetter<Biome> biomes) {
		// LinkedHashMap keeps insertion order, so criteria are added in the order they are listed.
		Map<String, LocationPredicate.Builder> places = new LinkedHashMap<>();
		places.put("arid", in(biomes.getOrThrow(ARID)));
		places.put("snowy", in(biomes.getOrThrow(Tags.Biomes.IS_SNOWY)));
		places.put("jungle", in(biomes.getOrThrow(Tags.Biomes.IS_JUNGLE)));
		places.put("swamp", in(biomes.getOrThrow(Tags.Biomes.IS_SWAMP)));
		places.put("mushroom_fields", in(biomes.getOrThrow(Tags.Biomes.IS_MUSHROOM)));
		// Cherry grove and deep dark are single biome keys rather than tags, so they match through
		// inBiome on one holder.
		places.put("cherry_grove", LocationPredicate.Builder.inBiome((Holder<Biome>) biomes.getOrThrow(Biomes.CHERRY_GROVE)));
		places.put("deep_dark", LocationPredicate.Builder.inBiome((Holder<Biome>) biomes.getOrThrow(Biomes.DEEP_DARK)));
		places.put("ocean", in(biomes.getOrThrow(Tags.Biomes.IS_OCEAN)));
		// Both conditions must hold together: y at least 200 and the overworld dimension.
		places.put("peak", LocationPredicate.Builder.atYLocation(MinMaxBounds.Doubles.atLeast(PEAK_Y))
				.setDimension(Level.OVERWORLD));
		places.put("nether", LocationPredicate.Builder.inDimension(Level.NETHER));
		places.put("the_end", LocationPredicate.Builder.inDimension(Level.END));
		places.put("smokelands", LocationPredicate.Builder.inDimension(SmokelandsDimension.LEVEL));

		// Unlike save, no requirements strategy is set here, so the builder's default all-criteria
		// requirement applies.
		Advancement.Builder tourist = Advancement.Builder.advancement()
				.parent(AdvancementSubProvider.createPlaceholder("quasium:progression/obtained_backpack_hookah"))
				.display(new ItemStack(ModItems.BACKPACK_HOOKAH.get()),
						Component.translatable("advancements.quasium.mind.hookah_tourist.title"),
						Component.translatable("advancements.quasium.mind.hookah_tourist.description"),
						null, AdvancementType.CHALLENGE, true, true, false)
				.rewards(AdvancementRewards.Builder.experience(TOURIST_XP));
		// Each map key becomes a criterion name, and each criterion is a puff event filtered by
		// the entity's location.
		places.forEach((place, where) -> tourist.addCriterion(place,
				SmokecraftTrigger.on("puff", EntityPredicate.Builder.entity().located(where))));
		// Saved under the id held in Titles.TOURIST instead of a mind/ path built from a name.
		tourist.save(saver, Titles.TOURIST, files);
	}

	/**
	 * Turns a biome holder set, such as a resolved tag, into a location predicate that matches any
	 * biome in it.
	 */
	private static LocationPredicate.Builder in(HolderSet<Biome> biomes) {
		return LocationPredicate.Builder.location().setBiomes(biomes);
	}

	// one trigger per criterion; with several of them any single one completes it
	private ResourceLocation save(String name, String parent, ItemStack icon, AdvancementType type, String... events) {
		// Prefixes the quasium namespace to a bare path, so "root" becomes quasium:root.
		return save(name, ResourceLocation.fromNamespaceAndPath("quasium", parent), icon, type, events);
	}

	private ResourceLocation save(String name, ResourceLocation parent, ItemStack icon, AdvancementType type, String... events) {
		// Title and description keys come from the name. For example, "dream" gives
		// advancements.quasium.mind.dream.title and advancements.quasium.mind.dream.description.
		Advancement.Builder builder = Advancement.Builder.advancement()
				.parent(AdvancementSubProvider.createPlaceholder(parent.toString()))
				.display(icon, Component.translatable("advancements.quasium.mind." + name + ".title"),
						Component.translatable("advancements.quasium.mind." + name + ".description"),
						null, type, true, true, false)
				.requirements(AdvancementRequirements.Strategy.OR);
		for (String event : events) {
			// criterion names use '_' where the event id has ':'
			builder.addCriterion(event.replace(':', '_'), SmokecraftTrigger.on(event));
		}
		// The id is quasium:mind/ plus the name. It is returned so later calls can use it as a
		// parent, as dream and coma are.
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("quasium", "mind/" + name);
		builder.save(saver, id, files);
		return id;
	}
}
