package net.norralix.quasium.magic;

import com.mojang.serialization.Codec;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;

/**
 * Qualitative traits a thing can be read by.
 * <p>
 * Item traits are pure functions of the item; mob traits are read from the entity type.
 */
public enum NoteTrait implements StringRepresentable
{
	/** Has the vanilla food component. */
	FOOD("food", item -> item.components().has(DataComponents.FOOD)),
	/** Immune to fire and lava. */
	FIRE_RESISTANT("fire_resistant", item -> item.components().has(DataComponents.FIRE_RESISTANT)),
	/** Plays when put in a jukebox. */
	MUSIC_DISC("music_disc", item -> item.components().has(DataComponents.JUKEBOX_PLAYABLE)),
	/** Has potion contents. */
	POTION("potion", item -> item.components().has(DataComponents.POTION_CONTENTS)),
	/** Carries stored enchantments (books). */
	ENCHANTED("enchanted", item -> item.components().has(DataComponents.STORED_ENCHANTMENTS)),
	/** Is armour. */
	ARMOR("armor", item -> item instanceof ArmorItem),
	/** Has a tool component or durability. */
	TOOL("tool", item -> item.components().has(DataComponents.TOOL)
			|| item.components().has(DataComponents.MAX_DAMAGE)),

	// ---- Sound: block sound groups, so a trait names a sound without tagging every block. ----
	SOUND_WOOD("sound_wood", sounds(SoundType.WOOD, SoundType.NETHER_WOOD, SoundType.BAMBOO_WOOD,
			SoundType.CHERRY_WOOD, SoundType.LADDER, SoundType.SCAFFOLDING, SoundType.CHISELED_BOOKSHELF,
			SoundType.HANGING_SIGN, SoundType.NETHER_WOOD_HANGING_SIGN, SoundType.BAMBOO_WOOD_HANGING_SIGN,
			SoundType.CHERRY_WOOD_HANGING_SIGN, SoundType.STEM)),
	/**
	 * Only the exact SoundType values listed match. A block with any other sound type gets no
	 * sound trait, and a value listed in two groups would give both traits.
	 */
	SOUND_STONE("sound_stone", sounds(SoundType.STONE, SoundType.DEEPSLATE, SoundType.DEEPSLATE_BRICKS,
			SoundType.DEEPSLATE_TILES, SoundType.POLISHED_DEEPSLATE, SoundType.TUFF, SoundType.TUFF_BRICKS,
			SoundType.POLISHED_TUFF, SoundType.CALCITE, SoundType.DRIPSTONE_BLOCK, SoundType.POINTED_DRIPSTONE,
			SoundType.DECORATED_POT, SoundType.DECORATED_POT_CRACKED, SoundType.MUD_BRICKS, SoundType.PACKED_MUD,
			SoundType.LODESTONE)),
	SOUND_METAL("sound_metal", sounds(SoundType.METAL, SoundType.COPPER, SoundType.COPPER_BULB,
			SoundType.COPPER_GRATE, SoundType.ANVIL, SoundType.CHAIN, SoundType.LANTERN,
			SoundType.NETHERITE_BLOCK, SoundType.HEAVY_CORE, SoundType.TRIAL_SPAWNER, SoundType.VAULT)),
	SOUND_GLASS("sound_glass", sounds(SoundType.GLASS, SoundType.AMETHYST, SoundType.AMETHYST_CLUSTER,
			SoundType.SMALL_AMETHYST_BUD, SoundType.MEDIUM_AMETHYST_BUD, SoundType.LARGE_AMETHYST_BUD)),
	SOUND_PLANT("sound_plant", sounds(SoundType.GRASS, SoundType.WET_GRASS, SoundType.CROP, SoundType.HARD_CROP,
			SoundType.VINE, SoundType.CAVE_VINES, SoundType.LILY_PAD, SoundType.SWEET_BERRY_BUSH,
			SoundType.BAMBOO, SoundType.BAMBOO_SAPLING, SoundType.AZALEA, SoundType.FLOWERING_AZALEA,
			SoundType.AZALEA_LEAVES, SoundType.MOSS, SoundType.MOSS_CARPET, SoundType.PINK_PETALS,
			SoundType.BIG_DRIPLEAF, SoundType.SMALL_DRIPLEAF, SoundType.SPORE_BLOSSOM, SoundType.HANGING_ROOTS,
			SoundType.GLOW_LICHEN, SoundType.CHERRY_SAPLING, SoundType.CHERRY_LEAVES, SoundType.COBWEB)),
	SOUND_EARTH("sound_earth", sounds(SoundType.GRAVEL, SoundType.SAND, SoundType.ROOTED_DIRT, SoundType.MUD,
			SoundType.MANGROVE_ROOTS, SoundType.MUDDY_MANGROVE_ROOTS, SoundType.SUSPICIOUS_SAND,
			SoundType.SUSPICIOUS_GRAVEL)),
	SOUND_SOFT("sound_soft", sounds(SoundType.WOOL, SoundType.SPONGE, SoundType.WET_SPONGE, SoundType.SLIME_BLOCK,
			SoundType.HONEY_BLOCK, SoundType.FROGSPAWN, SoundType.FROGLIGHT, SoundType.CANDLE)),
	SOUND_COLD("sound_cold", sounds(SoundType.SNOW, SoundType.POWDER_SNOW)),
	/**
	 * Only coral blocks carry this trait.
	 */
	SOUND_WATER("sound_water", sounds(SoundType.CORAL_BLOCK)),
	SOUND_NETHER("sound_nether", sounds(SoundType.NETHERRACK, SoundType.NETHER_BRICKS, SoundType.NETHER_ORE,
			SoundType.NETHER_GOLD_ORE, SoundType.SOUL_SAND, SoundType.SOUL_SOIL, SoundType.BASALT,
			SoundType.NYLIUM, SoundType.FUNGUS, SoundType.ROOTS, SoundType.WART_BLOCK, SoundType.NETHER_WART,
			SoundType.NETHER_SPROUTS, SoundType.WEEPING_VINES, SoundType.TWISTING_VINES, SoundType.SHROOMLIGHT,
			SoundType.GILDED_BLACKSTONE, SoundType.ANCIENT_DEBRIS)),
	SOUND_DECAY("sound_decay", sounds(SoundType.BONE_BLOCK, SoundType.SCULK, SoundType.SCULK_SENSOR,
			SoundType.SCULK_CATALYST, SoundType.SCULK_VEIN, SoundType.SCULK_SHRIEKER)),

