package net.norralix.quasium.magic.page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.FocusUpgrade;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.spirit.SpiritMix;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side casting of spell pages: picks the tetrad's active page or the bowl's own spell,
 * remembers what was shown per player, and handles cooldowns, grams, draining and triggers.
 */
public final class PageCasting {
    /**
     * The result of the last compile, per player.
     *
     * @param label   what the player called it: the name, else {@code @seal} / {@code #form}
     * @param missing the unmet requirements, comma-joined; empty when none
     */
    private record Shown(String label, String missing) {}

    /**
     * Entries are replaced on every compile and removed only when resolve finds no active page, or
     * by dropShown or forget.
     */
    private static final Map<UUID, Shown> SHOWN = new HashMap<>();

    private PageCasting() {}

    /**
     * Compile the active page of the carried tetrad, record what it was, and name it if it fires.
     *
     * @param player the caster
     * @param bowl   the bowl being cast from
     * @param known  hidden spells the player knows, used when no page is active
     * @return the spell id to fire, or {@code null} when nothing fires
     */
    @Nullable
    public static ResourceLocation resolve(ServerPlayer player, ItemStack bowl, Set<ResourceLocation> known) {
        ItemStack tetrad = Tetrads.find(player);
        // No carried tetrad counts as an empty page, so the cast falls back to the bowl's own
        // spell.
        SpellPage page = tetrad.isEmpty() ? SpellPage.EMPTY : SpellTetradItem.contents(tetrad).activePage();
        if (page.isEmpty()) {
            // Cleared so shownLabel, shownMissing and hides report nothing while casting from the
            // bowl.
            SHOWN.remove(player.getUUID());
            return Spells.forBowl(bowl, known);
        }

        // Compiled at overflow step 0; boosted recompiles at the step the lungs reach.
        var compiled = PageCompiler.compile(page, 0, FocusUpgrade.of(bowl));
        if (compiled.isEmpty()) {
            // A page that does not compile is shown with nothing missing and fires nothing.
            SHOWN.put(player.getUUID(), new Shown(label(page), ""));
            return null;
        }
        // Copied into an ArrayList because toList() is unmodifiable and spirit_mix may be
        // appended.
        var missing = new ArrayList<>(Tetrads.missing(compiled.get(), Spells.focusOf(bowl)).stream()
                .map(NoteType::id).toList());
        // Spirit-form pages also need the spirit mix inhaled.
        if (compiled.get().spell().form() == SpellForm.SPIRIT && !SpiritMix.inhaled(player, bowl)) {
            missing.add("spirit_mix");
        }
        SHOWN.put(player.getUUID(), new Shown(label(page), String.join(",", missing)));
        // Any unmet requirement blocks firing, though the page is still recorded as shown.
        return missing.isEmpty() ? compiled.get().id() : null;
    }

    /** What the player called a page: its name, else {@code @seal} / {@code #form}. */
    public static String label(SpellPage page) {
        if (!page.name().isBlank()) return page.name();
        // For example, an unnamed composed page of form "bolt" reads "#bolt".
        return page.isSeal() ? "@" + page.seal() : "#" + page.form();
    }

    /** The label of the page shown last, or "" when none is shown. */
    public static String shownLabel(ServerPlayer player) {
        var shown = SHOWN.get(player.getUUID());
        return shown == null ? "" : shown.label();
    }

    /**
     * The unmet requirements of the page shown last, comma-joined note ids, or "" when none
     * ({@code spirit_mix} added when a spirit-form page lacks the mix).
     */
    public static String shownMissing(ServerPlayer player) {
        var shown = SHOWN.get(player.getUUID());
        return shown == null ? "" : shown.missing();
    }

    /** Whether the shown page has unmet requirements. */
    public static boolean hides(ServerPlayer player) {
        // A page that failed to compile is recorded with "" missing, so it does not count as
        // hiding.
        return !shownMissing(player).isEmpty();
    }

    /**
     * Drop what the last cast showed, if anything.
     *
     * @return whether there was anything to drop
     */
    public static boolean dropShown(ServerPlayer player) {
        return SHOWN.remove(player.getUUID()) != null;
    }

    /** Forget a player entirely. */
    public static void forget(UUID playerId) {
        SHOWN.remove(playerId);
    }

