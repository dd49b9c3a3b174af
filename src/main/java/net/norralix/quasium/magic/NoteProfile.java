package net.norralix.quasium.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.norralix.quasium.item.EssenceBottleItem;

/** An item, an item tag, or an entity type, and the note levels it carries. Exactly one match
 * field is set, which the codec validates. */
public record NoteProfile(Optional<Item> item, Optional<TagKey<Item>> tag, Optional<EntityType<?>> entity,
		Map<NoteType, Integer> notes) {

	/** Keeps the notes unmodifiable and in note order. */
	public NoteProfile {
		// Copying into a fresh EnumMap means later changes to the caller's map cannot reach the
		// profile.
		EnumMap<NoteType, Integer> ordered = new EnumMap<>(NoteType.class);
		ordered.putAll(notes);
		notes = Collections.unmodifiableMap(ordered);
	}

	/** The record's fields, before validation. */
	private static final Codec<NoteProfile> RAW_CODEC = RecordCodecBuilder.create(profile -> profile.group(
			BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("item").forGetter(NoteProfile::item),
			TagKey.codec(Registries.ITEM).optionalFieldOf("tag").forGetter(NoteProfile::tag),
			BuiltInRegistries.ENTITY_TYPE.byNameCodec().optionalFieldOf("entity").forGetter(NoteProfile::entity),
			Codec.unboundedMap(NoteType.CODEC, ExtraCodecs.POSITIVE_INT)
					.fieldOf("notes").forGetter(NoteProfile::notes)
	).apply(profile, NoteProfile::new));

	/**
	 * Only CODEC rejects a profile with zero or several targets or with no notes. RAW_CODEC
	 * accepts them.
	 */
	public static final Codec<NoteProfile> CODEC = RAW_CODEC.validate(NoteProfile::validate);

	private static DataResult<NoteProfile> validate(NoteProfile profile) {
		int targets = ((profile.item.isPresent() ? 1 : 0)
				+ (profile.tag.isPresent() ? 1 : 0)
				+ (profile.entity.isPresent() ? 1 : 0));
		if (targets != 1) {
			return DataResult.error(() -> "note profile needs exactly one of item, tag, entity");
		}
		// POSITIVE_INT rejects non-positive amounts, but an empty map still decodes, so it is
		// checked here.
		if (profile.notes.isEmpty()) {
			return DataResult.error(() -> "note profile has no notes");
		}
		return DataResult.success(profile);
	}

	/** A tag profile matches the stacks behind it, exactly like a crafting ingredient. */
	public boolean matches(ItemStack stack) {
		// An entity profile never matches a stack.
		if (item.isPresent()) {
			return stack.is(item.get());
		}
		return tag.isPresent() && stack.is(tag.get());
	}

	public boolean isEntity() {
		return entity.isPresent();
	}

	/** The source as stacks: the item itself, every member of the tag, or nothing. */
	public List<ItemStack> sourceStacks() {
		if (item.isPresent()) {
			return List.of(new ItemStack(item.get()));
		}
		// Tag members are resolved at call time. An entity profile yields an empty list.
		return tag.map(key -> Arrays.asList(Ingredient.of(key).getItems())).orElse(List.of());
	}

	/** One essence bottle per note, holding that note's amount. */
	public List<ItemStack> essenceStacks() {
		// Bottles come out in note order, since notes is an EnumMap.
		return notes.entrySet().stream()
				.map(note -> EssenceBottleItem.of(note.getKey().id(), note.getValue()))
				.toList();
	}

	public int totalMl() {
		return notes.values().stream().mapToInt(Integer::intValue).sum();
	}

	/** The notes as one readout line, in note order. */
	public MutableComponent describe() {
		MutableComponent line = Component.empty();
		boolean first = true;
		for (Map.Entry<NoteType, Integer> note : notes.entrySet()) {
			// Separators go only between entries.
			if (!first) {
				line.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
			}
			line.append(note.getKey().displayName())
					.append(Component.literal(" " + note.getValue()).withStyle(ChatFormatting.WHITE));
			first = false;
		}
		return line;
	}
}
