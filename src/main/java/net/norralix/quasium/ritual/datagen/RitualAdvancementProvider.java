/*
 * Generates the ritual advancement files from a fixed table of goals. Each Goal row gives the
 * advancement name, its parent path, an icon, a frame type and the SmokecraftTrigger event that
 * completes it. create feeds the whole table through one generator lambda inside a NeoForge
 * AdvancementProvider, and wraps that provider so it reports its own name.
 */
package net.norralix.quasium.ritual.datagen;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.ritual.RitualRegistry;

/** Ritual milestone advancements, each unlocked by a SmokecraftTrigger event. */
public final class RitualAdvancementProvider {

	private RitualAdvancementProvider() {}

	/**
	 * Paths of the two parent advancements; every goal hangs under one of them, and id resolves
	 * the path in the quasium namespace.
	 */
	public static final String BRAZIER = "ritual/brazier";
	public static final String FIRST_RITUAL = "ritual/first_ritual";

	private record Goal(String name, String parent, ItemLike icon, AdvancementType type, String event) {}

	private static final List<Goal> GOALS = List.of(
		new Goal("start", BRAZIER, Items.FLINT_AND_STEEL, AdvancementType.TASK, "ritual_start"),
		new Goal("failed", BRAZIER, Items.GUNPOWDER, AdvancementType.TASK, "ritual_failed"),
		new Goal("group", FIRST_RITUAL, Items.CAMPFIRE, AdvancementType.GOAL, "ritual_group"),
		new Goal("nirvana", FIRST_RITUAL, RitualRegistry.BOTTOMLESS_FLASK.get(),
			AdvancementType.CHALLENGE, "ritual_nirvana"),
		new Goal("eternal_coal", FIRST_RITUAL, RitualRegistry.ETERNAL_COAL.get(),
			AdvancementType.GOAL, "ritual:eternal_coal"),
		new Goal("carapace_nova", FIRST_RITUAL, Items.CHAINMAIL_CHESTPLATE,
			AdvancementType.GOAL, "carapace_nova"),
		new Goal("smokestep_dash", FIRST_RITUAL, Items.FEATHER,
			AdvancementType.TASK, "smokestep_dash"),
		new Goal("dream_caught", FIRST_RITUAL, RitualRegistry.DREAM_CATCHER_ITEM.get(),
			AdvancementType.TASK, "dream_caught")
	);

	public static DataProvider create(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
			ExistingFileHelper files) {
		var advancements = new AdvancementProvider(output, registries, files, List.of(
			(lookup, saver, helper) -> {
				// Each goal becomes quasium:ritual/<name>, with title and description keys built
				// from the same name. It is shown as a toast and announced in chat, is not hidden,
				// and has no background.
				for (Goal goal : GOALS) {
					// The criterion name swaps ':' for '_', so the event ritual:eternal_coal gets
					// the criterion ritual_eternal_coal, while the trigger still receives the
					// event string unchanged.
					saver.accept(Advancement.Builder.advancement()
						.parent(id(goal.parent()))
						.display(new ItemStack(goal.icon()),
							Component.translatable("advancements.quasium.ritual." + goal.name() + ".title"),
							Component.translatable("advancements.quasium.ritual." + goal.name() + ".description"),
							null, goal.type(), true, true, false)
						.addCriterion(goal.event().replace(':', '_'), SmokecraftTrigger.on(goal.event()))
						.build(id("ritual/" + goal.name())));
				}
			}
		));
		// Delegates generation to the wrapped provider and only changes the reported name.
		return new DataProvider() {
			@Override
			public CompletableFuture<?> run(CachedOutput cache) {
				return advancements.run(cache);
			}

			@Override
			public String getName() {
				return "Ritual advancements";
			}
		};
	}

	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("quasium", path);
	}
}
