/*
 * Builds the flat, top-to-bottom list of pieces an article shows, in one of two forms chosen by
 * the caller. The unlocked form walks the article's pages in order: each page gives its wrapped
 * text, at most one block (a crafting recipe, an anvil recipe or a row of item icons), any rite
 * with its summary lines, and then a gap; per-article personal notes drawn from client-side data
 * come last. The locked form gives a padlock notice and an optional hint, then either the research
 * requirements or the advancement that unlocks the article. Text is split against the given font
 * and width here, so every piece's height is known before drawing.
 */
package net.norralix.quasium.client.gui.book;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.client.ClientHybrids;
import net.norralix.quasium.client.ClientOreLuckData;
import net.norralix.quasium.client.ClientTobaccoData;
import net.norralix.quasium.magic.SmokeTricks;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ProgressionPage;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.ritual.RitualSummary;
import net.norralix.quasium.selection.genetics.HybridCollection;
import net.norralix.quasium.selection.genetics.Lineage;

/**
 * Turns a progression article into the pieces it draws: wrapped lines, blocks,
 * and a rite block after each page's text and block.
 */
public final class BookContent {
    /**
     * A single shared instance serves every gap, since the record holds no state.
     */
    private static final BookPiece GAP = new BookPiece.Gap();
    /**
     * Caps an item row at eight icons, which at 20 px per icon spans 160 px.
     */
    private static final int MAX_ICONS = 8;

    private BookContent() {
    }

    /** Everything a player who unlocked the article sees: text, blocks, rites, then their own notes. */
    public static List<BookPiece> unlocked(final ProgressionArticle article, final Font font, final int width) {
        final List<BookPiece> pieces = new ArrayList<>();
        for (final ProgressionPage page : article.getPages()) {
            // A page with no text key contributes no lines but can still give a block and a rite.
            if (page.getText() != null) {
                // The translation key is filled with the page's config-formatted arguments, in
                // list order.
                lines(pieces, font, Component.translatable(page.getText(), args(page)),
                        width, BookArt.palette().body());
            }
            // At most one block per page; block() picks it in the order recipe, anvil, item row.
            block(page).ifPresent(pieces::add);
            ritual(pieces, font, page, width);
            // A gap follows every page, the last one included.
            pieces.add(GAP);
        }
        // Personal notes go after all pages, in the accent colour, and only for the article paths
        // that personal() recognises.
        personal(article).ifPresent(text -> lines(pieces, font, text, width, BookArt.palette().accent()));
        return pieces;
    }

    /** What a player sees before unlocking it: the notice, a hint, and how to unlock it. */
    public static List<BookPiece> locked(final ProgressionArticle article, final Optional<DisplayInfo> unlock,
                                         final Font font, final int width) {
        final List<BookPiece> pieces = new ArrayList<>();
        // The notice wording depends only on whether the article is research.
        pieces.add(new BookPiece.Notice(Component.translatable(
                article.isResearch() ? "quasium.research.locked" : "quasium.progression.locked")));
        if (article.getHint() != null) {
            lines(pieces, font, Component.translatable(article.getHint()), width, BookArt.palette().muted());
        }
        // Research articles stop here, so any unlock advancement passed in is ignored for them.
        if (article.isResearch()) {
            pieces.add(GAP);
            pieces.addAll(BookResearch.requirements(article, font, width));
            return pieces;
        }
        // Without an advancement, a non-research article shows only the notice and the hint.
        unlock.ifPresent(display -> {
            pieces.add(GAP);
            lines(pieces, font, Component.translatable("quasium.progression.unlock_by", display.getTitle()),
                    width, BookArt.palette().accent());
            lines(pieces, font, display.getDescription(), width, BookArt.palette().muted());
        });
        return pieces;
    }

    private static void lines(final List<BookPiece> pieces, final Font font, final Component text,
                              final int width, final int color) {
        // Each wrapped line becomes its own 10 px piece, so a paragraph that wraps into three
        // lines adds 30 px.
        font.split(text, width).forEach(line -> pieces.add(new BookPiece.Line(line, color)));
    }

    private static Optional<BookPiece> block(final ProgressionPage page) {
        // A recipe key wins outright: if the recipe cannot be found or drawn, the page gets no
        // block, and its anvil and item keys are not tried.
        if (page.getRecipe() != null) {
            final var id = ResourceLocation.tryParse(page.getRecipe());
            // An id that does not parse, or no connection to read recipes from, means no block.
            if (id == null || Minecraft.getInstance().getConnection() == null) {
                return Optional.empty();
            }
            // Recipes that BookRecipes does not support are filtered out rather than drawn.
            return Minecraft.getInstance().getConnection().getRecipeManager().byKey(id)
                    .filter(holder -> BookRecipes.supports(holder.value()))
                    .map(BookPiece.Recipe::new);
        }
        if (page.getAnvil() != null) {
            // The anvil block is the first anvil recipe whose output item is the same instance as
            // this page's item.
            final Item output = item(page.getAnvil());
            return AnvilRecipes.getRecipes().stream()
                    .filter(recipe -> recipe.output().get() == output)
                    .findFirst().map(BookPiece.Anvil::new);
        }
        // Ids that do not parse resolve to air and are dropped before the cap, so ten valid ids
        // give eight single-count icons.
        final List<ItemStack> stacks = page.getItems().stream()
                .map(BookContent::item)
                .filter(item -> item != Items.AIR)
                .limit(MAX_ICONS).map(ItemStack::new).toList();
        return stacks.isEmpty() ? Optional.empty() : Optional.of(new BookPiece.Items(stacks));
    }

