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
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;

/**
 * A rule that spreads note signatures over everything it matches. A rule matches items by tag,
 * by a word in the path, or by a trait, and mobs by a mob tag, a mob category, or a trait;
 * exactly one matcher is validated by the codec, so a rule can never match everything by accident.
 *
 * <p>Rules with higher priority are tried first; a fallback rule is held back from the first
 * derivation stage.</p>
 */
public record NoteRule(Optional<TagKey<Item>> tag, Optional<String> word, Optional<NoteTrait> trait,
		Optional<TagKey<EntityType<?>>> mobTag,
		Optional<MobCategory> mobCategory, int priority, boolean fallback,
		Map<NoteType, Integer> notes) {

	/** Keeps the notes unmodifiable and in note order. */
	public NoteRule {
		// Copying into a fresh EnumMap keeps the caller's map from reaching the rule.
		EnumMap<NoteType, Integer> ordered = new EnumMap<>(NoteType.class);
		ordered.putAll(notes);
		notes = Collections.unmodifiableMap(ordered);
	}

	/**
	 * priority defaults to 0 and fallback to false.
	 */
	private static final Codec<NoteRule> RAW_CODEC = RecordCodecBuilder.create(rule -> rule.group(
			TagKey.codec(Registries.ITEM).optionalFieldOf("tag").forGetter(NoteRule::tag),
			Codec.STRING.optionalFieldOf("word").forGetter(NoteRule::word),
			NoteTrait.CODEC.optionalFieldOf("trait").forGetter(NoteRule::trait),
			TagKey.codec(Registries.ENTITY_TYPE).optionalFieldOf("mob_tag").forGetter(NoteRule::mobTag),
			MobCategory.CODEC.optionalFieldOf("mob_category").forGetter(NoteRule::mobCategory),
			Codec.INT.optionalFieldOf("priority", 0).forGetter(NoteRule::priority),
			Codec.BOOL.optionalFieldOf("fallback", false).forGetter(NoteRule::fallback),
			Codec.unboundedMap(NoteType.CODEC, ExtraCodecs.POSITIVE_INT)
					.fieldOf("notes").forGetter(NoteRule::notes)
	).apply(rule, NoteRule::new));

	public static final Codec<NoteRule> CODEC = RAW_CODEC.validate(NoteRule::validate);

	public static final Codec<List<NoteRule>> FILE_CODEC =
			CODEC.listOf().fieldOf("rules").codec();

	private static DataResult<NoteRule> validate(NoteRule rule) {
		// Item and mob matchers count together, so a rule with both a tag and a mob_tag is
		// rejected.
		long matchers = Stream.of(rule.tag, rule.word, rule.trait, rule.mobTag,
				rule.mobCategory).filter(Optional::isPresent).count();
		if (matchers != 1) {
			return DataResult.error(
					() -> "note rule needs exactly one of tag, word, trait, mob_tag, mob_category");
		}
		if (rule.notes.isEmpty()) {
			return DataResult.error(() -> "note rule has no notes");
		}
		return DataResult.success(rule);
	}

	/** Whether this rule spreads over mobs rather than items. */
	public boolean forMobs() {
		// A trait rule is a mob rule only when its trait says so. Tag and word rules are always
		// item rules.
		return mobTag.isPresent() || mobCategory.isPresent() || trait.filter(NoteTrait::forMobs).isPresent();
	}

	/** Whether this rule applies to an item. */
	public boolean matches(Item item) {
		// A mob_tag or mob_category rule never matches an item.
		if (tag.isPresent()) {
			return item.builtInRegistryHolder().is(tag.get());
		}
		if (word.isPresent()) {
			return words(item).contains(word.get());
		}
		return trait.isPresent() && trait.get().matches(item);
	}

	/** Whether this rule applies to a living entity type. */
	public boolean matches(EntityType<?> type) {
		// A tag or word rule never matches a mob.
		if (mobTag.isPresent()) {
			return type.is(mobTag.get());
		}
		if (mobCategory.isPresent()) {
			return type.getCategory() == mobCategory.get();
		}
		return trait.isPresent() && trait.get().matches(type);
	}

	/** The item id's path, split on underscores and slashes. */
	private static List<String> words(Item item) {
		// "oak_planks" splits to [oak, planks]. A word must equal a whole piece, so "plank"
		// matches neither.
		return Arrays.asList(BuiltInRegistries.ITEM.getKey(item).getPath().split("[_/]"));
	}
}
