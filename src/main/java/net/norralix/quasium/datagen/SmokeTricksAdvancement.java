/*
 * Generates one challenge advancement, quasium:smokecraft/smoke_tricks, placed under the
 * ring_combo_5 advancement and worth 50 experience. It adds one criterion for each
 * SmokeTricks.Trick constant, and each criterion is met when the smokecraft trigger fires with
 * that trick's id. No requirements are set, so the builder falls back to needing every criterion:
 * a player must perform all tricks to complete it.
 */
package net.norralix.quasium.datagen;

import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.advancements.AdvancementSubProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.magic.SmokeTricks;

public class SmokeTricksAdvancement implements AdvancementProvider.AdvancementGenerator {

	/**
	 * Prefix for the translation keys; ".title" and ".description" are appended to it for the
	 * display text.
	 */
	private static final String KEY = "advancements.quasium.smokecraft.smoke_tricks";

	@Override
	public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver, ExistingFileHelper files) {
		// The display arguments are: no background, show a toast, announce in chat, not hidden.
		Advancement.Builder builder = Advancement.Builder.advancement()
				.parent(AdvancementSubProvider.createPlaceholder("quasium:smokecraft/ring_combo_5"))
				.display(new ItemStack(Items.WIND_CHARGE),
						Component.translatable(KEY + ".title"), Component.translatable(KEY + ".description"),
						null, AdvancementType.CHALLENGE, true, true, false)
				.rewards(AdvancementRewards.Builder.experience(50));

		for (SmokeTricks.Trick trick : SmokeTricks.Trick.values()) {
			// Each trick's key names the criterion, so two tricks that share a key would replace
			// one another's criterion.
			builder.addCriterion(trick.key(), SmokecraftTrigger.on(trick.id()));
		}

		builder.save(saver, ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft/smoke_tricks"), files);
	}
}
