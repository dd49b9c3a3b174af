package net.norralix.quasium.ritual.brazier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRecipes;

import org.jetbrains.annotations.Nullable;

/**
 * The ritual matcher as a checklist: every condition a brazier needs before a ritual can start,
 * evaluated once, each as a display line with the reason attached when it fails.
 */
public final class RitualChecklist {
    /** Number of platform blocks a complete site has. */
    public static final int PLATFORM = 9;

    /** One condition: {@code refusal} is the line that names the reason it failed, absent when
     *  it passes. */
    public record Check(boolean ok, Component line, @Nullable Component refusal) {
        static Check of(boolean ok, Component line, Component refusal) {
            // The refusal is dropped when the check passes, so only failing checks can supply a
            // reason.
            return new Check(ok, line, ok ? null : refusal);
        }

        @Nullable
        public Component refusal() {
            return refusal;
        }
    }

    /** {@code hasCatalyst} tells an empty catalyst slot apart from a catalyst that matches no
     *  ritual. */
    public record Result(List<Check> checks, Optional<RitualRecipes.Match> match,
                          Optional<ResourceLocation> ritual, boolean hasCatalyst) {
        /** Whether a recipe matched and every check passed. */
        public boolean ready() {
            // The targeted ritual only picks what to report on. Readiness needs the separate match
            // from RitualRecipes.find as well.
            return match.isPresent() && checks.stream().allMatch(Check::ok);
        }

        /** The reason of the first failing check. */
        public Optional<Component> refusal() {
            // Checks are in insertion order: platform, catalyst, pedestals, research, notes,
            // participants. The result is empty when every check passes.
            return checks.stream().filter(check -> !check.ok()).map(Check::refusal).findFirst();
        }
    }

    private RitualChecklist() {
    }

    /** Runs every check for the brazier, with research judged for {@code asker}. */
    public static Result of(ServerLevel level, RitualBrazierBlockEntity brazier, @Nullable ServerPlayer asker) {
        BlockPos pos = brazier.getBlockPos();
        List<Check> checks = new ArrayList<>();

        // The platform — a fact about the site rather than an input.
        int missing = RitualSite.missingPlatformBlocks(level, pos);
        // With 2 blocks missing, the line reads 7 of 9 and the refusal names 2.
        checks.add(Check.of(missing == 0,
                Component.translatable("quasium.ritual.report.platform", PLATFORM - missing, PLATFORM),
                Component.translatable("quasium.ritual.need_platform", missing)));

        ItemStack catalyst = brazier.catalyst();
        if (catalyst.isEmpty()) {
            // Without a catalyst there is nothing further to check.
            checks.add(Check.of(false,
                    Component.translatable("quasium.ritual.check.catalyst_empty"),
                    Component.translatable("quasium.ritual.need_catalyst")));
            // hasCatalyst is false, which separates this case from a catalyst that matches
            // nothing.
            return new Result(checks, Optional.empty(), Optional.empty(), false);
        }

        List<RitualPedestalBlockEntity> pedestals = RitualSite.pedestals(level, pos);
        List<ItemStack> offered = RitualSite.offered(pedestals);
        Optional<Map.Entry<ResourceLocation, RitualRecipe>> target = RitualRecipes.target(catalyst, offered);
        if (target.isEmpty()) {
            // No ritual matches the catalyst with these offerings.
            checks.add(Check.of(false,
                    Component.translatable("quasium.ritual.check.catalyst_wrong", catalyst.getHoverName()),
                    Component.translatable("quasium.ritual.no_ritual")));
            // The catalyst is present but no ritual is named.
            return new Result(checks, Optional.empty(), Optional.empty(), true);
        }

        // With a ritual targeted the catalyst is accepted and the remaining lines report on it.
        ResourceLocation ritual = target.get().getKey();
        RitualRecipe recipe = target.get().getValue();
        checks.add(new Check(true,
                Component.translatable("quasium.ritual.check.catalyst", catalyst.getHoverName(), RitualRun.displayName(ritual)),
                null));

        pedestals(checks, recipe, pedestals, offered);
        research(checks, recipe, asker);
        notes(checks, recipe, RitualSite.stock(RitualSite.jars(level, pos)));
        participants(checks, recipe, RitualSite.participants(level, pos));

        return new Result(checks, RitualRecipes.find(catalyst, offered),
                Optional.of(ritual), true);
    }

