/*
 * Defines item tag keys under the quasium namespace, each built once during class initialisation
 * by the private create helper, so other code can check items against tag contents. The keys only
 * name tags, while which items belong to each tag comes from tag data the game loads.
 */
package net.norralix.quasium.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Tag keys used by the quasium content set.
 */
public final class ModItemTags {
    public static final TagKey<Item> TOBACCO_SEEDS = create("tobacco_seeds");
    public static final TagKey<Item> TOBACCO_LEAVES = create("tobacco_leaves");
    public static final TagKey<Item> FLAVORED_TOBACCOS = create("flavored_tobaccos");
    public static final TagKey<Item> FIRST_CONTACT = create("first_contact");
    public static final TagKey<Item> JERKY_INPUTS = create("jerky_inputs");
    /**
     * Slash-separated paths give each meat its own tag, for example quasium:jerky_inputs/raw_beef,
     * and these are distinct from JERKY_INPUTS itself.
     */
    public static final TagKey<Item> RAW_BEEF = create("jerky_inputs/raw_beef");
    public static final TagKey<Item> RAW_PORK = create("jerky_inputs/raw_pork");
    public static final TagKey<Item> RAW_CHICKEN = create("jerky_inputs/raw_chicken");
    public static final TagKey<Item> RAW_MUTTON = create("jerky_inputs/raw_mutton");
    public static final TagKey<Item> RAW_RABBIT = create("jerky_inputs/raw_rabbit");
    public static final TagKey<Item> RAW_COD = create("jerky_inputs/raw_cod");
    public static final TagKey<Item> RAW_SALMON = create("jerky_inputs/raw_salmon");

    /**
     * Each key resolves to quasium:essence_ingredients/ plus its flavour, for example
     * quasium:essence_ingredients/mint.
     */
    public static final TagKey<Item> ESSENCE_MINT       = create("essence_ingredients/mint");
    public static final TagKey<Item> ESSENCE_BERRY      = create("essence_ingredients/berry");
    public static final TagKey<Item> ESSENCE_LEMON      = create("essence_ingredients/lemon");
    public static final TagKey<Item> ESSENCE_LIME       = create("essence_ingredients/lime");
    public static final TagKey<Item> ESSENCE_ORANGE     = create("essence_ingredients/orange");
    public static final TagKey<Item> ESSENCE_GRAPEFRUIT = create("essence_ingredients/grapefruit");
    public static final TagKey<Item> ESSENCE_GRAPE      = create("essence_ingredients/grape");
    public static final TagKey<Item> ESSENCE_COCONUT    = create("essence_ingredients/coconut");
    public static final TagKey<Item> ESSENCE_ANISE      = create("essence_ingredients/anise");
    public static final TagKey<Item> ESSENCE_ICE        = create("essence_ingredients/ice");
    public static final TagKey<Item> ESSENCE_HONEY      = create("essence_ingredients/honey");
    public static final TagKey<Item> ESSENCE_NETHER     = create("essence_ingredients/nether");
    public static final TagKey<Item> ESSENCE_LAVENDER   = create("essence_ingredients/lavender");
    public static final TagKey<Item> ESSENCE_COCOA      = create("essence_ingredients/cocoa");

    public static final TagKey<Item> NOTES_IGNORED = create("notes_ignored");

    /**
     * The private constructor prevents instances, since the class only holds constants.
     */
    private ModItemTags() {
    }

    /**
     * Every key gets the quasium namespace. The path must use valid resource characters (lowercase
     * letters, digits, underscore, hyphen, dot and slash); otherwise fromNamespaceAndPath throws,
     * and that exception would abort the initialisation of this class.
     */
    private static TagKey<Item> create(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("quasium", path));
    }
}
