/*
 * Holds the rules that the study flow and its display share. cost() resolves a node's price from
 * its own fields or tier defaults and applies the school discount; available() and needsSchool()
 * gate a node; requirements() turns each condition and cost into display lines checked against a
 * MindView. stack(), noteMl() and drainNote() parse item specs and count or drain note bottles.
 * Research.study calls these checks in order and then pays the same Cost that requirements()
 * checked.
 */
package net.norralix.quasium.mind.research;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindMath;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ProgressionCategory;
import net.norralix.quasium.progression.ResearchNode;

/// Cost, availability, school and requirement rules for research nodes.
/// Unknown ids in a node are dropped here and never granted.
public final class ResearchRules {

    /// Flags read by the research gates.
    public static final String LIVED = "overdose_2";
    /**
     * The dream flag also satisfies the lived condition on its own.
     */
    public static final String DREAMT = "dreamt";
    /**
     * Without this flag Research.study refuses every mirror article.
     */
    public static final String MIRROR_SEEN = "mirror_seen";

    /// A resolved cost: tier fallback and school discount applied, unknown notes dropped.
    public record Cost(int treatises, int insight, Map<NoteType, Integer> notes) {
    }

    /// One line in the cost/requirements table: display text plus whether it's met.
    public record Requirement(Component text, boolean met) {
    }

    private ResearchRules() {
    }

    /// Explicitly priced: the node sets its own insight cost.
    public static boolean priced(ResearchNode node) {
        // An explicit insight cost marks the whole node as priced, which turns off the school
        // discounts and the school gate even when treatises or note ml still come from the tier.
        return node.insight() != null;
    }

    public static Cost cost(ResearchNode node, MindView view) {
        boolean explicit = priced(node);
        // Each of the three amounts falls back to the tier table on its own, so a node may set
        // treatises yet take its insight from the tier.
        int treatises = node.treatises() != null ? node.treatises() : MindConfig.tier(MindConfig.TIER_TREATISES, node.tier());
        int insight = node.insight() != null ? node.insight() : MindConfig.tier(MindConfig.TIER_INSIGHT, node.tier());
        int noteMl = node.noteMl() != null ? node.noteMl() : MindConfig.tier(MindConfig.TIER_NOTE_ML, node.tier());
        // School discounts apply only to tier prices.
        if (!explicit && view.tea()) {
            insight = discounted(insight);
        }
        if (!explicit && view.hookah()) {
            noteMl = discounted(noteMl);
        }
        // A LinkedHashMap keeps the node's note order for the requirement lines; a repeated note
        // id only overwrites the same amount.
        Map<NoteType, Integer> notes = new LinkedHashMap<>();
        for (String id : node.notes()) {
            NoteType note = NoteType.byId(id);
            // Unknown note ids, and a zero or negative ml, are dropped, so such notes cost nothing
            // and show no line.
            if (note != null && noteMl > 0) {
                notes.put(note, noteMl);
            }
        }
        return new Cost(treatises, insight, notes);
    }

    private static int discounted(int amount) {
        return MindMath.discounted(amount, ConfigArgs.synced(MindConfig.SCHOOL_DISCOUNT_PCT));
    }

    /// The one-time pick gate: tier-priced nodes at or above the school tier.
    public static boolean needsSchool(ResearchNode node, MindView view) {
        // Explicitly priced nodes and tiers below the configured school tier never ask for a
        // school. Example: with school tier 2, a tier-priced tier 2 node and an empty school give
        // true.
        return !priced(node) && node.tier() >= ConfigArgs.synced(MindConfig.SCHOOL_TIER) && view.school().isEmpty();
    }

    public static boolean mirror(ProgressionArticle article) {
        return ProgressionCategory.RESEARCH_MIRROR.id().equals(article.getCategory());
    }

    /// The Lived condition: the overdose flag, the dream flag, or enough kaif.
    public static boolean lived(MindView view) {
        // Any one of the three conditions is enough.
        return view.flag(LIVED) || view.flag(DREAMT) || view.kaif() >= ConfigArgs.synced(MindConfig.LIVED_KAIF);
    }