    /** One line per required pedestal ingredient, plus one when too few pedestals are empty to
     *  take the missing ones. */
    private static void pedestals(List<Check> checks, RitualRecipe recipe,
                                  List<RitualPedestalBlockEntity> pedestals, List<ItemStack> offered) {
        List<Integer> missing = recipe.missingPedestals(offered);
        // One refusal listing every missing ingredient is shared by all pedestal lines and by the
        // free-pedestal line.
        Component refusal = Component.translatable("quasium.ritual.need_pedestals",
                ComponentUtils.formatList(missing.stream()
                        .map(index -> nameOf(recipe.pedestals().get(index))).toList(), Component.literal(", ")));
        for (int slot = 0; slot < recipe.pedestals().size(); slot++) {
            Ingredient expected = recipe.pedestals().get(slot);
            // "slot" is boxed to Integer here, so contains compares values against the missing
            // indices.
            checks.add(Check.of(!missing.contains(slot),
                    Component.translatable("quasium.ritual.check.pedestal", nameOf(expected)), refusal));
        }
        // Empty pedestals are counted separately from matching ones.
        long free = pedestals.stream().filter(pedestal -> pedestal.item().isEmpty()).count();
        // For example, 3 missing ingredients with 2 empty pedestals adds a failing "2 of 3" line.
        if (free < missing.size()) {
            checks.add(Check.of(false,
                    Component.translatable("quasium.ritual.check.free_pedestals", free, missing.size()),
                    refusal));
        }
    }

    private static void research(List<Check> checks, RitualRecipe recipe, @Nullable ServerPlayer asker) {
        recipe.research().ifPresent(node -> {
            Component title = Research.title(node.toString());
            // With no asker, research always counts as unknown.
            boolean known = asker != null && MindData.has(asker, "Research", node.toString());
            checks.add(Check.of(known,
                    Component.translatable("quasium.ritual.check.research", title),
                    Component.translatable("quasium.ritual.need_research", title)));
        });
    }

    /** Each required note against what the jars near the brazier stock. */
    private static void notes(List<Check> checks, RitualRecipe recipe, Map<NoteType, Integer> stock) {
        recipe.notes().forEach((note, need) -> {
            // A note absent from the stock counts as zero.
            int have = stock.getOrDefault(note, 0);
            // The shown count is capped at the need: having 5 of 3 shows 3/3. Having 1 of 3
            // refuses with 2 more needed.
            checks.add(Check.of(have >= need,
                    Component.translatable("quasium.ritual.report.note", note.displayName(),
                            Math.min(have, need), need),
                    Component.translatable("quasium.ritual.need_notes", need - have, note.displayName())));
        });
    }

    /** The participants' average kaif against the recipe's gate and, when the recipe needs it,
     *  whether any participant is in nirvana. */
    private static void participants(List<Check> checks, RitualRecipe recipe, List<ServerPlayer> participants) {
        float kaif = RitualSite.averageKaif(participants);
        // The gate tests the unrounded average. Only the displayed value is rounded.
        checks.add(Check.of(recipe.kaif().allows(kaif), kaifLine(recipe.kaif(), Math.round(kaif)),
                kaifGate(recipe.kaif(), Math.round(kaif))));
        if (!recipe.needsNirvana()) return;
        boolean inside = participants.stream()
                .anyMatch(member -> PlayerZones.tier(member) >= 3);
        checks.add(Check.of(inside, Component.translatable("quasium.ritual.check.nirvana"),
                Component.translatable("quasium.ritual.need_nirvana", recipe.tier())));
    }

    /** The kaif line names the gate's shape: unconditional, a floor, or a floor with a clear cap. */
    private static Component kaifLine(RitualRecipe.KaifGate gate, int kaif) {
        // A gate with neither bound accepts any kaif.
        if (gate.min().isEmpty() && gate.orBelow().isEmpty()) {
            return Component.translatable("quasium.ritual.check.kaif_any", kaif);
        }
        if (gate.orBelow().isPresent()) {
            // A missing floor is shown as 0.
            return Component.translatable("quasium.ritual.check.kaif_or_clear", kaif,
                    gate.min().orElse(0), gate.orBelow().get());
        }
        return Component.translatable("quasium.ritual.check.kaif", kaif, gate.min().orElse(0));
    }

    /** The refusal matching the kaif line. */
    private static Component kaifGate(RitualRecipe.KaifGate gate, int kaif) {
        if (gate.orBelow().isPresent()) {
            return Component.translatable("quasium.ritual.need_kaif_or_clear", gate.min().orElse(0),
                    gate.orBelow().get(), kaif);
        }
        return Component.translatable("quasium.ritual.need_kaif", gate.min().orElse(0), kaif);
    }

    /** The first accepted variant's display name, so the line names the thing the player has to
     *  fetch; "?" when the ingredient accepts nothing. */
    static Component nameOf(Ingredient ingredient) {
        ItemStack[] options = ingredient.getItems();
        // The display name is taken from the first accepted variant.
        return options.length == 0 ? Component.literal("?") : options[0].getHoverName();
    }

}