    private static void ritual(final List<BookPiece> pieces, final Font font,
                               final ProgressionPage page, final int width) {
        // A page without a ritual key, or one whose id finds no recipe, adds nothing.
        final RitualRecipe recipe = page.getRitual() == null
                ? null : RitualRecipes.get(ResourceLocation.tryParse(page.getRitual()));
        if (recipe == null) {
            return;
        }
        // The rite block comes first, then each of its summary lines, wrapped and muted.
        pieces.add(new BookPiece.Ritual(recipe));
        RitualSummary.lines(recipe).forEach(line -> lines(pieces, font, line, width, BookArt.palette().muted()));
    }

    private static Item item(final String id) {
        final var location = ResourceLocation.tryParse(id);
        // Air stands in for an unparseable id, and the item-row filter drops it.
        return location == null ? Items.AIR : BuiltInRegistries.ITEM.get(location);
    }

    private static Object[] args(final ProgressionPage page) {
        return page.getArgs().stream().map(ConfigArgs::format).toArray();
    }

    private static Optional<Component> personal(final ProgressionArticle article) {
        // The notes are chosen by the id's path alone, so the namespace plays no part.
        return switch (article.getId().getPath()) {
            case "hybrids" -> hybrids();
            // The note shows the highest achieved fortune level and the next one: a maximum of 2
            // gives the arguments 2 and 3. An empty set gives no note.
            case "quasium_ore" -> ClientOreLuckData.getAchievedFortuneLevels().stream()
                    .max(Integer::compare)
                    .map(level -> Component.translatable("quasium.progression.quasium_ore.luck",
                            level, level + 1));
            case "regular_tobacco" -> preferences();
            case "smoke_rings" -> Optional.of(tricks());
            default -> Optional.empty();
        };
    }

    /** The tricks you have learned, named - the rest stay {@code ???}. */
    private static Component tricks() {
        // Every trick appears, in enum order; only those flagged in ClientMind show their name, so
        // this note is present even when none are learned.
        final List<Component> names = Arrays.stream(SmokeTricks.Trick.values())
                .<Component>map(trick -> ClientMind.flag(trick.id())
                        ? Component.translatable("quasium.trick." + trick.key())
                        : Component.literal("???"))
                .toList();
        return Component.translatable("quasium.progression.smoke_rings.tricks",
                ComponentUtils.formatList(names, Component.literal(", ")));
    }

    /** The flavours you have tasted, liked and disliked, each list sorted. */
    private static Optional<Component> preferences() {
        // Maps each tasted flavour to whether it was liked; nothing tasted means no note at all.
        final Map<String, Boolean> tasted = ClientTobaccoData.getFlavorPreferences();
        if (tasted.isEmpty()) {
            return Optional.empty();
        }
        // The first argument is the liked list and the second the disliked.
        return Optional.of(Component.translatable("quasium.progression.regular_tobacco.preferences",
                flavors(tasted, true), flavors(tasted, false)));
    }

    private static Optional<Component> hybrids() {
        // An empty collection means no note, and the wild-pair count below is skipped as well.
        final Set<String> known = ClientHybrids.known();
        if (known.isEmpty()) {
            return Optional.empty();
        }
        final MutableComponent text = Component.translatable("quasium.progression.hybrids.collection");
        // Keys are sorted, then each is split on '+' into its parts, one hybrid per line: "a+b"
        // becomes the list [a, b].
        known.stream().sorted().forEach(key -> text.append("\n")
                .append(Lineage.displayName(List.of(key.split("\\+")))));
        final List<String> pairs = HybridCollection.wildPairs();
        if (pairs.isEmpty()) {
            return Optional.of(text);
        }
        // Counts the wild pairs already known and shows found out of total, for example 3 of 5.
        final long found = pairs.stream().filter(known::contains).count();
        return Optional.of(text.append("\n").append(Component.translatable(
                "quasium.progression.hybrids.pairs", found, pairs.size())));
    }

    private static Component flavors(final Map<String, Boolean> tasted, final boolean liked) {
        // Keeps the entries whose value matches the requested side, sorted by flavour key; an
        // empty side shows the "none" text.
        final List<Component> names = tasted.entrySet().stream()
                .filter(entry -> entry.getValue() == liked).map(Map.Entry::getKey).sorted()
                .<Component>map(flavor -> Component.translatable("quasium.flavor." + flavor))
                .toList();
        return names.isEmpty() ? Component.translatable("quasium.progression.none")
                : ComponentUtils.formatList(names, Component.literal(", "));
    }
}
