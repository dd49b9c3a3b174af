package net.norralix.quasium.magic.page;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.artifact.QuasiumHarness;

/**
 * Server-side legality of a saved page, checked against what the writer has unlocked. Anything
 * already present on the page being replaced is accepted without a new unlock check.
 */
public final class PageRules {

    /** Research nodes gating hearts and bases. */
    public static final String HEART_NODE = "research:quasium:research_smoke_heart";
    public static final String BASE_NODE = "research:quasium:research_smoke_bases";

    private PageRules() {}

    /** A page's volume ceiling for {@code player}: lung capacity plus the condenser upgrade,
     *  scaled by the lung perk, and by the harness percentage while it's worn. */
    public static int maxVolume(Player player) {
        // Perk scaling applies to lung plus condenser, then the harness scales the result: (1000 +
        // 200) × 1.5 = 1800, and at 50% harness 900.
        float ml = (Config.LUNG_CAPACITY_MB.getAsInt() + Config.UPGRADE_CONDENSER_ML.getAsInt())
                * Perk.lungMultiplier(player);
        if (QuasiumHarness.worn(player)) ml = ml * RitualConfig.HARNESS_LUNG_PCT.getAsInt() / 100f;
        return Math.round(ml);
    }

    /**
     * Whether {@code player} may save {@code page}, returning a player-facing refusal when not.
     * {@code previous} is the page being replaced; parts already on it need no new unlock.
     */
    public static Optional<Component> check(ServerPlayer player, SpellPage page, SpellPage previous) {
        // The name is limited to 32 chars with no control characters, and it is checked even on an
        // empty page.
        if (page.name().length() > 32
                || page.name().chars().anyMatch(Character::isISOControl)) return refuse("name");
        // An empty page with a valid name is always allowed.
        if (page.isEmpty()) return Optional.empty();
        if (page.isSeal()) return checkSeal(player, page, previous);
        PageCatalog catalog = PageCatalog.get();
        PageForm form = catalog.form(page.form());
        // If the form is unchanged, both its own unlock and the base node are waived.
        boolean sameForm = previous.form().equals(page.form());
        if (form == null || !open(player, form.unlock(), sameForm) || !open(player, BASE_NODE, sameForm))
            return refuse("form");
        // The heart node is waived only when the heart list equals the previous one exactly.
        if (!open(player, HEART_NODE, previous.hearts().equals(page.hearts()))) return refuse("heart");
        // Only a spirit-shaped form may carry no hearts.
        if (page.hearts().isEmpty() && form.shape() != SpellForm.SPIRIT) return refuse("empty");
        // This set rejects a repeated heart; a heart already on the previous page skips its own
        // unlock.
        Set<String> studied = new HashSet<>();
        for (String id : page.hearts()) {
            PageEffect effect = catalog.effect(id);
            if (effect == null || !studied.add(id) || !open(player, effect.unlock(), previous.hearts().contains(id)))
                return refuse("heart");
        }
        // Tops are counted against the page's form key; seals use the key "seal" instead.
        Optional<Component> refusal = checkTops(player, page, previous, page.form());
        if (refusal.isPresent()) return refusal;
        // Compilation runs only after every unlock check passes, and the volume limit is applied
        // to the compiled result.
        Optional<CompiledPage> compiled = PageCompiler.compile(page, 0, null);
        if (compiled.isEmpty()) return refuse("broken");
        if (compiled.get().volume() > maxVolume(player)) return refuse("volume");
        return Optional.empty();
    }

    /** A seal must name a registered spell; a hidden one must be known to the player unless the
     *  page being replaced already carried it. Its tops are checked like any page's. */
    private static Optional<Component> checkSeal(ServerPlayer player, SpellPage page, SpellPage previous) {
        // A malformed id parses to null and is refused like an unregistered one.
        ResourceLocation id = ResourceLocation.tryParse(page.seal());
        Spell spell = id == null ? null : Spells.registered(id);
        if (spell == null) return refuse("seal");
        boolean sameSeal = previous.seal().equals(page.seal());
        // Only hidden spells need to be known, and a seal kept from the previous page skips that
        // too.
        if (!sameSeal && spell.hidden() && !Research.knownSpells(player).contains(id))
            return refuse("seal");
        return checkTops(player, page, previous, "seal");
    }

    /** The tops must be valid for the form and unlocked, and the overflow top must be among them. */
    private static Optional<Component> checkTops(ServerPlayer player, SpellPage page, SpellPage previous,
            String formKey) {
        PageCatalog catalog = PageCatalog.get();
        // A null table means the tops don't fit this form key or aren't valid.
        Map<String, Integer> table = PageCompiler.countTops(page.tops(), formKey, catalog);
        if (table == null) return refuse("top");
        for (String id : table.keySet())
            if (!open(player, catalog.top(id).unlock(), previous.tops().contains(id))) return refuse("top");
        // An empty overflow means none is chosen; otherwise it must name one of the page's tops.
        if (!page.overflow().isEmpty() && !table.containsKey(page.overflow())) return refuse("overflow");
        return Optional.empty();
    }

    /** Rights already on the record are honoured; anything new must pass its gate. */
    private static boolean open(Player player, String gate, boolean heldAlready) {
        // A part that is already held short-circuits, so its gate is never consulted.
        return heldAlready || PageUnlocks.open(player, gate);
    }

    private static Optional<Component> refuse(String key) {
        return Optional.of(Component.translatable("quasium.page.refused." + key));
    }

    /** Every refusal key. */
    public static List<String> refusalReasons() {
        // Each key is appended to "quasium.page.refused." to form a translation key.
        return List.of("name", "form", "empty", "heart", "top", "overflow", "broken", "volume", "seal", "breath");
    }
}
