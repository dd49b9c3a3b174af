/*
 * Holds one data-driven ritual recipe and the rules for working it. The codec fills in defaults
 * for the optional fields and then rejects a recipe that gives both a result and an infusion, or
 * that has more than eight pedestal items. Puffs become required work and clean hits through
 * RitualMath, using synced config values. Crafting yields either a copy of the fixed result or a
 * single catalyst carrying the infusion patch. Pedestal matching pairs offered items with pedestal
 * ingredients by augmenting paths, so no item fills two pedestals, and the same pairing answers
 * both the full match and the list of missing pedestals.
 */
package net.norralix.quasium.ritual;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.norralix.quasium.item.GearDurability;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.progression.ConfigArgs;

import org.jetbrains.annotations.Nullable;

/**
 * The codec keeps tier between 1 and MAX_TIER, puffs and rate positive, base non-negative, and
 * each note count positive.
 */
public record RitualRecipe(int tier, Ingredient catalyst, List<Ingredient> pedestals, Map<NoteType, Integer> notes,
                           int puffs, int rate, KaifGate kaif, int base,
                           Optional<ItemStack> result, DataComponentPatch infuse,
                           Optional<ResourceLocation> research) {

    public static final int MAX_TIER = 4;
    public static final int MAX_PEDESTALS = 8;

    /** With neither bound set, every kaif is allowed. */
    public record KaifGate(Optional<Integer> min, Optional<Integer> orBelow) {
        public static final KaifGate ANY = new KaifGate(Optional.empty(), Optional.empty());
        public static final Codec<KaifGate> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("min").forGetter(KaifGate::min),
                Codec.INT.optionalFieldOf("or_below").forGetter(KaifGate::orBelow)
        ).apply(i, KaifGate::new));

        /**
         * With only min set, kaif must be at least min; with only orBelow set, at most orBelow;
         * with both set, meeting either bound is enough. With min 5 and orBelow 2, a kaif of 1 or
         * 6 passes, but 3 fails both tests.
         */
        public boolean allows(float kaif) {
            if (min.isEmpty() && orBelow.isEmpty()) return true;
            return min.filter(m -> kaif >= m).isPresent()
                    || orBelow.filter(m -> kaif <= m).isPresent();
        }
    }

    /**
     * validate runs only after every field has decoded, so a missing pedestal list or infuse has
     * already become its empty default by then.
     */
    public static final Codec<RitualRecipe> CODEC = RecordCodecBuilder.<RitualRecipe>create(i -> i.group(
            Codec.intRange(1, MAX_TIER).fieldOf("tier").forGetter(RitualRecipe::tier),
            Ingredient.CODEC_NONEMPTY.fieldOf("catalyst").forGetter(RitualRecipe::catalyst),
            Ingredient.CODEC_NONEMPTY.listOf().optionalFieldOf("pedestals", List.of())
                    .forGetter(RitualRecipe::pedestals),
            Codec.unboundedMap(NoteType.CODEC, ExtraCodecs.POSITIVE_INT).optionalFieldOf("notes", Map.of())
                    .forGetter(RitualRecipe::notes),
            ExtraCodecs.POSITIVE_INT.fieldOf("puffs").forGetter(RitualRecipe::puffs),
            ExtraCodecs.POSITIVE_INT.fieldOf("rate").forGetter(RitualRecipe::rate),
            KaifGate.CODEC.optionalFieldOf("kaif", KaifGate.ANY).forGetter(RitualRecipe::kaif),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("base").forGetter(RitualRecipe::base),
            ItemStack.CODEC.optionalFieldOf("result").forGetter(RitualRecipe::result),
            DataComponentPatch.CODEC.optionalFieldOf("infuse", DataComponentPatch.EMPTY)
                    .forGetter(RitualRecipe::infuse),
            ResourceLocation.CODEC.optionalFieldOf("research").forGetter(RitualRecipe::research)
    ).apply(i, RitualRecipe::new)).validate(RitualRecipe::validate);

    private static DataResult<RitualRecipe> validate(RitualRecipe r) {
        if (r.result.isPresent() && !r.infuse.isEmpty())
            return DataResult.error(() -> "a ritual gives either a result or an infusion of the catalyst, not both");
        if (r.pedestals.size() > MAX_PEDESTALS)
            return DataResult.error(() -> "a ritual takes at most " + MAX_PEDESTALS + " pedestal items");
        return DataResult.success(r);
    }

    /** A catalyst this recipe can work: right item, not already done. */
    public boolean takesCatalyst(ItemStack stack) {
        // Rejecting an already-infused stack keeps an infusion recipe from taking a catalyst that
        // it has already finished.
        return !stack.isEmpty() && catalyst.test(stack) && !alreadyInfused(stack);
    }

    public boolean alreadyInfused(ItemStack stack) {
        // An empty patch never counts as infused, so a recipe that gives a result always takes its
        // catalyst again.
        if (infuse.isEmpty()) return false;
        for (var entry : infuse.entrySet()) {
            // A removal entry has no value and is compared against null, so it counts as matched
            // only when the stack lacks that component; every entry must match for the stack to
            // count as infused.
            if (!Objects.equals(stack.get(entry.getKey()), entry.getValue().orElse(null))) return false;
        }
        return true;
    }

    public boolean needsNirvana() {
        // Any tier at or above the synced threshold needs nirvana.
        return tier >= ConfigArgs.synced(RitualConfig.NIRVANA_TIER);
    }

    /** The one conversion from puffs to the beats that satisfy them. */
    public int work() {
        // With 30 puffs at 50 hits per hundred puffs, this gives (1500 + 99) / 100 = 15.
        return RitualMath.workForPuffs(puffs, ConfigArgs.synced(RitualConfig.HITS_PER_100_PUFFS));
    }

    public int cleanHits() {
        return RitualMath.cleanHits(work(),
                ConfigArgs.synced(RitualConfig.STREAK_HITS), ConfigArgs.synced(RitualConfig.STREAK_MAX_PCT));
    }

    public int pulseMs() {
        return RitualConfig.pulseMs(tier);
    }

    public int windowMs() {
        return RitualConfig.windowMs(tier);
    }

    /** What the finished herb becomes, from whichever stack actually went in. */
    public ItemStack craft(ItemStack catalyst) {
        // Copying keeps callers from changing the recipe's own stack.
        if (result.isPresent()) return result.get().copy();
        if (infuse.isEmpty()) return ItemStack.EMPTY;
        // The output is always a single item, whatever the count of the catalyst stack that went
        // in.
        ItemStack out = catalyst.copyWithCount(1);
        out.applyComponents(infuse);
        GearDurability.refresh(out);
        return out;
    }

    /** The herb a recipe card shows, from its first matching item. */
    public ItemStack preview() {
        ItemStack[] shown = catalyst.getItems();
        // An ingredient with no listed items gives an empty preview unless the recipe has a fixed
        // result.
        return previewFor(shown.length == 0 ? ItemStack.EMPTY : shown[0]);
    }

    /** The result shown for a given catalyst. */
    public ItemStack previewFor(ItemStack shownCatalyst) {
        if (result.isPresent()) return result.get().copy();
        return shownCatalyst.isEmpty() ? ItemStack.EMPTY : craft(shownCatalyst);
    }

    /**
     * For each pedestal, the index of the offered item that fills it, or null unless every pedestal
     * is filled. Kuhn's matching, because a greedy claim strands the second pedestal once the first
     * takes the item it could have shared.
     */
    @Nullable
    public int[] matchPedestals(List<ItemStack> offered) {
        // owners is indexed by offered item; the loop turns it around so that placed is indexed by
        // pedestal. Offered items left unused are ignored.
        int[] owners = pedestalOwners(offered);
        int[] placed = new int[pedestals.size()];
        Arrays.fill(placed, -1);
        for (int slot = 0; slot < owners.length; slot++) {
            if (owners[slot] >= 0) placed[owners[slot]] = slot;
        }
        // With no pedestals, allMatch on the empty stream is true, so a recipe without pedestals
        // always matches with an empty array.
        return Arrays.stream(placed).allMatch(p -> p >= 0) ? placed : null;
    }

    /** What a wrong offering lacks: the pedestals, in order, that no item fills. */
    public List<Integer> missingPedestals(List<ItemStack> offered) {
        Set<Integer> filled = new HashSet<>();
        // Unused items add -1 to the set, and since the loop below starts at 0, that entry never
        // counts a pedestal as filled.
        for (int owner : pedestalOwners(offered)) filled.add(owner);
        List<Integer> missing = new ArrayList<>();
        for (int i = 0; i < pedestals.size(); i++) {
            if (!filled.contains(i)) missing.add(i);
        }
        return missing;
    }

    /** For each offered item, the pedestal it fills, or -1. */
    private int[] pedestalOwners(List<ItemStack> offered) {
        int[] owners = new int[offered.size()];
        Arrays.fill(owners, -1);
        for (int pedestal = 0; pedestal < pedestals.size(); pedestal++) {
            // A fresh tried array per pedestal lets each search revisit items that an earlier
            // search had passed over.
            claim(pedestal, owners, new boolean[offered.size()], offered);
        }
        return owners;
    }

    private boolean claim(int pedestal, int[] owners, boolean[] tried, List<ItemStack> offered) {
        for (int item = 0; item < offered.size(); item++) {
            if (tried[item] || offered.get(item).isEmpty()
                    || !pedestals.get(pedestal).test(offered.get(item))) continue;
            // Marking the item before recursing stops the search from cycling back through it.
            tried[item] = true;
            // The item is taken if it is free, or if its current pedestal can move to another
            // item. Pedestal 0 takes A or B, pedestal 1 only A, offered [A, B]: pedestal 0 takes
            // A, then pedestal 1 reaches A, moves pedestal 0 to B, and takes A.
            if (owners[item] < 0 || claim(owners[item], owners, tried, offered)) {
                owners[item] = pedestal;
                return true;
            }
        }
        return false;
    }
}
