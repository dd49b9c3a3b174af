package net.norralix.quasium.recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredItem;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.progression.ConfigArgs;

import org.jetbrains.annotations.Nullable;

/**
 * A static registry of forging recipes. find() returns the first match, so registration order
 * decides priority.
 */
public class AnvilRecipes {
    /** Minimum kaif needed to forge quasium armor. */
    public static final int ARMOR_KAIF = 70;

    private static final List<AnvilRecipe> recipes = new ArrayList<>();
    private static boolean initialized = false;

    /**
     * One forging recipe. The input is an ordered list of slots, each needing its item at exactly
     * the count given in counts. check is an extra test on the whole slot contents — see
     * {@link #noteBottleIn}.
     *
     * kaifLevel is the minimum kaif for the recipe. Recipes with a maxKaif instead allow at most
     * that kaif, and may name a research that must be studied first. maxKaif is a supplier so it
     * is read live instead of fixed at registration.
     */
    public record AnvilRecipe(List<Supplier<Item>> inputs, DeferredItem<Item> output, IntSupplier hits, int kaifLevel,
                              Predicate<List<ItemStack>> check, @Nullable IntSupplier maxKaif,
                              @Nullable ResourceLocation research, List<Integer> counts) {
        public AnvilRecipe(List<Supplier<Item>> inputs, DeferredItem<Item> output, int hitsRequired, int kaifLevel) {
            // The default check accepts any slot contents.
            this(inputs, output, hitsRequired, kaifLevel, slots -> true);
        }

        public AnvilRecipe(List<Supplier<Item>> inputs, DeferredItem<Item> output, int hitsRequired, int kaifLevel, Predicate<List<ItemStack>> check) {
            // Hits are fixed, and there is no maximum kaif and no research. Every slot needs
            // exactly one item.
            this(inputs, output, () -> hitsRequired, kaifLevel, check, null, null,
                    java.util.Collections.nCopies(inputs.size(), 1));
        }

        public int hitsRequired() {
            return hits.getAsInt();
        }

        /** True when the recipe has no research or the smith has studied it. */
        public boolean studiedBy(Player smith) {
            // Research is looked up by the string form of its id.
            return research == null || MindData.has(smith, "Research", research.toString());
        }

        /**
         * Within the kaif window? A floor-only recipe wants AT LEAST that kaif; a sober recipe wants
         * AT MOST its maximum.
         */
        public boolean allows(int kaif) {
            // Once maxKaif is set, kaifLevel is ignored. With a floor of 70, kaif 69 is refused
            // and 70 passes. With a maximum of 10, kaif 10 passes and 11 is refused.
            return maxKaif == null ? kaif >= kaifLevel : kaif <= maxKaif.getAsInt();
        }

        /**
         * The kaif half of the requirement line, in both of its flavours — a floor (X or higher) or
         * a maximum (X or lower).
         */
        public Component kaifRule() {
            return maxKaif == null
                    ? Component.translatable("quasium.jei.anvil.kaif_required", kaifLevel)
                    : Component.translatable("quasium.jei.anvil.kaif_at_most", maxKaif.getAsInt());
        }

        /** The message shown when the anvil refuses for the current kaif. */
        public Component refusal() {
            return maxKaif == null
                    ? Component.translatable("block.quasium.quasium_anvil.low_kaif", kaifLevel)
                    : Component.translatable("block.quasium.quasium_anvil.high_kaif", maxKaif.getAsInt());
        }

        /** The progression book line for this recipe: hits, then the minimum or maximum kaif. */
        public Component bookInfo() {
            return maxKaif == null
                    ? Component.translatable("quasium.progression.anvil_info", hitsRequired(), kaifLevel)
                    : Component.translatable("quasium.progression.anvil_info_sober", hitsRequired(), maxKaif.getAsInt());
        }
        /**
         * The stacks to show in a slot: an ordinary item at its required count, or, for an essence
         * bottle slot, every known bottle that passes this recipe's check.
         */
        public List<ItemStack> shownIn(int slot) {
            // slot must be below inputs.size(). Ordinary items are shown at the exact count the
            // recipe demands.
            Item item = inputs.get(slot).get();
            if (item != ModItems.ESSENCE_BOTTLE.get()) {
                return List.of(new ItemStack(item, counts.get(slot)));
            }
            // Each candidate bottle is tested inside a full set of slot contents, so a check that
            // indexes other slots still works.
            return AnvilRecipes.essenceBottles().stream().filter(bottle -> check.test(slotsWith(slot, bottle))).toList();
        }

        /** Hypothetical slot contents: one of each input, with the given bottle in the given slot. */
        private List<ItemStack> slotsWith(int slot, ItemStack bottle) {
            List<ItemStack> slots = new ArrayList<>();
            for (int i = 0; i < inputs.size(); i++) {
                // Other slots hold a single item, not their required count. A check that reads
                // counts outside the bottle slot would see 1 here.
                slots.add(i == slot ? bottle : new ItemStack(inputs.get(i).get()));
            }
            return slots;
        }

        @Nullable
        public IntSupplier maxKaif() {
            return maxKaif;
        }

        @Nullable
        public ResourceLocation research() {
            return research;
        }
    }

    /**
     * Checks that the bottle in the given slot holds the given note and at least the configured
     * note bottle capacity.
     */
    public static Predicate<List<ItemStack>> noteBottleIn(NoteType note, int slot) {
        return slots -> {
            ItemStack bottle = slots.get(slot);
            // Capacity is read at test time, so a config change takes effect without registering
            // the recipes again.
            return NoteType.byId(EssenceBottleItem.typeOf(bottle)) == note
                    && EssenceBottleItem.amountOf(bottle) >= ConfigArgs.synced(Config.NOTE_BOTTLE_CAPACITY);
        };
    }

