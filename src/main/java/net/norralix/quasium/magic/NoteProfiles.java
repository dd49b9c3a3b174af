package net.norralix.quasium.magic;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the explicit note profiles for items, item tags, and entity types. Each profile covers
 * exactly one target: an item, an item tag, or an entity type.
 */
public final class NoteProfiles {

	public static final Codec<Map<ResourceLocation, NoteProfile>> MAP_CODEC =
			Codec.unboundedMap(ResourceLocation.CODEC, NoteProfile.CODEC);

	/** The active profiles, replaced wholesale by {@link #set}. */
	private static volatile Map<ResourceLocation, NoteProfile> profiles = Map.of();

	private NoteProfiles() {
	}

	/** Replaces the profiles with an unmodifiable copy in id order. */
	public static void set(Map<ResourceLocation, NoteProfile> loaded) {
		// Readers keep whatever snapshot they already read. The volatile write publishes the new
		// map.
		profiles = Collections.unmodifiableMap(new TreeMap<>(loaded));
	}

	public static Map<ResourceLocation, NoteProfile> all() {
		return profiles;
	}

	/** The explicit profiles over the derived ones, in id order. */
	public static Map<ResourceLocation, NoteProfile> known() {
		Map<ResourceLocation, NoteProfile> known = new TreeMap<>(DerivedNotes.all());
		// Explicit entries are put after the derived ones, so an explicit profile wins on a shared
		// id.
		known.putAll(profiles);
		return known;
	}

	public static @Nullable NoteProfile get(ResourceLocation id) {
		NoteProfile explicit = profiles.get(id);
		return explicit != null ? explicit : DerivedNotes.all().get(id);
	}

	/** The note profile an item stack matches, explicit before derived. */
	public static @Nullable Map.Entry<ResourceLocation, NoteProfile> forStack(ItemStack stack) {
		// An empty stack matches nothing.
		if (stack.isEmpty()) {
			return null;
		}
		Map.Entry<ResourceLocation, NoteProfile> explicit = explicitFor(stack);
		return explicit != null ? explicit : DerivedNotes.forItem(stack.getItem());
	}

	/**
	 * The first explicit profile matching an item stack. Item matches beat tag matches; entity
	 * profiles never apply to stacks.
	 */
	public static @Nullable Map.Entry<ResourceLocation, NoteProfile> explicitFor(ItemStack stack) {
		if (stack.isEmpty()) {
			return null;
		}
		Map.Entry<ResourceLocation, NoteProfile> tagMatch = null;
		// Profiles are scanned in id order. Among tag matches the lowest id wins, but any item
		// match returns at once, even after a tag match was seen.
		for (Map.Entry<ResourceLocation, NoteProfile> entry : profiles.entrySet()) {
			NoteProfile profile = entry.getValue();
			if (profile.item().isPresent() && stack.is(profile.item().get())) {
				return entry;
			}
			if (tagMatch == null && profile.tag().isPresent() && stack.is(profile.tag().get())) {
				tagMatch = entry;
			}
		}
		return tagMatch;
	}

	/** An entity type's note profile: the explicit one first, then the derived one. */
	public static @Nullable Map.Entry<ResourceLocation, NoteProfile> forEntity(EntityType<?> type) {
		Map.Entry<ResourceLocation, NoteProfile> explicit = explicitFor(type);
		return explicit != null ? explicit : DerivedNotes.forEntity(type);
	}

	/** The first explicit profile for an entity type. */
	public static @Nullable Map.Entry<ResourceLocation, NoteProfile> explicitFor(EntityType<?> type) {
		for (Map.Entry<ResourceLocation, NoteProfile> entry : profiles.entrySet()) {
			// Only entity profiles match here.
			if (entry.getValue().entity().filter(type::equals).isPresent()) {
				return entry;
			}
		}
		return null;
	}
}
