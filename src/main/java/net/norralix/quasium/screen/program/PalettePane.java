/*
 * Builds the block catalog once, at construction: for each block group a header row, then each
 * kind of that group laid out as a single block, stacked top to bottom with a running offset kept
 * on each entry. Entry and header tops are content rows, so the scroll box must be placed on the
 * canvas before screen positions, hit tests or rendering make sense. Hit tests turn the cursor
 * into content-local coordinates and ask each entry's layout whether it is under it. Rendering
 * clips to the box, draws the headers and then the entries (locked kinds with a locked look), and
 * finally the scrollbar.
 */
package net.norralix.quasium.screen.program;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.golem.program.BlockGroup;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramUnlocks;

import org.jetbrains.annotations.Nullable;

/**
 * The block catalog on the left: every kind grouped by category, with a scrollbar once the list outgrows the visible
 * window.
 */
public final class PalettePane {
	public static final int LEFT = 7;
	public static final int TOP = 17;
	public static final int WIDTH = 162;
	public static final int HEIGHT = 123;

	private static final int HEADER = 12;
	private static final int ENTRY_GAP = 3;
	private static final int GROUP_GAP = 3;
	private static final int CHIP = 6;

	public record Entry(BlockKind kind, Placed placed, int top) {
	}

	private record Header(BlockGroup group, int top) {
	}

	private final ScrollBox box = new ScrollBox(LEFT, TOP, WIDTH, HEIGHT);
	private final List<Entry> entries = new ArrayList<>();
	private final List<Header> headers = new ArrayList<>();
	private final Font font;

	public PalettePane(Font font) {
		this.font = font;

		// Running y offset in content rows; each header and entry records the value it had when
		// added.
		int cursor = 0;
		for (BlockGroup group : BlockGroup.values()) {
			headers.add(new Header(group, cursor));
			cursor += HEADER;

			for (BlockKind kind : BlockKind.values()) {
				if (kind.group() == group) {
					BlockLayout.Result layout = BlockLayout.single(ProgramBlock.of(kind), font, true);

					// A single-block layout yields its block at the entry's own origin, so the
					// entry's top has to be added wherever its position is used.
					entries.add(new Entry(kind, layout.placed().getFirst(), cursor));

					cursor += layout.height() + ENTRY_GAP;
				}
			}

			cursor += GROUP_GAP;
		}

		// Drops the trailing group gap and the gap after the last entry. Example: one group
		// holding one entry 20 high gives 12 + 23 + 3 = 38, minus 6 = 32.
		box.content(cursor - GROUP_GAP - ENTRY_GAP);
	}

	public void place(int canvasLeft, int canvasTop) {
		box.place(canvasLeft, canvasTop);
	}

	public boolean contains(double mouseX, double mouseY) {
		return box.contains(mouseX, mouseY);
	}

	public void scrollBy(double rows) {
		box.scrollBy(rows);
	}

	public int screenX(Entry entry) {
		return box.originX() + entry.placed().x();
	}

	public int screenY(Entry entry) {
		// Vertical position stacks the scrolled origin, the entry's top in the list and the
		// block's own offset inside its layout.
		return box.originY() + entry.top() + entry.placed().y();
	}

	public @Nullable Entry entry(BlockKind kind) {
		// Linear search in list order; returns null when no entry has this kind.
		return entries.stream().filter(entry -> entry.kind == kind).findFirst().orElse(null);
	}

	public @Nullable Entry hit(double mouseX, double mouseY) {
		if (!box.contains(mouseX, mouseY)) {
			return null;
		}

		// Flooring first maps a fractional cursor position onto the pixel it lies in before the
		// shift into content coordinates.
		int localX = (int) Math.floor(mouseX) - box.originX();
		int localY = (int) Math.floor(mouseY) - box.originY();

		for (Entry entry : entries) {
			// Subtracting the entry's top puts the point in that entry's own rows; either its
			// plate or a clickable part counts, and the first match in list order wins.
			if (entry.placed().onPlate(localX, localY - entry.top()) || entry.placed().partAt(localX, localY - entry.top()) != null) {
				return entry;
			}
		}

		return null;
	}

	public void render(GuiGraphics graphics, BlockPainter painter, Player player, @Nullable Entry hovered) {
		box.clip(graphics);
		int left = box.originX();
		int top = box.originY();

		for (Header header : headers) {
			boolean unlocked = ProgramUnlocks.mayUse(player, header.group);

			// Group colour chip, greyed out while the group is locked.
			int chip = top + header.top + 2;
			// A 6-pixel square, 2 rows below the header's top.
			graphics.fill(left, chip, left + CHIP, chip + CHIP, unlocked ? BlockPainter.groupColor(header.group) : 0xFF7A7A7A);
			graphics.drawString(font, I18n.get(header.group.key()), left + CHIP + 3, top + header.top + 1, unlocked ? 0xFFFFFFFF : 0xFFC8C8C8, true);
		}

		for (Entry entry : entries) {
			BlockPainter.Look look = ProgramUnlocks.mayUse(player, entry.kind) ? BlockPainter.Look.NORMAL : BlockPainter.Look.LOCKED;
			painter.paint(graphics, entry.placed, left, top + entry.top, look, null, false);

			if (entry == hovered) {
				BlockPainter.highlight(graphics, entry.placed, left, top + entry.top, 0xA0FFFFFF);
			}
		}

		// Closes the scissor opened by the clip call, so the scrollbar that follows is drawn
		// without clipping.
		graphics.disableScissor();
		box.bar(graphics);
	}
}
