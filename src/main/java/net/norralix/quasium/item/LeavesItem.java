/*
 * Gives tobacco leaves a display name and tooltip read entirely from data components on the stack,
 * so one class can serve any leaf item it is registered for. getName picks a single name suffix by
 * priority from the spoiled flag, whether a fermented component is present, and the drying stage.
 * appendHoverText adds lines in a fixed order: drying state, hybrid variety, star stats, quality,
 * mutation, then a fermentation hint. getStrengthBonus turns drying progress into a multiplier,
 * which the tooltip shows at stage 2. Nothing is written back to the stack.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.selection.genetics.Lineage;
import net.norralix.quasium.selection.quality.LeafQuality;

// Item for all tobacco leaf types. Adds tooltips (drying progress, strength bonus, stars, mutation)
// and switches the displayed name by state (spoiled, fermented, dried, overdried)
public class LeavesItem extends Item {

	public LeavesItem(Properties props) { super(props); }

	// Spoiled wins over fermented, fermented over the drying stages
	@Override
	public Component getName(ItemStack stack) {
		// A missing SPOILED component reads as false, so only an explicit true gives the spoiled
		// name, and it does so even on a stack that is also fermented or dried.
		if (stack.getOrDefault(ModDataComponents.SPOILED.get(), false))
			return Component.translatable(getDescriptionId() + ".spoiled");
		// Only the presence of FERMENTED is tested here; its value is never read.
		if (stack.has(ModDataComponents.FERMENTED.get()))
			return Component.translatable(getDescriptionId() + ".fermented");
		// Stages 0 and 1, and any negative value, fall through to the plain item name; only 2, or
		// 3 and above, change it.
		int stage = stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0);
		if (stage == 2) return Component.translatable(getDescriptionId() + ".dried");
		if (stage >= 3)  return Component.translatable(getDescriptionId() + ".overdried");
		return super.getName(stack);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext ctx,
								List<Component> tip, TooltipFlag flag) {
		super.appendHoverText(stack, ctx, tip, flag);

		// A stack with no DRYING_STAGE counts as stage 0 and gets no drying lines at all.
		int stage = stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0);
		if (stage >= 1) {
			int progress = stack.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 0);
			// Progress defaults to 0 and is passed as the translation argument at every stage.
			if (stage == 1) {
				tip.add(Component.translatable("quasium.tooltip.leaves.drying_progress", progress)
						.withStyle(ChatFormatting.YELLOW));
			} else if (stage == 2) {
				tip.add(Component.translatable("quasium.tooltip.leaves.dried", progress)
						.withStyle(ChatFormatting.GREEN));

				// Show the strength bonus for the current drying progress
				float bonus = getStrengthBonus(progress);
				// The format forces a sign and rounds to a whole percent: progress 140 gives a
				// bonus of 1.15, shown as "+15%", and progress 50 gives 0.85, shown as "-15%".
				tip.add(Component.translatable("quasium.tooltip.leaves.strength_bonus",
						String.format("%+.0f%%", (bonus - 1.0f) * 100f))
						.withStyle(ChatFormatting.GRAY));
			} else if (stage >= 3) {
				tip.add(Component.translatable("quasium.tooltip.leaves.overdried", progress)
						.withStyle(ChatFormatting.RED));
				tip.add(Component.translatable("quasium.tooltip.leaves.overdried_warning")
						.withStyle(ChatFormatting.DARK_RED));
			}
		}

		// Variety line, shown only for hybrids
		List<String> lineage = Lineage.of(stack);
		if (Lineage.isHybrid(lineage)) {
			tip.add(Component.translatable("quasium.tooltip.tobacco_variety", Lineage.displayName(lineage))
					.withStyle(ChatFormatting.GREEN));
		}

		// Star stats
		int s  = stack.getOrDefault(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), 0);
		int y  = stack.getOrDefault(ModDataComponents.TOBACCO_YIELD_STARS.get(), 0);
		int q  = stack.getOrDefault(ModDataComponents.TOBACCO_QUALITY_STARS.get(), 0);

		// The whole star line depends on strength stars alone, so with zero strength stars nothing
		// shows, even when yield or quality stars are set. Absent star components default to 0.
		if (s > 0) {
			tip.add(Component.translatable("quasium.tooltip.tobacco_stats",
					LeafQuality.stars(s), LeafQuality.stars(y), LeafQuality.stars(q))
					.withStyle(ChatFormatting.GOLD));
		}

		LeafQuality.appendTooltip(stack, tip);

		// Mutation tag
		String mut = stack.getOrDefault(ModDataComponents.TOBACCO_MUTATION.get(), "");
		// An absent mutation defaults to the empty string, meaning no mutation; otherwise its id
		// is appended to "quasium.mutation." to form the translation key.
		if (!mut.isEmpty()) {
			tip.add(Component.translatable("quasium.tooltip.tobacco_mutation",
					Component.translatable("quasium.mutation." + mut))
					.withStyle(ChatFormatting.LIGHT_PURPLE));
			// Of all mutation ids, only "toxic" adds a second line.
			if ("toxic".equals(mut)) {
				tip.add(Component.translatable("quasium.tooltip.tobacco_toxic")
						.withStyle(ChatFormatting.DARK_GREEN));
			}
		}

		// Fermentation hint, only for fermented leaves: spoiled or still good
		if (stack.has(ModDataComponents.FERMENTED.get())) {
			// A stack marked spoiled but never fermented gets no hint here, although getName still
			// calls it spoiled.
			if (stack.getOrDefault(ModDataComponents.SPOILED.get(), false)) {
				tip.add(Component.translatable("quasium.tooltip.leaves.spoiled_hint")
						.withStyle(ChatFormatting.DARK_RED));
			} else {
				tip.add(Component.translatable("quasium.tooltip.leaves.fermented_hint")
						.withStyle(ChatFormatting.AQUA));
			}
		}
	}

	// Maps drying progress % to a strength multiplier
	public static float getStrengthBonus(int progress) {
		// Zero or negative progress gives 0.70, progress below 70 gives 0.85, and 70 to 99 gives
		// 0.95.
		if (progress <= 0)   return 0.70f;
		if (progress < 70)   return 0.85f;
		if (progress < 100)  return 0.95f;
		if (progress <= 140) {
			// From 100 to 140 the multiplier rises linearly by 0.15 over 40 points; for example,
			// progress 120 gives t = 0.5 and a multiplier of 1.075.
			float t = (progress - 100) / 40f;
			return 1.00f + t * 0.15f;
		}
		// Above 140 the value is a flat 1.20, so 140 gives 1.15 but 141 gives 1.20.
		return 1.20f;
	}
}