    /**
     * Recompile a page at the overflow step the lungs reach, or return the base page when there
     * is no step or it does not compile.
     */
    public static CompiledPage boosted(CompiledPage base, float lungs, @Nullable FocusUpgrade upgrade) {
        int steps = PageMath.overflowStep(lungs, base.volume(), PageConfig.OVERFLOW_STEP_ML.getAsInt(), PageConfig.OVERFLOW_MAX_STEPS.getAsInt());
        if (steps == 0) return base;
        // A seal drops the upgrade, as compile does for its id; a failed recompile falls back to
        // the base page.
        return PageCompiler.compile(base.page(), steps, base.isSeal() ? null : upgrade).orElse(base);
    }

    /** The cooldown key for one page effect. */
    public static ResourceLocation effectKey(String effect) {
        return ResourceLocation.fromNamespaceAndPath("quasium", "page_effect/" + effect);
    }

    /**
     * When a page is ready: a seal by its own cooldown, a composed page when the latest of its
     * hearts' cooldowns ends.
     */
    public static long readyAt(Map<ResourceLocation, Long> cooldowns, CompiledPage compiled) {
        // A seal is keyed by its registered spell id; an absent key reads 0, meaning ready now.
        if (compiled.isSeal()) return cooldowns.getOrDefault(compiled.legacyId(), 0L);
        long ready = 0L;
        for (String effect : compiled.hearts()) {
            // A page with no hearts, such as a spirit form, is ready at 0.
            ready = Math.max(ready, cooldowns.getOrDefault(effectKey(effect), 0L));
        }
        return ready;
    }

    /** Start the page's cooldowns, scaled by the given ratio. */
    public static void startCooldowns(Map<ResourceLocation, Long> cooldowns, CompiledPage compiled, long now, float scale) {
        if (compiled.isSeal()) {
            // For example, 100 cooldown ticks at scale 0.5 end at now + 50.
            cooldowns.put(compiled.legacyId(), now + Math.round(compiled.spell().cooldownTicks() * scale));
            return;
        }
        var catalog = PageCatalog.get();
        for (String effect : compiled.hearts()) {
            var def = catalog.effect(effect);
            // Effects absent from the catalog start no cooldown, so readyAt reads them as 0.
            if (def != null) cooldowns.put(effectKey(effect), now + Math.round(def.cooldownTicks() * scale));
        }
    }

    /** The grams a cast costs: a seal its own grams, a composed page by the lungs drawn. */
    public static float grams(CompiledPage compiled, float lungs) {
        if (compiled.isSeal()) return compiled.spell().grams();
        // extra_grams defaults to 0 when the page has no such param.
        return PageMath.grams(lungs, PageConfig.GRAMS_PER_ML.get().floatValue(), compiled.param("extra_grams", 0f));
    }

    /** Drain the bowl's focus for a cast, scaled by the multiplier. */
    public static void drain(ItemStack bowl, CompiledPage compiled, int scale) {
        // A zero or negative multiplier drains nothing.
        if (scale <= 0) return;
        if (compiled.isSeal()) {
            bowl.set(ModDataComponents.BOWL_FOCUS.get(), FocusEssence.drained(Spells.focusOf(bowl), scale));
        } else {
            bowl.set(ModDataComponents.BOWL_FOCUS.get(), Tetrads.drain(Spells.focusOf(bowl), compiled.noteCost(), scale));
        }
    }

    /** The cast's power with the page's power factor applied, capped by config. */
    public static float power(CompiledPage compiled, float power) {
        // A page without a power factor keeps the given power; the cap is configured in percent,
        // so 150 passes 1.5.
        return PageMath.capPower(power * compiled.param(PageCompiler.POWER, 1f), PageConfig.POWER_CAP_PCT.getAsInt() / 100f);
    }

    /** The casting advancement triggers: {@code cast} and {@code cast:<id>} for a seal, form and accords for a composed page. */
    public static void announce(ServerPlayer player, CompiledPage compiled) {
        SmokecraftTrigger.fire(player, "cast");
        if (compiled.isSeal()) {
            SmokecraftTrigger.fire(player, "cast:" + compiled.legacyId().getPath());
            return;
        }
        // A composed page fires cast:page, then its form, then one trigger per accord.
        SmokecraftTrigger.fire(player, "cast:page");
        SmokecraftTrigger.fire(player, "cast_form:" + compiled.page().form());
        for (String accord : compiled.accords()) {
            SmokecraftTrigger.fire(player, "cast_accord:" + accord);
        }
    }
}