	// ---- What the thing is as a shape. ----
	BLOCK("block", item -> item instanceof BlockItem),
	/**
	 * ITEM is true for every stack. The two mob traits below are always false for items and are
	 * read only through matches(EntityType).
	 */
	ITEM("item", item -> true),
	/** The mob is immune to fire. Entities only. */
	FIRE_IMMUNE_MOB("fire_immune_mob", item -> false),
	/** Any living thing. */
	MOB("mob", item -> false);

	/**
	 * The codec stores the id strings, so renaming an id breaks data already saved.
	 */
	public static final Codec<NoteTrait> CODEC = StringRepresentable.fromEnum(NoteTrait::values);

	private final String id;
	private final Predicate<Item> items;

	NoteTrait(String id, Predicate<Item> items)
	{
		this.id = id;
		this.items = items;
	}

	/** The item rules. {@link #ITEM} matches any item. */
	public boolean matches(Item item)
	{
		return this.items.test(item);
	}

	/** The creature rules: entity traits read the entity type instead of items. */
	public boolean matches(EntityType<?> type)
	{
		// For an entity type, every item trait is false; only MOB, and FIRE_IMMUNE_MOB for
		// fire-immune types, can match.
		return this == MOB || (this == FIRE_IMMUNE_MOB && type.fireImmune());
	}

	/** Whether this trait belongs to a mob rather than a stack. */
	public boolean forMobs()
	{
		// This must list the same traits that matches(EntityType) can return true for.
		return this == MOB || this == FIRE_IMMUNE_MOB;
	}

	@Override
	public String getSerializedName()
	{
		return this.id;
	}

	/** A trait that is true of any block item whose default state has one of the given sound types. */
	private static Predicate<Item> sounds(SoundType... group)
	{
		// Set.copyOf accepts duplicate entries but rejects a null element.
		Set<SoundType> sounds = Set.copyOf(Arrays.asList(group));
		// Only the default block state is read, so a block whose sound type changes with its state
		// is judged by its default.
		return item -> item instanceof BlockItem block
				&& sounds.contains(block.getBlock().defaultBlockState().getSoundType());
	}
}
