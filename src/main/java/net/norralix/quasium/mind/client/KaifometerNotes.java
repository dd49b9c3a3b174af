/*
 * Fills the Notes tab by walking every profile in NoteProfiles.known() and drawing a row only for
 * those ClientMagicData reports as scanned, writing through the shared KaifometerPages cursor.
 * Each row is an icon, a name clipped to one line and the first wrapped line of the profile's
 * description. Every row advances the cursor by a fixed 22 pixels. If no row was drawn, a grey
 * empty message takes their place.
 */
package net.norralix.quasium.mind.client;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.client.ClientMagicData;
import net.norralix.quasium.magic.NoteProfile;
import net.norralix.quasium.magic.NoteProfiles;

/**
 * The Notes tab: every known note profile the player has already scanned, one row each.
 */
@OnlyIn(Dist.CLIENT)
final class KaifometerNotes {

	private static final int ROW = 22;
	private static final int TEXT_X = 20;

	private KaifometerNotes() {}

	static void render(KaifometerPages page) {
		page.text(Component.translatable("quasium.kaifometer.notes.count", ClientMagicData.scannedCount()), KaifometerPages.LABEL);
		page.skip(2);
		boolean any = false;
		for (Map.Entry<ResourceLocation, NoteProfile> entry : NoteProfiles.known().entrySet()) {
			// Scanned state is looked up by the profile id's string form.
			if (!ClientMagicData.isScanned(entry.getKey().toString()))
				continue;

			any = true;
			row(page, entry.getValue());
		}
		if (!any)
			page.text(Component.translatable("quasium.kaifometer.notes.empty"), 0x808080);
	}

	private static void row(KaifometerPages page, NoteProfile profile) {
		EntityType<?> entity = (EntityType<?>)profile.entity().orElse(null);
		// Mob profiles use their spawn egg as the icon. Other profiles use their first source
		// stack, or no icon when there is none.
		ItemStack icon = entity != null ? spawnEgg(entity) : profile.sourceStacks().stream().findFirst().orElse(ItemStack.EMPTY);
		// The name falls back to "?" only when there is neither an entity nor an icon.
		Component name = entity != null ? entity.getDescription() : icon.isEmpty() ? Component.literal("?") : icon.getHoverName();

		int top = page.y();
		if (!icon.isEmpty())
			page.graphics().renderFakeItem(icon, page.left(), top + 2);

		// The name is cut to the width left after the 20-pixel text inset, so it stays on one
		// line.
		String title = page.font().plainSubstrByWidth(name.getString(), page.width() - TEXT_X);
		page.graphics().drawString(page.font(), title, page.left() + TEXT_X, top, KaifometerPages.LABEL, false);

		// A mob's notes are described as its drop.
		Component describe = entity != null
			? Component.translatable("quasium.kaifometer.notes.drop", profile.describe())
			: profile.describe();
		// Only the first wrapped line is drawn, at top + 10, so every row keeps the fixed ROW
		// height and longer text is cut off.
		page.font().split(describe, page.width() - TEXT_X).stream().findFirst()
			.ifPresent((line) -> page.graphics().drawString(page.font(), line, page.left() + TEXT_X, top + 10, 0x606060, false));
		page.skip(ROW);
	}

	private static ItemStack spawnEgg(EntityType<?> entity) {
		SpawnEggItem egg = SpawnEggItem.byId(entity);
		// Entities without a spawn egg get an empty stack, which row() then skips drawing.
		return egg == null ? ItemStack.EMPTY : new ItemStack(egg);
	}
}
