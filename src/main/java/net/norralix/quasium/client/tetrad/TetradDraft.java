package net.norralix.quasium.client.tetrad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.client.ClientMagicData;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PageEffect;
import net.norralix.quasium.magic.page.PageForm;
import net.norralix.quasium.magic.page.PageRules;
import net.norralix.quasium.magic.page.PageTop;
import net.norralix.quasium.magic.page.PageUnlocks;
import net.norralix.quasium.magic.page.SpellPage;

import org.jetbrains.annotations.Nullable;

/**
 * The working copy of a page, and the refusals it raises.
 *
 * <p>{@code stored} is the last page passed in; changes made since are what
 * {@link #dirty} reports.
 */
final class TetradDraft {
    /**
     * Sealed pages check a top against this form name rather than their own form.
     */
    private static final String SEAL_FORM = "seal";

    private SpellPage stored = SpellPage.EMPTY;
    private SpellPage page = SpellPage.EMPTY;

    void reset(SpellPage latest) {
        stored = latest;
        page = latest;
    }

    /**
     * Keeps the draft when it is dirty and moves it along otherwise.
     */
    void follow(SpellPage latest) {
        // An unchanged stored page leaves the draft as it is.
        if (latest.equals(stored)) {
            return;
        }
        // Only a clean draft moves to the new page; a dirty draft keeps its edits and is now
        // measured against the new stored page.
        if (page.equals(stored)) {
            page = latest;
        }
        stored = latest;
    }

    SpellPage page() {
        return page;
    }

    boolean dirty() {
        return !page.equals(stored);
    }

    void name(String name) {
        page = page.named(name);
    }

    void clear() {
        // The stored page is left alone, so clearing a saved page makes the draft dirty.
        page = SpellPage.EMPTY;
    }

    /**
     * Tops that do not fit the new form, or are missing from the catalog, are dropped. The seal is
     * emptied, and the overflow survives only if its top does.
     */
    void form(String form) {
        PageCatalog catalog = PageCatalog.get();
        List<String> tops = new ArrayList<>();
        for (String top : page.tops()) {
            PageTop definition = catalog.top(top);
            if (definition != null && definition.fits(form)) {
                tops.add(top);
            }
        }
        page = new SpellPage(page.name(), form, page.hearts(), tops, keptOverflow(tops), "");
    }

    void heart(int slot, @Nullable String effect) {
        page = new SpellPage(page.name(), page.form(), placed(page.hearts(), slot, effect),
            page.tops(), page.overflow(), page.seal());
    }

    void top(int slot, @Nullable String top) {
        List<String> tops = placed(page.tops(), slot, top);
        page = new SpellPage(page.name(), page.form(), page.hearts(), tops, keptOverflow(tops),
            page.seal());
    }

    /** Steps to the next scalable top on the page, or back to "not scaled". */
    void cycleOverflow() {
        List<String> options = overflowOptions();
        // An overflow not among the options gives indexOf -1, so the cycle restarts at "". Options
        // always hold "", so the modulo never divides by zero. With ["", a, b] and overflow b: (2
        // + 1) % 3 = 0, back to "".
        int next = (options.indexOf(page.overflow()) + 1) % options.size();
        page = new SpellPage(page.name(), page.form(), page.hearts(), page.tops(),
            options.get(next), page.seal());
    }

    /** "Not scaled", then every scaling top on the page. */
    List<String> overflowOptions() {
        List<String> options = new ArrayList<>(List.of(""));
        PageCatalog catalog = PageCatalog.get();
        for (String top : page.tops()) {
            PageTop definition = catalog.top(top);
            // A top placed in several slots is listed once.
            if (definition != null && !definition.scale().isEmpty()
                && !options.contains(top)) {
                options.add(top);
            }
        }
        return options;
    }

    Optional<CompiledPage> compiled() {
        return PageCompiler.compile(page, 0, null);
    }

