/*
 * Drives the research side of the book on the client. It decides which research articles and tabs
 * are visible and builds a research page's requirement text. It also manages the study and
 * school-choice buttons, which send actions through MindPackets. Every check builds a fresh
 * MindView from the client-side kaif, insight, research, school and flags, so results follow the
 * latest synced data. place must run before show, because show centres the study button on the
 * center that place stores.
 */
package net.norralix.quasium.client.gui.book;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.client.ClientMagicData;
import net.norralix.quasium.client.ClientProgressionData;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindPackets;
import net.norralix.quasium.mind.research.MindView;
import net.norralix.quasium.mind.research.ResearchRules;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ProgressionCategory;

/// Client mirror of the research rules: which gates a viewer meets right now.
public final class BookResearch {
    /**
     * Height shared by all three action buttons.
     */
    public static final int BUTTON_H = 16;

    /**
     * Indexed by tier - 1, so only tiers 1 to 4 have a label.
     */
    private static final String[] TIERS = {"I", "II", "III", "IV"};

    /**
     * Sends the id of whichever article show last stored. show makes this button visible only
     * while that article is pending.
     */
    private final Button study = Button
            .builder(Component.translatable("quasium.research.study"),
                    b -> send("research", this.shown.getId().toString()))
            .bounds(0, 0, 60, BUTTON_H).build();

    /**
     * The school buttons send fixed names and are shown only while a school must be chosen.
     */
    private final Button hookah = Button.builder(Component.translatable("quasium.research.school.hookah"),
            b -> send("school", "hookah")).bounds(0, 0, 60, BUTTON_H).build();

    private final Button tea = Button.builder(Component.translatable("quasium.research.school.tea"),
            b -> send("school", "tea")).bounds(0, 0, 60, BUTTON_H).build();

    private ProgressionArticle shown;
    /**
     * Horizontal centre set by place and reused by show after it resizes the study button.
     */
    private int center;

    public List<Button> buttons() {
        return List.of(study, hookah, tea);
    }

    public void place(final int bx, final int y, final int width) {
        // The two school buttons split the width with a 4-pixel gap. For example, width 124 gives
        // half = 60, so hookah sits at bx and tea at bx + 64.
        final int half = (width - 4) / 2;

        this.center = bx + width / 2;

        this.study.setPosition(center - study.getWidth() / 2, y);

        hookah.setRectangle(half, BUTTON_H, bx, y);
        tea.setRectangle(half, BUTTON_H, bx + half + 4, y);
    }

    public void show(final ProgressionArticle article, final boolean last, final Font font) {
        this.shown = article;

        // Buttons appear only for an unresearched research article, and only when last is true.
        final boolean pending = article != null && article.isResearch()
                && !ClientMind.researched(article.getId()) && last;

        // The school choice replaces the study button, so the two sets are never visible at the
        // same time.
        final boolean choosing = pending && ResearchRules.needsSchool(article.getResearch(), view());

        hookah.visible = choosing;
        tea.visible = choosing;
        study.visible = pending && !choosing;

        if (!study.visible) {
            return;
        }

        // Sizes the button to the translated label plus 16 pixels, then re-centres it on center.
        study.setWidth(font.width(study.getMessage()) + 16);
        study.setX(center - study.getWidth() / 2);
        // Study stays visible but inactive until every requirement is met.
        study.active = ResearchRules.requirements(article, view(), BookResearch::title)
                .stream().allMatch(ResearchRules.Requirement::met);
    }

    // --------------------------------------------------------------------
    // Visibility: listing, tabs, research page
    // --------------------------------------------------------------------

    public static boolean pending(final ProgressionArticle article) {
        return article != null && article.isResearch() && !ClientMind.researched(article.getId());
    }

