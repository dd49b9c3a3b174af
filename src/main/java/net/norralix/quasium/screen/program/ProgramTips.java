/*
 * Assembles the tooltip lines for hovering a catalog entry, a placed block, or a part inside a
 * block. Catalog and block tips both begin with the kind's name and grey description, then add a
 * lock notice or a drag hint. Part tips branch on the part kind: a socket reports its marked place
 * and whether it is too far away, a filter its item, a number its text, and a check its own
 * description plus the first locked check. Every hint line shares one colour.
 */
package net.norralix.quasium.screen.program;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramUnlocks;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.screen.ProgramTableMenu;

/** What hovering each kind of thing says, gathered in one place. */
public final class ProgramTips {
	/**
	 * Passed to withColor for every hint line built by the hint helper.
	 */
	private static final int HINT = 0x8FA3B8;

	private ProgramTips() {
	}

	public static List<Component> palette(BlockKind kind, Player player) {
		List<Component> lines = describe(kind);

		if (!ProgramUnlocks.mayUse(player, kind)) {
			ResourceLocation node = kind.group().research();

			// The notice names the research tied to the kind's group, looked up by the string form
			// of its resource location.
			lines.add(Component.translatable("quasium.program.ui.locked", Research.title(String.valueOf(node))).withStyle(ChatFormatting.RED));
		} else {
			lines.add(hint("quasium.program.ui.drag_palette"));
		}

		return lines;
	}

	public static List<Component> block(ProgramBlock block, boolean running) {
		List<Component> lines = describe(block.kind());

		if (running) {
			lines.add(Component.translatable("quasium.program.ui.running").withStyle(ChatFormatting.GOLD));
		}

		lines.add(hint("quasium.program.ui.drag_program"));
		return lines;
	}

	public static List<Component> part(ProgramBlock block, Part part, ProgramTableMenu menu, Player player) {
		// The switch covers every part kind, so a new kind needs a case here; plain and pill text
		// give an empty list.
		return switch (part.kind()) {
			case SOCKET -> socket(block, part, menu, player.level());
			case FILTER -> filter(block.filter());
			case NUMBER -> List.of(Component.literal(part.text()), hint("quasium.program.ui.number"));
			case CHECK -> check(block.check(), player);
			case TEXT, PILL_TEXT -> List.of();
		};
	}

	/**
	 * Returns a fresh, mutable list so callers can append their own lines to it.
	 */
	private static List<Component> describe(BlockKind kind) {
		List<Component> lines = new ArrayList<>();
		lines.add(Component.translatable(kind.key()));
		lines.add(Component.translatable(kind.key() + ".desc").withStyle(ChatFormatting.GRAY));
		return lines;
	}

	private static Component hint(String key) {
		return Component.translatable(key).withColor(HINT);
	}

	private static List<Component> socket(ProgramBlock block, Part part, ProgramTableMenu menu, Level level) {
		List<Component> lines = new ArrayList<>();
		// Corner 0 reads as place A; any other corner reads as place B, and the same corner
		// selects the stored place below.
		lines.add(Component.translatable(part.corner() == 0 ? "quasium.program.ui.place_a" : "quasium.program.ui.place_b"));

		Optional<MarkedPlace> place = block.place(part.corner());

		if (place.isEmpty()) {
			// Only a socket wider than a single cell gets the description.
			if (part.width() > 12) {
				lines.add(Component.translatable("quasium.program.ui.here_desc").withStyle(ChatFormatting.GRAY));
			}

			lines.add(hint("quasium.program.ui.place_set"));
			return lines;
		}

		BlockPos pos = place.get().where().pos();
		// Shows the block position's three coordinates plus the translated name of the marked
		// face.
		lines.add(Component.translatable("item.quasium.place_marker.place", pos.getX(), pos.getY(), pos.getZ(), Component.translatable("quasium.place_marker.face." + place.get().face().getSerializedName())).withStyle(ChatFormatting.AQUA));

		// The menu judges the distance; the allowed radius is only passed into the message.
		if (menu.far(level, place.get())) {
			lines.add(Component.translatable("quasium.program.ui.far", GolemBindings.markRadius()).withStyle(ChatFormatting.RED));
		}

		lines.add(hint("quasium.program.ui.place_set"));
		// The clear hint appears only once a place is set, since an empty socket has nothing to
		// clear.
		lines.add(hint("quasium.program.ui.clear"));
		return lines;
	}

	private static List<Component> filter(ItemStack filter) {
		List<Component> lines = new ArrayList<>();

		lines.add(Component.translatable("quasium.program.ui.filter"));

		if (filter.isEmpty()) {
			lines.add(hint("quasium.program.ui.filter_set"));
		} else {
			lines.add(filter.getHoverName().copy().withStyle(ChatFormatting.AQUA));
			lines.add(hint("quasium.program.ui.filter_set"));
			// As with sockets, clearing is offered only when a filter item is present.
			lines.add(hint("quasium.program.ui.clear"));
		}

		return lines;
	}

	private static List<Component> check(Check check, Player player) {
		List<Component> lines = new ArrayList<>();
		lines.add(Component.translatable(check.key()));
		lines.add(Component.translatable(check.key() + ".desc").withStyle(ChatFormatting.GRAY));
		lines.add(hint("quasium.program.ui.check"));

		// Only the first locked check is noted.
		for (Check other : Check.values()) {
			if (!ProgramUnlocks.mayUse(player, other)) {
				lines.add(Component.translatable("quasium.program.ui.check_locked", Research.title(String.valueOf(other.group().research()))).withStyle(ChatFormatting.RED));
				break;
			}
		}

		return lines;
	}
}
