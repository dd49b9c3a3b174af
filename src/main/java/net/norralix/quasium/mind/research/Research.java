/*
 * Runs the study flow for research articles. study() resolves an article, builds a MindView and
 * rejects the node through the ResearchRules checks in a fixed order; pay() then takes the cost,
 * and grant() records the node and hands out spells, the perk, items, recipes, a sound, a message
 * and advancement triggers. chooseSchool sets the school once. knownSpells and studied read the
 * synced copy on the client and MindData on the server. title() turns article ids into display
 * text and is passed to ResearchRules for the requirement lines.
 */
package net.norralix.quasium.mind.research;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ResearchNode;

/// Studying research articles: pays the cost and grants spells, perks, items
/// and recipes; also handles the school pick.
public final class Research {

    private Research() {
    }

    /// Known spell ids; stored ids that do not parse are skipped.
    public static Set<ResourceLocation> knownSpells(Player player) {
        // On the client the synced set is returned as is, without the parse step below.
        if (player.level().isClientSide) {
            return ClientMind.knownSpells();
        }
        // A LinkedHashSet keeps the stored order and drops duplicate ids.
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (String raw : MindData.strings(player, "Spells")) {
            ResourceLocation id = ResourceLocation.tryParse(raw);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static boolean studied(Player player, ResourceLocation article) {
        return player.level().isClientSide
                ? ClientMind.researched(article)
                : MindData.has(player, "Research", article.toString());
    }

    /// Adds the spell to the player's known spells.
    public static boolean learnSpell(ServerPlayer player, ResourceLocation spell) {
        return MindData.add(player, "Spells", spell.toString());
    }

    /// The article's title, or the raw id when no such article exists.
    public static Component title(String articleId) {
        // An unparsable id and an unknown article both fall back to the raw text, so a
        // prerequisite line still shows something.
        ResourceLocation id = ResourceLocation.tryParse(articleId);
        ProgressionArticle article = id == null ? null : articles().get(id);
        return article == null ? Component.literal(articleId) : Component.translatable(article.getTitle());
    }

    /// The one-time school pick; the discount it buys is evaluated by [ResearchRules].
    public static void chooseSchool(ServerPlayer player, String school) {
        // Only the two school ids are accepted; any other string returns without a message.
        if (!MindView.TEA.equals(school) && !MindView.HOOKAH.equals(school)) {
            return;
        }
        // A stored non-empty school makes the pick one-time; a second call returns before any
        // message or trigger.
        if (!MindData.root(player).getString("School").isEmpty()) {
            return;
        }
        MindData.root(player).putString("School", school);
        MindData.changed(player);
        SmokecraftTrigger.fire(player, "school:" + school);
        player.displayClientMessage(Component.translatable("quasium.research.school_chosen",
                Component.translatable("quasium.research.school." + school)).withStyle(ChatFormatting.GOLD), false);
    }

    /// Checks the rules, pays and grants. True when the node was studied.
    public static boolean study(ServerPlayer player, String nodeId) {
        // Unparsable ids, ids with no article and articles that are not research all end in false.
        ResourceLocation id = ResourceLocation.tryParse(nodeId);
        ProgressionArticle article = id == null ? null : articles().get(id);
        if (article == null || !article.isResearch()) {
            return false;
        }
        MindView view = MindView.of(player);
        ResearchNode node = article.getResearch();
        if (view.researched(nodeId)) {
            return false;
        }
        // Mirror articles stay locked until the mirror flag is set, before any other rule is
        // checked.
        if (ResearchRules.mirror(article) && !view.flag(ResearchRules.MIRROR_SEEN)) {
            return false;
        }
        // The recipe predicate asks the server's recipe manager, so availability reflects the
        // recipes actually loaded.
        if (!ResearchRules.available(node, recipe -> player.server.getRecipeManager().byKey(recipe).isPresent())) {
            return false;
        }
        // The school prompt comes before the requirement check, so a player without a school is
        // told to pick one rather than shown a missing cost.
        if (ResearchRules.needsSchool(node, view)) {
            player.displayClientMessage(Component.translatable("quasium.research.pick_school"), true);
            return false;
        }
        // Only the first unmet requirement is reported, in the order requirements() builds them:
        // prerequisites, kaif, mirror, lived, dream, then treatises, insight, notes and items.
        Optional<ResearchRules.Requirement> missing = ResearchRules.requirements(article, view, Research::title)
                .stream().filter(requirement -> !requirement.met()).findFirst();
        if (missing.isPresent()) {
            player.displayClientMessage(Component.translatable("quasium.research.missing", missing.get().text()), true);
            return false;
        }
        // The cost is computed from the same view that requirements() checked, so pay only runs
        // once every line is met.
        pay(player, node, ResearchRules.cost(node, view));
        grant(player, id, article);
        return true;
    }

    /**
     * Takes treatises, insight, note ml and item costs in that order; it counts on study() having
     * checked each amount first.
     */
    private static void pay(ServerPlayer player, ResearchNode node, ResearchRules.Cost cost) {
        if (cost.treatises() > 0) {
            // The crafting grid slots are passed as an extra container for
            // clearOrCountMatchingItems to search.
            player.getInventory().clearOrCountMatchingItems(
                    stack -> stack.is(MindRegistry.TREATISE.get()), cost.treatises(), player.inventoryMenu.getCraftSlots());
        }
        if (cost.insight() > 0) {
            PlayerMagicData.addInsight(player, -cost.insight());
        }
        cost.notes().forEach((note, ml) -> ResearchRules.drainNote(player.getInventory(), note, ml));
        // Item costs match the exact item, not a tag.
        for (String spec : node.items()) {
            // Specs that fail to parse cost nothing here, though available() already rejects nodes
            // holding such specs.
            ResearchRules.stack(spec).ifPresent(wanted ->
                    player.getInventory().clearOrCountMatchingItems(
                            stack -> stack.is(wanted.getItem()), wanted.getCount(),
                            player.inventoryMenu.getCraftSlots()));
        }
    }

    /**
     * Records the node first, then grants; each spell, perk, item and recipe id is checked again
     * here, so unknown ones are skipped.
     */
    private static void grant(ServerPlayer player, ResourceLocation id, ProgressionArticle article) {
        ResearchNode node = article.getResearch();
        MindData.add(player, "Research", id.toString());
        for (String rawSpell : node.spells()) {
            ResourceLocation spell = ResourceLocation.tryParse(rawSpell);
            // Only spells found in Spells are learned and announced.
            if (spell != null && Spells.get(spell) != null) {
                learnSpell(player, spell);
                player.displayClientMessage(Component.translatable("quasium.research.spell",
                        Spell.displayName(spell)).withStyle(ChatFormatting.LIGHT_PURPLE), false);
            }
        }
        // An unknown perk id is not stored and fires no perk trigger.
        if (node.perk() != null && Perk.known(node.perk())) {
            MindData.add(player, "Perks", node.perk());
            SmokecraftTrigger.fire(player, "perk");
        }
        for (String spec : node.gives()) {
            ResearchRules.stack(spec).ifPresent(stack -> {
                // Items that don't fit in the inventory are dropped at the player.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            });
        }
        // Unparsable and unloaded recipe ids are filtered out, and awardRecipesByKey is skipped
        // when none remain.
        List<ResourceLocation> recipes = node.recipes().stream().map(ResourceLocation::tryParse)
                .filter(recipe -> recipe != null && player.server.getRecipeManager().byKey(recipe).isPresent())
                .toList();
        if (!recipes.isEmpty()) {
            player.awardRecipesByKey(recipes);
        }
        // A null player argument sends the sound to all nearby players, the studying player
        // included.
        player.level().playSound(null, player.blockPosition(), MindRegistry.RESEARCH_COMPLETE.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        player.displayClientMessage(Component.translatable("quasium.research.done",
                Component.translatable(article.getTitle())).withStyle(ChatFormatting.GOLD), false);
        // Two triggers fire, a generic one and one keyed by the article path, e.g. research:lungs
        // for quasium:lungs.
        SmokecraftTrigger.fire(player, "research");
        SmokecraftTrigger.fire(player, "research:" + id.getPath());
    }

    /**
     * Articles are fetched from the mod's article manager on every call.
     */
    private static Map<ResourceLocation, ProgressionArticle> articles() {
        return QuasiumMod.getProgressionArticleManager().getArticles();
    }
}
