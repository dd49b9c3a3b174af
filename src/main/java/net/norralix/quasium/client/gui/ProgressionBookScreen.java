/*
 * Shows the progression articles of one category in a framed book: a scrollable list on the left
 * and the selected article split into pages on the right. init works out the frame geometry,
 * places the widgets and ends with refresh. refresh filters and sorts the list and picks an
 * article, then layoutPages splits its content into pages. remember copies the current place into
 * the static last* fields and sets which buttons show. The unlocks callback and ClientMind version
 * changes make the next background render call refresh again. openAt sets the static fields before
 * building a screen, because the constructor reads them.
 */
package net.norralix.quasium.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.client.ClientProgressionData;
import net.norralix.quasium.client.QuasiumClientConfig;
import net.norralix.quasium.client.gui.book.BookArt;
import net.norralix.quasium.client.gui.book.BookContent;
import net.norralix.quasium.client.gui.book.BookHover;
import net.norralix.quasium.client.gui.book.BookLayout;
import net.norralix.quasium.client.gui.book.BookPiece;
import net.norralix.quasium.client.gui.book.BookResearch;
import net.norralix.quasium.client.gui.book.BookReward;
import net.norralix.quasium.client.gui.book.BookUnlocks;
import net.norralix.quasium.client.hint.Hints;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ProgressionCategory;
import org.lwjgl.glfw.GLFW;

/// The progression book: category tabs around the frame, a scrollable article list on the
/// left and the selected article's pages on the right.
public class ProgressionBookScreen extends Screen {
    /// Book size limits and layout measures.
    private static final int MAX_WIDTH = 340;
    /**
     * Each category tab takes 28 pixels, so the height fits the longer of the two tab columns; for
     * example, 5 tabs on one side and 4 on the other give 140.
     */
    public static final int MAX_HEIGHT = 28 * Math.max(
            ProgressionCategory.side(false).size(), ProgressionCategory.side(true).size());
    private static final int PAD = 6;
    private static final int FOOTER = 17;
    private static final int ARROW_W = 12;
    private static final int ARROW_H = 17;
    private static final int HINT_H = 14;
    private static final int THEME_SIZE = 11;

    /// The book reopens where it was last left.
    private static ProgressionCategory lastCategory = ProgressionCategory.START;
    /**
     * A null value means nothing is remembered, and refresh then falls back to the first listed
     * article.
     */
    private static ResourceLocation lastArticle;
    private static int lastPage;

    /**
     * The callback only sets the dirty flag; the list is rebuilt on the next background render,
     * not inside the callback.
     */
    private final BookUnlocks unlocks = new BookUnlocks(() -> dirty = true);
    private final List<ProgressionArticle> listed = new ArrayList<>();
    private final BookListPane list = new BookListPane(this);
    private final BookResearch research = new BookResearch();
    private final BookReward reward = new BookReward(14);
    private final BookTabs categoryTabs = new BookTabs(unlocks::isUnlocked);
    /**
     * This is compared with ClientMind.version() on every background render, and any mismatch
     * triggers a refresh.
     */
    private int mindVersion = -1;
    /**
     * Starts as one empty page, so the page clamps and pages.get(page) stay valid before the first
     * layout.
     */
    private List<List<BookPiece>> pages = List.of(List.of());
    private List<FormattedCharSequence> titleLines = List.of();
    /**
     * Read once at construction, which is why openAt writes lastCategory before calling the
     * constructor.
     */
    private ProgressionCategory category = lastCategory;
    private ProgressionArticle article;
    private int page;
    private boolean dirty = true;
    private BookHover hover = new BookHover(0, 0);
    private ImageButton back;
    private ImageButton forward;
    private Button hint;
    private int frameX;
    private int frameY;
    private int frameW;
    private int frameH;
    private int foldX;
    private int pageX;
    private int pageY;
    private int pageW;
    private int pageH;

    public ProgressionBookScreen() {
        super(Component.translatable("gui.quasium.progression_book.title"));
    }

    /// Opens the book at the given article, switching to its category on the first page.
    public static ProgressionBookScreen openAt(ResourceLocation articleId) {
        // An unknown id leaves the remembered state alone, so the book opens where it was last
        // left.
        var target = ClientProgressionData.getArticles().get(articleId);
        if (target != null) {
            lastCategory = categoryOf(target);
            lastArticle = articleId;
            lastPage = 0;
        }
        return new ProgressionBookScreen();
    }