    /**
     * Why the page cannot be sealed, or empty when it can.
     */
    Optional<Component> problem(Player player) {
        // A changed draft is refused while breath is still being held.
        if (dirty() && ClientMagicData.lungs() > 0F) {
            return refused("breath");
        }
        // A page that counts as empty passes only when it also has no hearts and no tops.
        if (page.isEmpty()) {
            return page.hearts().isEmpty() && page.tops().isEmpty()
                ? Optional.empty()
                : Optional.of(Component.translatable("quasium.tetrad.problem.base"));
        }
        PageForm form = PageCatalog.get().form(page.form());
        // Heartless pages pass only when sealed or of a spirit-shaped form; an unknown form counts
        // as not spirit.
        if (!page.isSeal() && page.hearts().isEmpty()
            && (form == null || form.shape() != SpellForm.SPIRIT)) {
            return refused("empty");
        }
        Optional<CompiledPage> compiled = compiled();
        if (compiled.isEmpty()) {
            return refused("broken");
        }
        // A volume equal to the maximum is allowed.
        return compiled.get().volume() > PageRules.maxVolume(player)
            ? refused("volume")
            : Optional.empty();
    }

    /** A sealed page refuses the base layers; otherwise the node must be unlocked. */
    @Nullable Component layerRefusal(Player player, String node) {
        if (page.isSeal()) {
            return Component.translatable("quasium.tetrad.refusal.seal");
        }
        return PageUnlocks.open(player, node) ? null : PartInfo.unlock(node);
    }

    /**
     * Open when the player has its unlock, or when the stored page already wears it.
     */
    @Nullable Component formRefusal(Player player, String id, PageForm form) {
        Component layer = layerRefusal(player, "research:quasium:research_smoke_bases");
        if (layer != null) {
            return layer;
        }
        // A form the stored page already uses stays open without its unlock, so saved pages can be
        // edited again.
        return open(player, form.unlock(), stored.form().equals(id))
            ? null : PartInfo.unlock(form.unlock());
    }

    @Nullable Component effectRefusal(Player player, int slot, String id, PageEffect effect) {
        Component layer = layerRefusal(player, "research:quasium:research_smoke_heart");
        if (layer != null) {
            return layer;
        }
        // indexOf finds the first copy, so putting an effect back into its own slot is allowed.
        if (page.hearts().contains(id) && page.hearts().indexOf(id) != slot) {
            // The same effect may sit in only one heart slot.
            return Component.translatable("quasium.tetrad.refusal.twice");
        }
        return open(player, effect.unlock(), stored.hearts().contains(id))
            ? null : PartInfo.unlock(effect.unlock());
    }

    @Nullable Component topRefusal(Player player, int slot, String id, PageTop top) {
        if (!top.fits(page.isSeal() ? SEAL_FORM : page.form())) {
            return Component.translatable("quasium.tetrad.refusal.fits");
        }
        // Counted without the slot being replaced, so re-placing a top in its own
        // slot does not count it twice.
        List<String> others = new ArrayList<>(page.tops());
        // A slot at or past the end appends, so nothing is removed. With tops [a, a] and max 2,
        // replacing slot 1 counts 1 and passes, while appending counts 2 and is refused.
        if (slot < others.size()) {
            others.remove(slot);
        }
        if (Collections.frequency(others, id) >= top.max()) {
            return Component.translatable("quasium.tetrad.refusal.max", top.max());
        }
        return open(player, top.unlock(), stored.tops().contains(id))
            ? null : PartInfo.unlock(top.unlock());
    }

    /**
     * Reads the current page's overflow, so it must run before the page is replaced.
     */
    private String keptOverflow(List<String> tops) {
        return tops.contains(page.overflow()) ? page.overflow() : "";
    }

    /**
     * Works on a copy. Null removes the slot and shifts later parts down. A slot past the end
     * appends at the end. The slot must not be negative.
     */
    private static List<String> placed(List<String> parts, int slot, @Nullable String part) {
        List<String> changed = new ArrayList<>(parts);
        if (part == null) {
            if (slot < changed.size()) {
                changed.remove(slot);
            }
        } else if (slot < changed.size()) {
            changed.set(slot, part);
        } else {
            changed.add(part);
        }
        return changed;
    }

    private static boolean open(Player player, String unlock, boolean alreadyOnPage) {
        // When the part is already on the page, the unlock is not checked.
        return alreadyOnPage || PageUnlocks.open(player, unlock);
    }

    private static Optional<Component> refused(String reason) {
        return Optional.of(Component.translatable("quasium.page.refused." + reason));
    }
}
