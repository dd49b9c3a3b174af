/*
 * An item whose stack holds a `TetradContents` under the `PageRegistry.TETRAD` component, with a
 * page capacity fixed when the item is constructed. `contents` reads that component and brings its
 * size in line with the capacity. `store` writes it back unchanged, and the tooltip lists the
 * non-empty pages, highlighting the active one.
 */
package net.norralix.quasium.magic.page;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.magic.page.form.ClassicPages;

/**
 * A bundle of scribed pages, held in a single data component.
 */
public class SpellTetradItem extends Item {

	private final int pages;

	public SpellTetradItem(Properties properties, int pages) {
		// Single-stack item whose default component is filled by `firstPages` for this capacity.
		super(properties.stacksTo(1).component(PageRegistry.TETRAD, firstPages(pages)));
		this.pages = pages;
	}

	/** Tetrads of up to eight pages start with the starter pages; larger ones start blank. */
	private static TetradContents firstPages(int pages) {
		// For example, 8 pages get `ClassicPages.starter(8)`, while 16 get sixteen empty pages.
		return pages > 8 ? TetradContents.empty(pages) : ClassicPages.starter(pages);
	}

	public int pages() {
		return pages;
	}

	public static TetradContents contents(ItemStack stack) {
		if (stack.getItem() instanceof SpellTetradItem tetrad) {
			// A missing component reads as blank pages at full capacity; a stored list of another
			// size is padded with empty pages or cut off at the end.
			TetradContents contents = stack.getOrDefault(PageRegistry.TETRAD.get(), TetradContents.empty(tetrad.pages));
			return contents.size() == tetrad.pages ? contents : contents.resized(tetrad.pages);
		}
		// Stacks of any other item read as zero pages.
		return TetradContents.empty(0);
	}

	public static void store(ItemStack stack, TetradContents contents) {
		// Writes the contents as given, without resizing; `contents` resizes on the next read.
		stack.set(PageRegistry.TETRAD.get(), contents);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// Reports success on both sides without changing the held stack.
		return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
								List<Component> tooltip, TooltipFlag flag) {
		TetradContents contents = contents(stack);
		boolean any = false;
		for (int i = 0; i < contents.size(); i++) {
			SpellPage page = contents.page(i);
			if (page.isEmpty()) {
				continue;
			}
			any = true;
			// The active page is shown in yellow with its own translation key; other pages are
			// gray.
			boolean active = i == contents.active();
			Component label = PageLabels.of(PageCasting.label(page));
			tooltip.add(Component.translatable(
							active ? "quasium.tetrad.tooltip.active" : "quasium.tetrad.tooltip.page",
							i + 1, label)
					.withStyle(active ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
		}
		// Shown only when every page was empty.
		if (!any) {
			tooltip.add(Component.translatable("quasium.tetrad.tooltip.empty")
					.withStyle(ChatFormatting.GRAY));
		}
		tooltip.add(Component.translatable("quasium.tetrad.tooltip.use")
				.withStyle(ChatFormatting.DARK_GRAY));
	}
}