    @Override
    protected void init() {
        // Keeps room for a 28-pixel tab column on each side plus 16 spare; for example, a width of
        // 400 gives min(340, 400 - 72) = 328.
        var tabs = 28;
        frameW = Math.min(MAX_WIDTH, this.width - 2 * tabs - 16);
        frameH = Math.min(MAX_HEIGHT, this.height - 8);
        frameX = (this.width - frameW) / 2;
        frameY = (this.height - frameH) / 2;
        // The inner area is inset 9 on the left, right and bottom, and 18 at the top for the label
        // bar.
        var innerX = frameX + 9;
        var innerY = frameY + 18;
        var innerW = frameW - 18;
        var innerH = frameH - 18 - 9;
        // The list takes 34% of the inner width, held to 80..108; an inner width of 310 gives 105,
        // while the full 322 gives 109, clamped to 108.
        var listW = Mth.clamp(innerW * 34 / 100, 80, 108);
        this.list.place(innerX + PAD, innerY + PAD, listW, innerH - 2 * PAD);
        // The fold sits 5 pixels past the list and the page starts 7 pixels past the fold; pageW
        // runs to the inner right edge less PAD and 1.
        this.foldX = innerX + PAD + listW + 5;
        this.pageX = foldX + 7;
        this.pageY = innerY + PAD + 1;
        this.pageW = innerX + innerW - PAD - 1 - pageX;
        this.pageH = innerH - 2 * PAD - 2;

        // The page arrows sit in the bottom corners of the page area; remember toggles their
        // visibility.
        this.back = this.addRenderableWidget(new ImageButton(
                pageX, pageY + pageH - ARROW_H, ARROW_W, ARROW_H,
                new WidgetSprites(BookArt.PAGE_BACKWARD, BookArt.PAGE_BACKWARD_LIT),
                button -> turnWithSound(-1)));
        this.forward = this.addRenderableWidget(new ImageButton(
                pageX + pageW - ARROW_W, pageY + pageH - ARROW_H, ARROW_W, ARROW_H,
                new WidgetSprites(BookArt.PAGE_FORWARD, BookArt.PAGE_FORWARD_LIT),
                button -> turnWithSound(1)));
        var hintLabel = Component.translatable("quasium.progression.hint_button");
        var hintW = this.font.width(hintLabel) + 10;
        // Right-aligned at the top of the page beside the title; layoutPages subtracts its width
        // from the title room, so the layout must run after it exists.
        this.hint = this.addRenderableWidget(Button.builder(hintLabel, button -> openHint())
                .bounds(pageX + pageW - hintW, pageY + 1, hintW, HINT_H)
                .build());
        this.addRenderableWidget(reward.button());
        reward.place(pageX, pageY + pageH - HINT_H - 1, pageW);
        research.buttons().forEach(this::addRenderableWidget);
        research.place(pageX, pageY + pageH - ARROW_H - 16, pageW);
        categoryTabs.place(frameX, frameY, frameW);
        this.addThemeToggle();
        unlocks.attach();
        // Runs last, because layoutPages and remember read the font, the hint width and the
        // buttons created above.
        this.refresh();
    }

    private void addThemeToggle() {
        var palette = BookArt.palette();
        var toggle = this.addRenderableWidget(new ImageButton(
                frameX + frameW - 9 - THEME_SIZE, frameY + 4, THEME_SIZE, THEME_SIZE,
                new WidgetSprites(palette.toggle(), palette.toggleLit()),
                button -> flipTheme()));
        var dark = QuasiumClientConfig.DARK_BOOK.get();
        toggle.setTooltip(Tooltip.create(Component.translatable(
                dark ? "quasium.progression.theme_light" : "quasium.progression.theme_dark")));
    }

    /// Switches between the light and dark book; rebuilding the widgets picks up the new palette.
    private void flipTheme() {
        QuasiumClientConfig.flipDarkBook();
        // rebuildWidgets runs init again, and addThemeToggle reads the palette afresh there.
        rebuildWidgets();
    }

    @Override
    public void removed() {
        unlocks.detach();
        super.removed();
    }

    List<ProgressionArticle> listed() {
        return listed;
    }

    ProgressionArticle selected() {
        return article;
    }

    boolean isUnlocked(ProgressionArticle candidate) {
        return unlocks.isUnlocked(candidate);
    }

    void select(ProgressionArticle candidate) {
        // Choosing the article already shown keeps its current page instead of resetting to the
        // first.
        if (candidate == article) return;
        this.article = candidate;
        this.page = 0;
        this.layoutPages();
    }

