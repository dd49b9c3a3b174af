package net.norralix.quasium.golem;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A warden's owner, its friend list and the grudges it holds, plus the edits the owner or an operator can make to the friend list. */
final class WardenFriends {

	/**
	 * Friends by UUID with their last known name. Insertion order is kept, so the listing and the
	 * save follow the order friends were added.
	 */
	private final Map<UUID, String> friends = new LinkedHashMap<>();
	/** Players the warden holds a grudge against; befriending one clears it. */
	private final Set<UUID> grudges = new HashSet<>();
	@Nullable
	private UUID owner;
	/**
	 * Empty while the warden has no owner.
	 */
	private String ownerName = "";

	@Nullable UUID owner() { return this.owner; }

	String ownerName() { return this.ownerName; }

	boolean isOwner(Player player) { return player.getUUID().equals(this.owner); }

	/**
	 * The owner counts as a friend without any entry.
	 */
	boolean isFriend(UUID id) { return id.equals(this.owner) || this.friends.containsKey(id); }

	/** Whether the warden holds a grudge against this player and the player isn't a friend. */
	boolean bearsGrudge(UUID id) { return this.grudges.contains(id) && !this.isFriend(id); }

	/** Holds a grudge against a player unless they are a friend. */
	void holdGrudge(UUID id) { if (!this.isFriend(id)) this.grudges.add(id); }

	void claim(Player player) {
		this.owner = player.getUUID();
		this.ownerName = player.getGameProfile().getName();
		// Grudges are left as they are; isFriend already makes bearsGrudge false for the owner.
		this.friends.remove(this.owner); // the owner needs no friend entry
	}

	/** Adds a friend by name or, with {@code unlist}, removes one; returns the message to show the player. */
	Component edit(Player player, String name, boolean unlist) {
		if (this.owner == null) return Component.translatable("quasium.warden.ownerless");
		if (!this.canManage(player)) return Component.translatable("quasium.warden.not_owner", this.ownerName);
		// The owner's name is matched ignoring case before any profile lookup.
		if (name.isEmpty() || !StringUtil.isValidPlayerName(name)) return Component.translatable("quasium.warden.bad_name");
		if (name.equalsIgnoreCase(this.ownerName)) return Component.translatable("quasium.warden.owner_always");

		if (unlist) {
			// Matches stored names ignoring case, without a profile lookup. This works for offline
			// players and removes every entry with that name.
			boolean unlisted = this.friends.values().removeIf(friend -> friend.equalsIgnoreCase(name));
			return Component.translatable(unlisted ? "quasium.warden.friend_removed" : "quasium.warden.not_friend", name);
		}
		GameProfile profile = findProfile(player.level(), name);
		if (profile == null) return Component.translatable("quasium.warden.offline", name);
		// Catches the owner by UUID even when the typed name differs from the stored owner name.
		if (profile.getId().equals(this.owner)) return Component.translatable("quasium.warden.owner_always");
		// put overwrites the stored name even for an existing friend, so the name is refreshed
		// either way.
		if (this.friends.put(profile.getId(), profile.getName()) != null)
			return Component.translatable("quasium.warden.already_friend", profile.getName());
		// Reached only for a newly added friend.
		this.grudges.remove(profile.getId()); // befriending clears the grudge
		return Component.translatable("quasium.warden.friend_added", profile.getName());
	}

	/** The full friend list for those who may manage it; otherwise whether the viewer is a friend. */
	Component describeFor(Player player) {
		if (this.canManage(player))
			return this.friends.isEmpty()
				? Component.translatable("quasium.warden.friends_none")
				: Component.translatable("quasium.warden.friends", String.join(", ", this.friends.values()));
		return Component.translatable(this.isFriend(player.getUUID())
			? "quasium.warden.you_friend" : "quasium.warden.you_stranger");
	}

	/** The owner, or an operator (permission level 2). */
	private boolean canManage(Player player) {
		// An ownerless warden can't be managed, not even by an operator.
		return this.owner != null && (this.isOwner(player) || player.hasPermissions(2));
	}

	/** A player in this level first, then anyone online, then an offline profile on servers without authentication; {@code null} otherwise. */
	@Nullable
	private static GameProfile findProfile(Level level, String name) {
		for (Player player : level.players())
			if (player.getGameProfile().getName().equalsIgnoreCase(name))
				return player.getGameProfile();
		MinecraftServer server = level.getServer();
		ServerPlayer elsewhere = server.getPlayerList().getPlayerByName(name);
		if (elsewhere != null) return elsewhere.getGameProfile();
		// The offline profile's UUID is derived from the name, as servers without authentication
		// assign it.
		return server.usesAuthentication() ? null : UUIDUtil.createOfflineProfile(name);
	}

	void save(CompoundTag tag) {
		if (this.owner != null) {
			// OwnerName is written only together with Owner.
			tag.putUUID("Owner", this.owner);
			tag.putString("OwnerName", this.ownerName);
		}
		ListTag list = new ListTag();
		this.friends.forEach((id, name) -> {
			CompoundTag friend = new CompoundTag();
			friend.putUUID("Id", id);
			friend.putString("Name", name);
			list.add(friend);
		});
		tag.put("Friends", list);
	}

	/** Reads the owner and friends, also taking over an old {@code Whitelist} of UUIDs, their names looked up in the profile cache. */
	void load(CompoundTag tag, @Nullable MinecraftServer server) {
		this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
		// Saves without OwnerName take the name from the profile cache.
		this.ownerName = this.owner == null ? "" : tag.contains("OwnerName")
			? tag.getString("OwnerName")
			: nameOf(this.owner, server);
		this.friends.clear();
		for (Tag entry : tag.getList("Friends", Tag.TAG_COMPOUND)) {
			CompoundTag friend = (CompoundTag) entry;
			this.friends.put(friend.getUUID("Id"), friend.getString("Name"));
		}
		// Legacy UUIDs stored as int arrays. The owner is skipped, and putIfAbsent lets a Friends
		// entry keep its name.
		for (Tag entry : tag.getList("Whitelist", Tag.TAG_INT_ARRAY)) {
			UUID id = NbtUtils.loadUUID(entry);
			if (!id.equals(this.owner))
				this.friends.putIfAbsent(id, nameOf(id, server));
		}
	}

	/** Best-known name for a player: the profile cache, or the first eight characters of the UUID as the last resort. */
	private static String nameOf(UUID id, @Nullable MinecraftServer server) {
		GameProfileCache cache = server == null ? null : server.getProfileCache();
		Optional<GameProfile> profile = cache == null ? Optional.empty() : cache.get(id);
		// A UUID string is 36 characters, so the fallback is the first hex group, before the first
		// dash.
		return profile.map(GameProfile::getName).orElse(id.toString().substring(0, 8));
	}
}
