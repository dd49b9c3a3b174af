package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

/** A placed mark's state: who owns it, which golems are bound to it, and which stores are linked. */
public class SmokeMarkBlockEntity extends BlockEntity {
	/** The golems bound to this mark. */
	private final Set<UUID> golems = new HashSet<>();

	/** The stores linked to this mark, in the order they were linked. */
	private final List<BlockPos> links = new ArrayList<>();

	/** The player who last claimed or edited this mark; null while it is unclaimed. */
	@Nullable
	private UUID owner;

	/** A second corner set by a player, if any. */
	@Nullable
	private BlockPos corner;

	public SmokeMarkBlockEntity(BlockPos pos, BlockState state) {
		this(MarkBlocks.MARK_BE.get(), pos, state);
	}

	protected SmokeMarkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** The mark's type, taken from its block. */
	public MarkType type() {
		// This entity is only placed under a smoke mark block; any other block makes the cast
		// throw.
		return ((SmokeMarkBlock) getBlockState().getBlock()).type();
	}

	/** The golems bound to this mark. */
	public Set<UUID> golems() {
		// A read-only view, so changes go through the methods below and always reach changed().
		return Collections.unmodifiableSet(golems);
	}

	/** @see #links */
	public List<BlockPos> links() {
		return Collections.unmodifiableList(links);
	}

	/** @see #corner */
	@Nullable
	public BlockPos corner() {
		return corner;
	}

	/** Sets the second corner and makes the player the owner. */
	void setCorner(Player by, BlockPos pos) {
		// Kept immutable, so a mutable position passed in cannot change it later.
		corner = pos.immutable();
		owner = by.getUUID();
		changed();
	}

	/** Whether the player owns this mark. */
	public boolean isOwnedBy(Player player) {
		// An unclaimed mark is owned by no one, since a player's UUID never equals null.
		return player.getUUID().equals(owner);
	}

	/** Whether a player may edit this mark: anyone while it is unclaimed, otherwise only its owner. */
	public boolean mayEdit(Player player) {
		return owner == null || isOwnedBy(player);
	}

	/** Makes the player the owner. */
	void claim(Player player) {
		owner = player.getUUID();
		changed();
	}

	/** Binds or unbinds a golem and makes the player the owner; returns whether the golem is now bound. */
	boolean toggleGolem(Player by, UUID golem) {
		// A golem that was bound is removed and stays out; one that was not is added, so toggling
		// twice restores the set.
		boolean bound = !golems.remove(golem);
		if (bound)
			golems.add(golem);
		// The player becomes the owner even when unbinding.
		owner = by.getUUID();
		changed();
		return bound;
	}

	/** Unbinds a golem. */
	void forget(UUID golem) {
		if (golems.remove(golem))
			changed();
	}

	/** Links or unlinks a store and makes the player the owner; returns whether the store is now linked. */
	boolean toggleLink(Player by, BlockPos store) {
		// Positions compare by coordinates, so the same store toggles off whatever object is
		// passed.
		boolean linked = !links.remove(store);
		if (linked)
			links.add(store.immutable());
		owner = by.getUUID();
		changed();
		return linked;
	}

	/** Whether any store is linked. */
	boolean hasLinks() {
		return !links.isEmpty();
	}

	/** The linked stores in loaded chunks, after dropping those that no longer hold items. */
	List<BlockPos> liveLinks() {
		pruneLinks();
		// Stores in unloaded chunks stay linked but are not returned.
		return links.stream().filter(level::isLoaded).toList();
	}

	/** Drops linked stores in loaded chunks that no longer have an item handler. */
	void pruneLinks() {
		// Only loaded stores are tested, as an unloaded one cannot be checked for a handler.
		if (links.removeIf(pos -> level.isLoaded(pos) && level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) == null))
			changed();
	}

	/** Marks the block entity changed and sends it to clients. */
	protected void changed() {
		setChanged();
		level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);

		if (owner != null)
			tag.putUUID("Owner", owner);

		var bound = new ListTag();
		for (var golem : golems)
			bound.add(NbtUtils.createUUID(golem));
		tag.put("Golems", bound);
		// Links are packed as longs, keeping their order.
		tag.putLongArray("Links", links.stream().mapToLong(BlockPos::asLong).toArray());
		if (corner != null)
			tag.putLong("Corner", corner.asLong());
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);

		// A missing owner loads as unclaimed.
		owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;

		// Cleared before reading, since an update to an existing entity would otherwise keep stale
		// entries.
		golems.clear();
		// Each UUID is saved as an int array tag; any other element type would read as an empty
		// list.
		for (var golem : tag.getList("Golems", Tag.TAG_INT_ARRAY)) {
			golems.add(NbtUtils.loadUUID(golem));
		}
		links.clear();
		for (var at : tag.getLongArray("Links"))
			links.add(BlockPos.of(at));
		corner = tag.contains("Corner") ? BlockPos.of(tag.getLong("Corner")) : null;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients get the same fields as the save: owner, golems, links and corner.
		return saveCustomOnly(registries);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