    /** Every known essence bottle: each essence recipe's output, then a full bottle of every note. */
    private static List<ItemStack> essenceBottles() {
        // The list is rebuilt on every call. Essence recipe outputs hold 20, so whether they show
        // depends on the configured capacity.
        List<ItemStack> bottles = new ArrayList<>();
        EssenceRecipes.createRecipes().forEach(recipe -> bottles.add(recipe.output()));
        for (NoteType note : NoteType.values()) {
            bottles.add(EssenceBottleItem.of(note.id(), ConfigArgs.synced(Config.NOTE_BOTTLE_CAPACITY)));
        }
        return bottles;
    }

    public static void init() {
        // Repeated init() calls do nothing, which keeps recipes from being registered twice.
        if (initialized) {
            return;
        }
        initialized = true;
        // The order of these calls is the order find() tries the recipes.
        add(List.of(() -> ModBlocks.HOOKAH_BLOCK_ITEM.get(), () -> Items.LEATHER), ModItems.BACKPACK_HOOKAH, 5, 50);
        add(List.of(() -> Items.GLASS_BOTTLE, () -> ModItems.ESSENCE_BOTTLE.get()), ModItems.EMPTY_SMOKE_JAR, 3, 30);
        // Example: the helmet needs exactly 5 ingots in the first slot, 5 hits and kaif of at
        // least 70. A stack of 6 ingots does not match.
        addStack(ModItems.QUASIUMINGOT, 5, ModItems.QUASIUM_HELMET, 5, ARMOR_KAIF);
        addStack(ModItems.QUASIUMINGOT, 8, ModItems.QUASIUM_CHESTPLATE, 8, ARMOR_KAIF);
        addStack(ModItems.QUASIUMINGOT, 7, ModItems.QUASIUM_LEGGINGS, 7, ARMOR_KAIF);
        addStack(ModItems.QUASIUMINGOT, 4, ModItems.QUASIUM_BOOTS, 4, ARMOR_KAIF);
    }

    /** Single-item input demanding a stack of it: `count` is checked exactly, no more and no fewer. */
    public static void addStack(Supplier<Item> input, int count, DeferredItem<Item> output, int hitsRequired, int kaifLevel) {
        recipes.add(new AnvilRecipe(List.of(input), output, () -> hitsRequired, kaifLevel, slots -> true, null, null, List.of(count)));
    }

    public static void add(List<Supplier<Item>> inputs, DeferredItem<Item> output, int hitsRequired, int kaifLevel) {
        recipes.add(new AnvilRecipe(inputs, output, hitsRequired, kaifLevel));
    }

    /** Multi-slot input with an extra predicate (e.g. "this bottle of that essence"). */
    public static void add(List<Supplier<Item>> inputs, DeferredItem<Item> output, int hitsRequired, int kaifLevel, Predicate<List<ItemStack>> check) {
        recipes.add(new AnvilRecipe(inputs, output, hitsRequired, kaifLevel, check));
    }

    /**
     * A recipe with a maximum kaif instead of a minimum, supplied hits, and a research that must
     * be studied first.
     */
    public static void addSober(List<Supplier<Item>> inputs, DeferredItem<Item> output, IntSupplier hits,
                                Predicate<List<ItemStack>> check, IntSupplier maxKaif,
                                ResourceLocation research) {
        // kaifLevel is -100 here, but allows, kaifRule, refusal and bookInfo never read it because
        // maxKaif is set. Each slot needs one item.
        recipes.add(new AnvilRecipe(inputs, output, hits, -100, check, maxKaif, research,
                java.util.Collections.nCopies(inputs.size(), 1)));
    }

    /**
     * The first recipe whose ordered inputs the slot contents satisfy: each required slot holds
     * exactly the required count of its item, every other slot is empty, and the check passes.
     */
    public static AnvilRecipe find(List<ItemStack> slotContents) {
        for (AnvilRecipe recipe : recipes) {
            boolean matches = true;
            for (int i = 0; i < recipe.inputs().size(); i++) {
                // If the list is shorter than the recipe, the missing slots count as empty, and
                // the recipe fails.
                ItemStack slotStack = i < slotContents.size() ? slotContents.get(i) : ItemStack.EMPTY;
                // The count must be exact, not a minimum, so surplus items block the match.
                if (slotStack.isEmpty()
                        || !slotStack.is(recipe.inputs().get(i).get())
                        || slotStack.getCount() != recipe.counts().get(i)) {
                    matches = false;
                    break;
                }
            }
            // Slots beyond the recipe's inputs must be empty. Otherwise a short recipe would match
            // while extra items sit on the anvil.
            for (int i = recipe.inputs().size(); i < slotContents.size(); i++) {
                if (!slotContents.get(i).isEmpty()) {
                    matches = false;
                    break;
                }
            }
            // The check only runs after item and count match. It receives every slot, including
            // any beyond the inputs.
            if (matches && recipe.check().test(slotContents)) {
                return recipe;
            }
        }
        // Returns null when nothing matches, including for an empty recipe list.
        return null;
    }

    public static List<AnvilRecipe> getRecipes() {
        // A read-only view. It reflects recipes added later.
        return Collections.unmodifiableList(recipes);
    }
}