    /// Every condition against this view, with display text.
    public static List<Requirement> requirements(ProgressionArticle article, MindView view, Function<String, Component> titles) {
        ResearchNode node = article.getResearch();
        List<Requirement> out = new ArrayList<>();
        // Each prerequisite is shown through the titles function and is met once its id is in the
        // researched set.
        for (String prerequisite : node.requires()) {
            out.add(new Requirement(Component.translatable("quasium.research.need.node", titles.apply(prerequisite)),
                    view.researched(prerequisite)));
        }
        // The tea school drops the kaif requirement entirely.
        if (node.kaif() != null && !view.tea()) {
            out.add(new Requirement(Component.translatable("quasium.research.need.kaif", node.kaif(), view.kaif()),
                    view.kaif() >= node.kaif()));
        }
        if (mirror(article)) {
            // Mirror articles need kaif at or below the limit, the opposite direction from the
            // node's kaif requirement.
            int limit = ConfigArgs.synced(MindConfig.PERCEPTION_MIRROR);
            out.add(new Requirement(Component.translatable("quasium.research.need.mirror", limit, view.kaif()),
                    view.kaif() <= limit));
        }
        if (node.lived()) {
            out.add(new Requirement(Component.translatable("quasium.research.need.lived", ConfigArgs.synced(MindConfig.LIVED_KAIF)), lived(view)));
        }
        if (node.dream() != null) {
            // Each dream checks its own flag, "dreamt:" plus the dream id, which is separate from
            // the plain DREAMT flag.
            out.add(new Requirement(Component.translatable("quasium.research.need.dream", Component.translatable("quasium.dream." + node.dream())),
                    view.flag("dreamt:" + node.dream())));
        }
        // Costs come from the same view, so the lines show the discounted amounts that study()
        // will pay.
        Cost cost = cost(node, view);
        Inventory inventory = view.player().getInventory();
        if (cost.treatises() > 0) {
            int have = inventory.countItem(MindRegistry.TREATISE.get());
            out.add(new Requirement(Component.translatable("quasium.research.need.treatises", have, cost.treatises()), have >= cost.treatises()));
        }
        if (cost.insight() > 0) {
            out.add(new Requirement(Component.translatable("quasium.research.need.insight", view.insight(), cost.insight()),
                    view.insight() >= cost.insight()));
        }
        cost.notes().forEach((note, ml) -> {
            int have = noteMl(inventory, note);
            out.add(new Requirement(Component.translatable("quasium.research.need.note", note.displayName(), have, ml), have >= ml));
        });
        for (String spec : node.items()) {
            stack(spec).ifPresent(wanted -> {
                // Item lines count the exact item, matching the stack.is check that pay() uses.
                int have = inventory.countItem(wanted.getItem());
                out.add(new Requirement(Component.translatable("quasium.research.need.item", wanted.getHoverName(), have, wanted.getCount()),
                        have >= wanted.getCount()));
            });
        }
        return out;
    }

    /// "id" or "id*count"; empty unless the id resolves and the count is one or two digits.
    public static Optional<ItemStack> stack(String spec) {
        // Without a star the count is 1. Example: "minecraft:coal*12" gives 12 coal, while
        // "minecraft:coal*" and "minecraft:coal*100" fail the empty and length checks.
        int star = spec.indexOf('*');
        String countPart = star < 0 ? "1" : spec.substring(star + 1);
        ResourceLocation id = ResourceLocation.tryParse(star < 0 ? spec : spec.substring(0, star));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || countPart.isEmpty() || countPart.length() > 2
                || !countPart.chars().allMatch(Character::isDigit)) {
            return Optional.empty();
        }
        // The count is 0 to 99 here; "*0" gives an empty stack, whose requirement line is always
        // met.
        return Optional.of(new ItemStack(BuiltInRegistries.ITEM.get(id), Integer.parseInt(countPart)));
    }

    /// All item specs must resolve; a node that only grants spells or recipes needs at least one of them to exist.
    public static boolean available(ResearchNode node, Predicate<ResourceLocation> recipeExists) {
        // Any unparsable item or gives spec hides the node, so pay and grant never meet a bad spec
        // from an available node.
        if (node.items().stream().anyMatch(spec -> stack(spec).isEmpty())
                || node.gives().stream().anyMatch(spec -> stack(spec).isEmpty())) {
            return false;
        }
        // A perk, any given item, or a node granting no spells and no recipes is available without
        // further lookup.
        if (node.perk() != null || !node.gives().isEmpty() || (node.spells().isEmpty() && node.recipes().isEmpty())) {
            return true;
        }
        // Otherwise at least one registered spell or one existing recipe is needed.
        for (String spell : node.spells()) {
            ResourceLocation id = ResourceLocation.tryParse(spell);
            if (id != null && Spells.get(id) != null) {
                return true;
            }
        }
        for (String recipe : node.recipes()) {
            ResourceLocation id = ResourceLocation.tryParse(recipe);
            if (id != null && recipeExists.test(id)) {
                return true;
            }
        }
        return false;
    }

    /// Total ml of one note across every note bottle in the inventory.
    public static int noteMl(Inventory inventory, NoteType note) {
        int total = 0;
        // Only the main item list is scanned, not armor or offhand slots.
        for (ItemStack stack : inventory.items) {
            if (note.id().equals(EssenceBottleItem.typeOf(stack))) {
                total += EssenceBottleItem.amountOf(stack);
            }
        }
        return total;
    }

    /// Drains up to ml of the note, bottle by bottle in slot order; a partly drained bottle keeps the rest.
    static void drainNote(Inventory inventory, NoteType note, int ml) {
        int left = ml;
        // The loop stops once the amount is met or the slots run out; with too little in the
        // inventory it drains all it finds.
        for (int slot = 0; slot < inventory.items.size() && left > 0; slot++) {
            ItemStack stack = inventory.items.get(slot);
            if (!note.id().equals(EssenceBottleItem.typeOf(stack))) {
                continue;
            }
            int amount = EssenceBottleItem.amountOf(stack);
            // Example: 250 ml wanted over bottles of 100 and 300 takes 100, then 150, leaving 150
            // in the second bottle.
            int taken = Math.min(amount, left);
            left -= taken;
            // The slot takes whatever EssenceBottleItem.drained returns, including for a bottle
            // drained to zero.
            inventory.items.set(slot, EssenceBottleItem.drained(stack, taken));
        }
    }
}
