/*
 * Generates the smokecraft notebook advancements and one hidden tracking advancement for each
 * NoteType. generate stores the saver and file helper in fields, and both private helpers read
 * those fields, so they work only during a generate call. The visible advancements hang off
 * first_scan and first_cast: page_written, first_accord and all_accords each share one set of
 * accord criteria. spirit_cast and large_tetrad branch off page_written. Most criteria fire
 * through the smokecraft trigger with string ids such as "accord:fog". Bottles and the large
 * tetrad are checked through inventory changes.
 */
package net.norralix.quasium.datagen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.data.advancements.AdvancementSubProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.PageRegistry;

public class TetradAdvancements implements AdvancementProvider.AdvancementGenerator {

	/**
	 * Fifteen accord names; each one becomes a criterion named after the accord and fires on the
	 * trigger id "accord:" plus that name.
	 */
	public static final List<String> ACCORDS = List.of(
			"spark", "lightness", "rime", "glaze", "oblivion",
			"caramel", "steam", "magma", "smolder",
			"balm", "amber", "ferment",
			"quagmire", "fog", "collapse");

	/**
	 * These three names serve as the criterion name, the translation key part and the path under
	 * smokecraft/.
	 */
	public static final String PAGE_WRITTEN = "page_written";
	public static final String FIRST_ACCORD = "first_accord";
	public static final String ALL_ACCORDS = "all_accords";

	private static final int ALL_ACCORDS_XP = 50;

	/**
	 * Set at the start of generate; before that, firstBottleOf and save would pass null to
	 * Builder.save.
	 */
	private Consumer<AdvancementHolder> saver;
	private ExistingFileHelper files;

	@Override
	public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver, ExistingFileHelper files) {
		this.saver = saver;
		this.files = files;

		// Each note advancement has no display or parent, so it never shows in the advancement
		// screen and only records that the player has held that bottle.
		for (NoteType note : NoteType.values()) {
			firstBottleOf(note);
		}

		ItemStack tetrad = new ItemStack(PageRegistry.SPELL_TETRAD.get());
		save(PAGE_WRITTEN,
				display(PAGE_WRITTEN, "smokecraft/first_scan", tetrad, AdvancementType.TASK)
						.addCriterion(PAGE_WRITTEN, SmokecraftTrigger.on(PAGE_WRITTEN)));

		// OR makes any single accord enough, so the first accord a player performs completes this
		// advancement.
		Advancement.Builder firstAccord = display(FIRST_ACCORD, "smokecraft/first_cast",
				EssenceBottleItem.of(NoteType.DEW.id(), 20), AdvancementType.TASK)
				.requirements(AdvancementRequirements.Strategy.OR);
		// No requirements are set here, so the builder defaults to all criteria: all 15 accords
		// are needed for the challenge and its 50 experience.
		Advancement.Builder allAccords = display(ALL_ACCORDS, "smokecraft/first_accord",
				new ItemStack(Items.NOTE_BLOCK), AdvancementType.CHALLENGE)
				.rewards(AdvancementRewards.Builder.experience(ALL_ACCORDS_XP));
		// Both builders get the same criterion name and trigger for each accord, so one accord
		// event counts toward both advancements.
		for (String accord : ACCORDS) {
			firstAccord.addCriterion(accord, SmokecraftTrigger.on("accord:" + accord));
			allAccords.addCriterion(accord, SmokecraftTrigger.on("accord:" + accord));
		}
		save(FIRST_ACCORD, firstAccord);
		save(ALL_ACCORDS, allAccords);

		ItemStack membrane = new ItemStack(Items.PHANTOM_MEMBRANE);
		save("spirit_cast",
				display("spirit_cast", "smokecraft/page_written", membrane, AdvancementType.GOAL)
						.addCriterion("cast_form_spirit", SmokecraftTrigger.on("cast_form:spirit")));

		ItemStack large = new ItemStack(PageRegistry.LARGE_SPELL_TETRAD.get());
		// Unlike the others, this one completes on holding the item, not on a smokecraft event.
		save("large_tetrad",
				display("large_tetrad", "smokecraft/page_written", large, AdvancementType.GOAL)
						.addCriterion("has_large_tetrad",
								InventoryChangeTrigger.TriggerInstance.hasItems(large.getItem())));
	}

	/**
	 * Matches only essence bottles whose ESSENCE_TYPE component equals the note's id, and saves
	 * the advancement as quasium:notes/<id> with the criterion has_<id>.
	 */
	private void firstBottleOf(NoteType note) {
		ItemPredicate.Builder bottle = ItemPredicate.Builder.item()
				.of(ModItems.ESSENCE_BOTTLE.get())
				.hasComponents(DataComponentPredicate.builder()
						.expect(ModDataComponents.ESSENCE_TYPE.get(), note.id())
						.build());

		Advancement.Builder.advancement()
				.addCriterion("has_" + note.id(),
						InventoryChangeTrigger.TriggerInstance.hasItems(bottle))
				.save(saver, ResourceLocation.fromNamespaceAndPath("quasium", "notes/" + note.id()), files);
	}

	/**
	 * Builds a visible advancement: for name "first_accord" and parent "smokecraft/first_cast" the
	 * keys become advancements.quasium.smokecraft.first_accord.title and .description, and the
	 * parent becomes the placeholder quasium:smokecraft/first_cast.
	 */
	private static Advancement.Builder display(String name, String parent, ItemStack icon, AdvancementType type) {
		String key = "advancements.quasium.smokecraft." + name;
		return Advancement.Builder.advancement()
				.parent(AdvancementSubProvider.createPlaceholder("quasium:" + parent))
				.display(icon, Component.translatable(key + ".title"), Component.translatable(key + ".description"),
						null, type, true, true, false);
	}

	private void save(String name, Advancement.Builder builder) {
		// For example, name "all_accords" is written as quasium:smokecraft/all_accords, which
		// matches the parent path used by first_accord's child.
		builder.save(saver, ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft/" + name), files);
	}
}