    public static boolean visible(final ProgressionArticle article) {
        if (!article.isResearch()) {
            return true;
        }

        // Mirror research stays hidden until the mirror_seen flag is set, even if it is otherwise
        // available.
        if (ResearchRules.mirror(article) && !ClientMind.flag("mirror_seen")) {
            return false;
        }

        // Other research defers to ResearchRules, with recipe ids checked against the client's
        // recipe manager.
        return ResearchRules.available(article.getResearch(), BookResearch::recipeExists);
    }

    public static boolean tabVisible(final ProgressionCategory category) {
        return category != ProgressionCategory.RESEARCH_MIRROR || ClientMind.flag("mirror_seen");
    }

    /// Tier prefix for research names in listings.
    public static Component listTitle(final ProgressionArticle article) {
        final Component title = Component.translatable(article.getTitle());

        // Example: a tier 2 research gets "II " in front of its translated title.
        return article.isResearch()
                ? Component.literal(TIERS[article.getResearch().tier() - 1] + " ").append(title)
                : title;
    }

    // --------------------------------------------------------------------
    // Bottom region: the research page's requirement list
    // --------------------------------------------------------------------

    public static List<BookPiece> requirements(final ProgressionArticle article, final Font font, final int width) {
        final List<BookPiece> lines = new ArrayList<>();

        final MindView view = view();

        // The tier line always comes first, in the accent colour.
        lines(font, Component.translatable("quasium.research.tier",
                TIERS[article.getResearch().tier() - 1]),
                BookArt.palette().accent(), width, lines);

        // While a school is still needed, only the discount hint is listed. Requirements are left
        // out until a school is picked.
        if (ResearchRules.needsSchool(article.getResearch(), view)) {
            lines(font, Component.translatable("quasium.research.school_hint",
                    ConfigArgs.synced(MindConfig.SCHOOL_DISCOUNT_PCT)),
                    BookArt.palette().body(), width, lines);

            return lines;
        }

        // A chosen school adds its bonus line, keyed by the school's name, for research that
        // ResearchRules does not treat as priced.
        if (!view.school().isEmpty() && !ResearchRules.priced(article.getResearch())) {
            lines(font, Component.translatable("quasium.research.school_bonus." + view.school(),
                    ConfigArgs.synced(MindConfig.SCHOOL_DISCOUNT_PCT)),
                    BookArt.palette().muted(), width, lines);
        }

        for (final ResearchRules.Requirement each : ResearchRules.requirements(article, view, BookResearch::title)) {
            // Each requirement is coloured by whether it is currently met.
            lines(font, each.text(),
                    each.met() ? BookArt.palette().met() : BookArt.palette().unmet(),
                    width, lines);
        }

        return lines;
    }

    private static void lines(final Font font, final Component text, final int colour, final int width,
            final List<BookPiece> out) {
        // Wraps the text to the width; each wrapped line becomes its own piece in the same colour.
        font.split(text, width).forEach(line -> out.add(new BookPiece.Line(line, colour)));
    }

    private static MindView view() {
        // Built fresh on every call; nothing is cached between calls.
        return new MindView(Minecraft.getInstance().player, ClientKaifData.getKaifValue(),
                ClientMagicData.insight(), ClientMind.strings("Research"),
                ClientMind.school(), ClientMind.strings("Flags"));
    }

    private static Component title(final String id) {
        // Ids that fail to parse, and ids with no known article, fall back to the raw id as
        // literal text.
        final ProgressionArticle article = ResourceLocation.tryParse(id) == null ? null
                : ClientProgressionData.getArticles().get(ResourceLocation.tryParse(id));

        return article == null ? Component.literal(id) : Component.translatable(article.getTitle());
    }

    private static boolean recipeExists(final ResourceLocation id) {
        // With no connection, every recipe check answers false.
        return Minecraft.getInstance().getConnection() != null
                && Minecraft.getInstance().getConnection().getRecipeManager().byKey(id).isPresent();
    }

    private static void send(final String kind, final String id) {
        MindPackets.act(kind, id);
    }
}
