package net.norralix.quasium.selection.quality;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.magic.NoteProfile;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.genetics.Genetics;

/**
 * Leaf quality in stars: read off the item, graded at harvest, and turned into kaif
 * and distillation bonuses.
 */
public final class LeafQuality {
    private LeafQuality() {}

    public static int of(ItemStack stack) {
        // An item without the component reads as one star.
        return Genetics.clamp(stack.getOrDefault(SelectionRegistry.LEAF_QUALITY.get(), 1));
    }

    /** Harvesting: grade the leaf the moment it comes off the stem. */
    public static int atHarvest(Level level, BlockPos pos, BlockState state) {
        // Only a TobaccoCropBlock reporting exact maturity earns the exact-harvest star.
        boolean exact = state.getBlock() instanceof TobaccoCropBlock crop && crop.isExactMature(level, pos);
        BlockState soil = level.getBlockState(pos.below());
        // Wet if watered, or standing on fully moist farmland.
        boolean wet = state.getValue(TobaccoCropBlock.WATERED)
                || soil.getBlock() instanceof FarmBlock
                && soil.getValue(FarmBlock.MOISTURE) == FarmBlock.MAX_MOISTURE;
        // The hive check only works on a server level, so a client-side grade never counts the
        // hive.
        return QualityMath.atHarvest(exact, wet, workedHiveNear(level, pos));
    }

    /** Fermentation adds one star. */
    public static void fermentedClean(ItemStack leaves) {
        // The component is set even if it was missing: a missing grade reads as 1 and becomes 2
        // before clamping.
        leaves.set(SelectionRegistry.LEAF_QUALITY.get(), QualityMath.fermentedClean(of(leaves)));
    }

    public static int kaifPct(int stars) {
        // perStar looks up the entry for the star count; 3 stars read the third entry.
        return QualityMath.perStar(SelectionConfig.KAIF_MULTIPLIER_PCT.get(), stars);
    }

    public static int distillBonusMl(int stars) {
        return QualityMath.perStar(SelectionConfig.DISTILL_BONUS_ML.get(), stars);
    }

    /**
     * The Distillery's view of a leaf: the profile's notes, doubled for primordial
     * leaves, with the quality bonus folded into the strongest note.
     */
    public static Map<NoteType, Integer> noteYield(ItemStack stack, NoteProfile profile) {
        Map<NoteType, Integer> notes = new EnumMap<>(NoteType.class);
        // Only leaves of the "primordial" variety double.
        int yieldMultiplier = TobaccoVarieties.isLeaf(stack)
                && "primordial".equals(TobaccoVarieties.getVariety(stack)) ? 2 : 1;
        // Doubling happens before the bonus, so the bonus is never doubled. A primordial leaf with
        // notes {A:10, B:6} and a 5 ml bonus ends at A 25, B 12.
        profile.notes().forEach((note, ml) -> notes.put(note, ml * yieldMultiplier));

        int bonus = distillBonusMl(of(stack));
        if (bonus <= 0) return notes;
        // On a tie, max keeps the first entry, which is the earliest NoteType in EnumMap order. An
        // empty profile drops the bonus.
        notes.entrySet().stream().max(Map.Entry.comparingByValue())
                .ifPresent(strongest -> notes.merge(strongest.getKey(), bonus, Integer::sum));
        return notes;
    }

    /** Five stars, {@code value} of them filled. */
    public static String stars(int value) {
        // The value is clamped to 0..5: 7 shows five filled stars and -1 shows five empty ones.
        int filled = Math.max(0, Math.min(5, value));
        return "★".repeat(filled) + "☆".repeat(5 - filled);
    }

    /** Tooltip tail for any item carrying a grade. */
    public static void appendTooltip(ItemStack stack, List<Component> tooltip) {
        // Items without a grade get no line, rather than the one-star default that of() would
        // give.
        if (!stack.has(SelectionRegistry.LEAF_QUALITY.get())) return;
        tooltip.add(Component.translatable("quasium.tooltip.leaf_quality", stars(of(stack)))
                .withStyle(ChatFormatting.YELLOW));
    }

    private static boolean workedHiveNear(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return false;
        // Any bee home in the radius with honey above 0 counts, occupied or not. A block without
        // HONEY_LEVEL counts as 0.
        return server.getPoiManager().findAll(
                poi -> poi.is(PoiTypeTags.BEE_HOME),
                hive -> server.getBlockState(hive).getOptionalValue(BeehiveBlock.HONEY_LEVEL).orElse(0) > 0,
                pos, SelectionConfig.HIVE_RADIUS.get(), PoiManager.Occupancy.ANY
        ).findAny().isPresent();
    }
}