    private void refresh() {
        dirty = false;
        this.listed.clear();
        // Keeps this category's articles, hides secret ones until unlocked, drops research the
        // research helper does not show, then sorts by research tier (0 for plain articles), order
        // and id text as a final tie-break.
        ClientProgressionData.getArticles().values().stream()
                .filter(candidate -> categoryOf(candidate) == category)
                .filter(candidate -> !candidate.isSecret() || unlocks.isUnlocked(candidate))
                .filter(BookResearch::visible)
                .sorted(Comparator
                        .comparingInt((ProgressionArticle candidate) ->
                                candidate.isResearch() ? candidate.getResearch().tier() : 0)
                        .thenComparingInt(ProgressionArticle::getOrder)
                        .thenComparing(candidate -> candidate.getId().toString()))
                .forEach(this.listed::add);
        // The current selection survives if it is still listed; otherwise the remembered article
        // wins, and lastPage is restored only when that article was found.
        if (this.article == null || !this.listed.contains(this.article)) {
            this.article = this.listed.stream()
                    .filter(candidate -> candidate.getId().equals(lastArticle))
                    .findFirst().orElse(this.listed.isEmpty() ? null : this.listed.get(0));
            this.page = this.article != null && this.article.getId().equals(lastArticle) ? lastPage : 0;
        }
        // indexOf gives -1 when the list is empty and the article is null.
        this.list.reveal(this.listed.indexOf(this.article));
        this.layoutPages();
    }

    /// The article's scene, but only once it is unlocked and its walkthrough exists.
    private ResourceLocation scene() {
        // Malformed scene text makes tryParse return null, so no hint is offered.
        if (this.article == null || this.article.getScene() == null || !unlocks.isUnlocked(this.article)) return null;
        var scene = ResourceLocation.tryParse(this.article.getScene());
        return scene != null && Hints.has(scene) ? scene : null;
    }

    private void openHint() {
        var scene = this.scene();
        if (scene != null) Hints.open(scene, this);
    }

    private void layoutPages() {
        // 20 pixels are kept for the icon, plus the hint button width and a 4-pixel gap when that
        // button will show.
        var titleRoom = this.pageW - 20 - (this.scene() != null && this.hint != null
                ? this.hint.getWidth() + 4 : 0);
        // A title is capped at two lines.
        this.titleLines = this.article == null ? List.of()
                : this.font.split(Component.translatable(this.article.getTitle()), titleRoom);
        // Extra wrapped lines beyond the second are dropped, which keeps headerHeight at most 28.
        if (this.titleLines.size() > 2) this.titleLines = this.titleLines.subList(0, 2);
        var pieces = this.article == null ? List.<BookPiece>of()
                : unlocks.isUnlocked(this.article)
                        ? BookContent.unlocked(this.article, this.font, this.pageW)
                        : BookContent.locked(this.article,
                                unlocks.unlockAdvancement(this.article), this.font, this.pageW);
        // Pending research leaves room for its buttons above the footer.
        var body = pageH - FOOTER - (BookResearch.pending(this.article) ? 19 : 0);
        // The first page loses the header height from its budget and later pages get the full
        // body; Gap pieces are identified to the paginator by the predicate.
        this.pages = BookLayout.paginate(pieces, BookPiece::height, piece -> piece instanceof BookPiece.Gap,
                body - headerHeight(), body);
        // Keeps a restored or current page inside the new page count; for example, lastPage 3 with
        // only 2 pages becomes 1.
        this.page = Mth.clamp(this.page, 0, this.pages.size() - 1);
        this.remember();
    }

    /// The space a page reserves for its header: the title block followed by a rule.
    private int headerHeight() {
        // A one-line title gives max(16, 10) + 8 = 24, and a two-line title gives max(16, 20) + 8
        // = 28.
        return Math.max(16, this.titleLines.size() * 10) + 8;
    }

    private void turn(int direction) {
        // Turning past either end is clamped, so the page does not change.
        this.page = Mth.clamp(this.page + direction, 0, this.pages.size() - 1);
        this.remember();
    }

    private void turnWithSound(int direction) {
        var before = this.page;
        this.turn(direction);
        // The sound plays only when the page really changed, so pressing at the first or last page
        // is silent.
        if (this.page != before) this.minecraft.getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
    }

    private void remember() {
        lastCategory = this.category;
        lastArticle = this.article == null ? null : this.article.getId();
        lastPage = this.page;
        // Before init has created the buttons, only the static place is stored.
        if (this.back == null) return;
        this.back.visible = this.page > 0;
        this.forward.visible = this.page < this.pages.size() - 1;
        // The hint shows only on the first page, where the title header is drawn.
        this.hint.visible = this.page == 0 && this.scene() != null;
        // Research and reward controls appear only on the last page.
        this.research.show(this.article, this.page == this.pages.size() - 1, this.font);
        this.reward.show(this.article,
                this.article != null && unlocks.isUnlocked(this.article),
                this.page == this.pages.size() - 1, this.font);
    }

    /// Called once the reward has been answered, so the page shows its new state.
    public void refreshReward() {
        reward.answered();
        this.remember();
    }

    static ProgressionCategory categoryOf(ProgressionArticle candidate) {
        // An article whose category id is not recognised is filed under START.
        return ProgressionCategory.byId(candidate.getCategory()).orElse(ProgressionCategory.START);
    }

