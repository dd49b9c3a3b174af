package net.norralix.quasium.ritual.brazier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRecipes;

// What the brazier shows for the recipe its catalyst and pedestals point at: ghost items over free pedestals for the missing ingredients, and a bar per note comparing the jars' stock with the recipe's need. Saved to a tag for the client.
public record RitualPreview(List<RitualPreview.Ghost> ghosts, List<RitualPreview.NoteBar> notes) {

	/**
	 * Shared result for no catalyst or no matching recipe.
	 */
	public static final RitualPreview NONE = new RitualPreview(List.of(), List.of());

	// A free pedestal and the item it is still waiting for.
	public record Ghost(BlockPos pedestal, Item item) {}

	// One note's stock against what the recipe needs of it.
	public record NoteBar(NoteType note, int have, int need) {
		public float fill() {

			// A note that costs nothing reads as full.
			return need <= 0 ? 1.0F : Math.min(1.0F, (float) have / need);
		}
	}

	public boolean isEmpty() {
		return ghosts.isEmpty() && notes.isEmpty();
	}

	static RitualPreview of(ServerLevel level, RitualBrazierBlockEntity brazier) {
		if (brazier.catalyst().isEmpty()) return NONE;

		BlockPos pos = brazier.getBlockPos();
		List<RitualPedestalBlockEntity> pedestals = RitualSite.pedestals(level, pos);
		List<ItemStack> offered = RitualSite.offered(pedestals);
		Optional<Map.Entry<ResourceLocation, RitualRecipe>> target = RitualRecipes.target(brazier.catalyst(), offered);

		if (target.isEmpty()) return NONE;

		RitualRecipe recipe = target.get().getValue();
		// Walked lazily, and each ghost takes the next free pedestal, so two ghosts never share
		// one.
		Iterator<RitualPedestalBlockEntity> free = pedestals.stream().filter(pedestal -> pedestal.item().isEmpty()).iterator();
		List<Ghost> ghosts = new ArrayList<>();

		// Each missing ingredient shows its first option on the next free pedestal.
		for (int slot : recipe.missingPedestals(offered)) {
			ItemStack[] options = recipe.pedestals().get(slot).getItems();

			// Once free pedestals run out, the remaining missing ingredients get no ghost.
			if (!free.hasNext()) break;

			// An ingredient with no options shows nothing and leaves the free pedestal for the
			// next one.
			if (options.length > 0) ghosts.add(new Ghost(free.next().getBlockPos(), options[0].getItem()));
		}

		Map<NoteType, Integer> stock = RitualSite.stock(RitualSite.jars(level, pos));
		List<NoteBar> notes = recipe.notes().entrySet().stream()
				.map(e -> new NoteBar(e.getKey(), Math.min(stock.getOrDefault(e.getKey(), 0), e.getValue()), e.getValue()))
				.toList();

		return new RitualPreview(List.copyOf(ghosts), notes);
	}

	CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		ListTag ghosts = new ListTag();

		for (Ghost ghost : this.ghosts) {
			CompoundTag entry = new CompoundTag();

			entry.putLong("Pos", ghost.pedestal().asLong());
			// Items are stored by registry id and positions packed into one long.
			entry.putString("Item", BuiltInRegistries.ITEM.getKey(ghost.item()).toString());
			ghosts.add(entry);
		}

		ListTag notes = new ListTag();

		for (NoteBar bar : this.notes) {
			CompoundTag entry = new CompoundTag();

			entry.putString("Note", bar.note().id());
			entry.putInt("Have", bar.have());
			entry.putInt("Need", bar.need());
			notes.add(entry);
		}

		tag.put("Ghosts", ghosts);
		tag.put("Notes", notes);

		return tag;
	}

	static RitualPreview load(CompoundTag tag) {
		List<Ghost> ghosts = new ArrayList<>();

		// Only compound entries are listed, so the cast below holds.
		for (Tag element : tag.getList("Ghosts", CompoundTag.TAG_COMPOUND)) {
			CompoundTag entry = (CompoundTag) element;
			ResourceLocation id = ResourceLocation.tryParse(entry.getString("Item"));
			// Ids that don't parse, and unknown ids, which the item registry answers with air,
			// both end up as air and are dropped.
			Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);

			if (item != Items.AIR) ghosts.add(new Ghost(BlockPos.of(entry.getLong("Pos")), item));
		}

		List<NoteBar> notes = new ArrayList<>();

		for (Tag element : tag.getList("Notes", CompoundTag.TAG_COMPOUND)) {
			CompoundTag entry = (CompoundTag) element;
			NoteType note = NoteType.byId(entry.getString("Note"));

			// Notes whose id no longer resolves are dropped rather than shown.
			if (note != null) notes.add(new NoteBar(note, entry.getInt("Have"), entry.getInt("Need")));
		}

		return new RitualPreview(List.copyOf(ghosts), List.copyOf(notes));
	}
}