    @Override
    public void tick() {
        // Pending research is laid out again once a second.
        if (BookResearch.pending(this.article) && this.minecraft.player != null
                && this.minecraft.player.tickCount % 20 == 0) this.layoutPages();
        // A change in insight only needs the button states updated, not a new layout.
        if (reward.insightChanged()) this.remember();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A fresh hover is made each frame; the background drawing inside super.render passes it
        // to the tabs, list and pieces, and it is drawn last so it sits above everything.
        hover = new BookHover(mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        hover.render(graphics, this.font);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // Refresh runs from the render path, so unlock callbacks and mind changes take effect on
        // the next frame.
        if (dirty || mindVersion != ClientMind.version()) {
            mindVersion = ClientMind.version();
            this.refresh();
        }
        graphics.blitSprite(BookArt.palette().frame(), frameX, frameY, frameW, frameH);
        graphics.drawString(this.font, Component.translatable(this.category.translationKey()),
                frameX + PAD + 2, frameY + PAD, BookArt.palette().label(), false);
        this.categoryTabs.render(graphics, hover, category);
        // The fold spans the inner area top to bottom, with a 2-pixel inset at each end.
        BookArt.fold(graphics, foldX, frameY + 18 + 2, frameY + frameH - 9 - 2);
        this.list.render(graphics, this.font, hover);
        this.renderPage(graphics);
    }

    private void renderPage(GuiGraphics graphics) {
        if (this.article == null) {
            graphics.drawString(this.font, Component.translatable("quasium.progression.empty"),
                    pageX, pageY + 4, BookArt.palette().muted(), false);
            return;
        }
        var y = pageY;
        // The header is drawn only on page 0, matching the smaller first-page budget given to the
        // paginator.
        if (this.page == 0) {
            var open = unlocks.isUnlocked(this.article);
            var icon = this.article.getIcon() == null ? null : ResourceLocation.tryParse(this.article.getIcon());
            if (icon != null) graphics.renderFakeItem(
                    new ItemStack(BuiltInRegistries.ITEM.get(icon)), pageX, y);
            // Locked articles get their icon shaded and their title drawn in the muted colour.
            if (!open) BookArt.shadeIcon(graphics, pageX, y);
            // A single-line title is moved down 4 pixels to sit against the 16-pixel icon.
            var titleY = y + (this.titleLines.size() > 1 ? 0 : 4);
            for (var line : this.titleLines) {
                graphics.drawString(this.font, line, pageX + 20, titleY,
                        open ? BookArt.palette().title() : BookArt.palette().muted(), false);
                titleY += 10;
            }
            y += this.headerHeight();
            // Rule beneath the header.
            graphics.fill(pageX, y - 5, pageX + pageW, y - 4, BookArt.palette().rule());
        }
        for (var piece : this.pages.get(this.page)) {
            piece.draw(graphics, this.font, pageX, y, pageW, hover);
            y += piece.height();
        }
        if (this.pages.size() > 1) {
            // The counter is one-based, for example "2 / 3", and is centred near the bottom of the
            // page.
            var counter = (this.page + 1) + " / " + this.pages.size();
            graphics.drawString(this.font, counter,
                    pageX + (pageW - this.font.width(counter)) / 2, pageY + pageH - 12,
                    BookArt.palette().muted(), false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tabs take the click before the list and the widgets.
        var tab = this.categoryTabs.at(mouseX, mouseY).orElse(null);
        if (tab != null) {
            this.openCategory(tab);
            return true;
        }
        return this.list.mouseClicked(mouseX, mouseY) || super.mouseClicked(mouseX, mouseY, button);
    }

    private void openCategory(ProgressionCategory target) {
        // Reopening the current tab does nothing; clearing lastArticle makes refresh choose the
        // first article instead of restoring an old one.
        if (target == this.category) return;
        this.category = target;
        this.article = null;
        lastArticle = null;
        this.refresh();
        this.minecraft.getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The list gets the drag first, so it can move its scroll position.
        return this.list.mouseDragged(mouseY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release always reaches the list, so its drag ends even when the mouse is let go
        // elsewhere.
        this.list.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.list.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        // Scrolling over the page area turns pages: scrolling down, a negative scrollY, goes
        // forward.
        if (scrollY != 0 && mouseX >= pageX && mouseX < pageX + pageW
                && mouseY >= pageY && mouseY < pageY + pageH) {
            this.turnWithSound(scrollY < 0 ? 1 : -1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Up and down move through the list and left or right turn pages; other keys fall through
        // to the default handling.
        switch (keyCode) {
            case GLFW.GLFW_KEY_DOWN -> this.list.step(1);
            case GLFW.GLFW_KEY_UP -> this.list.step(-1);
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_PAGE_UP -> this.turnWithSound(-1);
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_PAGE_DOWN -> this.turnWithSound(1);
            default -> {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
        }
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the book is open.
        return false;
    }
}
