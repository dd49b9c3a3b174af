/*
 * Draws a four-tab golem screen over GolemMenu and routes input to whichever tab is open. The care
 * and work tabs draw golem.png and use the menu's slots. The marks and journal tabs draw a list
 * panel and pass their rendering, clicks, drags and scrolls to a GolemListPane. Each tick the
 * screen refreshes the pet button from the synced cooldown and rebuilds the marks and journal
 * panes when the menu holds a different profile object. Switching tabs calls menu.showTab, so the
 * feeder slot is active only on care, the tool slot only on work, and the player slots on either
 * of those two.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.golem.GolemProfile;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.MarkType;
import net.norralix.quasium.golem.WorkerGolem;

import org.jetbrains.annotations.Nullable;

/** Screen the interface for the golems (care, marks, journal and work). **/
public class GolemScreen extends AbstractContainerScreen<GolemMenu> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/golem.png");
    private static final ResourceLocation LIST_PANEL =
            ResourceLocation.fromNamespaceAndPath("quasium", "golem/list_panel");
    // Bar based on golem state.
    private static final BossEvent.BossBarColor[] BAR_COLORS = {
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarColor.RED, BossEvent.BossBarColor.PURPLE};
    private static final Component PET = Component.translatable("quasium.golem.pet");
    private static final Component FEEDER_HINT = Component.translatable("quasium.golem.feeder_hint");
    private static final Component[] TAB_NAMES = {
            Component.translatable("quasium.golem.tab.care"),
            Component.translatable("quasium.golem.tab.marks"),
            Component.translatable("quasium.golem.tab.journal"),
            Component.translatable("quasium.golem.tab.work")};
    /**
     * Tab indices follow the order of TAB_NAMES, which is also the left-to-right order on screen;
     * each sprite is numbered index + 1.
     */
    private static final int CARE = 0;
    private static final int MARKS = 1;
    private static final int JOURNAL = 2;
    private static final int WORK = 3;
    // tabs on screen.
    private static final int TAB_W = 26;
    private static final int TAB_H = 32;
    /**
     * A step of 27 with a width of 26 leaves a one-pixel gap, and tabAt counts the gap as no tab:
     * at 26 px right of leftPos the index is 0, but the offset of 26 is not below 26, so it
     * returns -1.
     */
    private static final int TAB_STEP = 27;
    /**
     * Tabs are drawn this far above topPos, which is why init keeps topPos at 28 or more.
     */
    private static final int TAB_RISE = 28;
    private static final int LABEL = 0x404040;
    // Box the golem model is drawn in.
    private static final int BOX_X = 8;
    private static final int BOX_Y = 18;
    private static final int BOX_W = 50;
    private static final int BOX_H = 70;
    // status rows beside the golem.
    private static final int TEXT_X = 64;
    private static final int TEXT_RIGHT = 176 - 8;
    // Mood meter along the panel's top.
    private static final int BAR_Y = 29;
    /**
     * Spans from TEXT_X at 64 to the text's right edge at 168.
     */
    private static final int BAR_W = 176 - 72;
    // u of the feeder hint icon in golem.png.
    private static final int HINT_U = 176;

    private final GolemMarksPane marks;
    private final GolemJournalPane journal = new GolemJournalPane();
    private final GolemWorkPane work;
    /** profile this screen last built from, compared by identity. */
    private GolemProfile shownProfile;
    private Button pet;
    private int tab;

    /** Remember which tab was open. */
    private static int lastTab;

    public GolemScreen(GolemMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        // The inventory label then sits at y 92 (186 - 94).
        imageHeight = 186;
        tab = lastTab;
        inventoryLabelY = imageHeight - 94;
        marks = new GolemMarksPane(menu);
        work = new GolemWorkPane(menu);
    }

    @Override
    protected void init() {
        super.init();
        // Leaves room above the panel for the raised tabs so they are not cut off at the top of
        // the window.
        topPos = Math.max(topPos, 28);
        // Pet button below the status rows, to the right of the golem's box.
        int x = TEXT_X + 22;
        // The click reaches the server's GolemMenu.clickMenuButton as PET_BUTTON. The button
        // shares the feeder's row (FEEDER_Y - 1), is 18 high and runs from x 86 to 168, clear of
        // the 16-wide feeder slot at 64.
        pet = addRenderableWidget(Button.builder(PET, button ->
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, GolemMenu.PET_BUTTON))
                .bounds(leftPos + x, topPos + GolemMenu.FEEDER_Y - 1, TEXT_RIGHT - x, 18)
                .build());
        marks.createButtons().forEach(widget -> addRenderableWidget(widget));
        // The panes get the current panel origin on every init, so their rows and buttons follow
        // leftPos and topPos.
        marks.place(leftPos, topPos);
        journal.place(leftPos, topPos);
        work.buttons().forEach(widget -> addRenderableWidget(widget));
        work.place(leftPos, topPos);
        // force the panes to rebuild from the current profile on the next tick.
        shownProfile = null;
        // Must come after the pet button is built, because select sets its visibility; it also
        // reapplies the slot visibility on the menu.
        select(tab);
        refreshPet();
    }

    /**
     * Sets both the current and the remembered tab. The journal pane has no show call, because
     * pane() in renderBg and the mouse handlers is what gates its drawing and input.
     */
    private void select(int chosen) {
        tab = chosen;
        lastTab = chosen;
        menu.showTab(tab == CARE, tab == WORK);
        pet.visible = tab == CARE;
        marks.show(tab == MARKS);
        work.show(tab == WORK);
    }

    @Override
    protected void containerTick() {
        refreshPet();
        work.tick();
        // rebuild the panes when a new profile arrives.
        if (menu.profile() != shownProfile) {
            shownProfile = menu.profile();
            marks.rebuild(shownProfile);
            journal.rebuild(shownProfile.journal(), font);
        }
    }

    @Nullable
    private GolemListPane pane() {
        // Only marks and journal are list panes; care and work return null and fall through to the
        // slot views.
        return tab == MARKS ? marks : tab == JOURNAL ? journal : null;
    }

    private void refreshPet() {
        int wait = menu.petCooldown();
        // A cooldown of zero enables the button; otherwise the remaining wait is shown in its
        // label.
        pet.active = wait == 0;
        pet.setMessage(wait == 0 ? PET
                : Component.translatable("quasium.golem.pet_in", wait));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        // Tooltips for tabs, marks and screens.
        int hoveredTab = tabAt(mouseX, mouseY);
        Component markName = tab == MARKS ? marks.hovered(mouseX, mouseY) : null;
        // the tab tip wins over the mark's.
        if (hoveredTab >= 0) {
            graphics.renderTooltip(font, TAB_NAMES[hoveredTab], mouseX, mouseY);
        } else if (markName != null) {
            graphics.renderTooltip(font, markName, mouseX, mouseY);
        } else if (tab == CARE && !menu.status().isEmpty()
                && isHovering(BOX_X, BOX_Y, BOX_W, BOX_H, mouseX, mouseY)) {
            graphics.renderComponentTooltip(font, menu.status(), mouseX, mouseY);
            // Tooltip on the feeder slot until it holds food, and the cursor isn't carrying anything.
        } else if (tab == CARE && hoveredSlot == menu.getSlot(0) && !hoveredSlot.hasItem()
                && menu.getCarried().isEmpty()) {
            graphics.renderTooltip(font, font.split(FEEDER_HINT, 160), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Unselected tabs are drawn before the panel so it covers their lower edge, and the
        // selected tab is drawn after it so it joins the panel.
        for (int index = 0; index < TAB_NAMES.length; index++) {
            if (index != tab) {
                renderTab(graphics, index);
            }
        }
        if (tab == CARE || tab == WORK) {
            graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        } else {
            // marks and journal use the list panel sprite.
            graphics.blitSprite(LIST_PANEL, leftPos, topPos, imageWidth, imageHeight);
        }
        renderTab(graphics, tab);
        // List panes return early, so the feeder hint, meter and golem model are drawn only on
        // care and work.
        if (pane() != null) {
            pane().render(graphics, font);
            return;
        }
        // Puts the texture of the feeder to the table.
        if (tab == CARE && !menu.getSlot(0).hasItem()) {
            graphics.blit(TEXTURE, leftPos + GolemMenu.FEEDER_X, topPos + GolemMenu.FEEDER_Y,
                    HINT_U, 0, 16, 16);
        }
        if (tab == CARE) {
            // meter() undoes the tenfold scale the menu syncs, so a synced 735 gives 73.5, filling
            // 0.735 of the bar.
            GuiBars.bar(graphics, BAR_COLORS[menu.state() - 1], leftPos + TEXT_X, topPos + BAR_Y,
                    BAR_W, menu.meter() / 100f);
        }
        WorkerGolem golem = menu.golem();
        if (golem != null) {
            // 70% of the largest scale that fits the box: a golem 1.4 wide and 2.7 tall gives
            // min(35.7, 25.9) * 0.7 ≈ 18.1, rounded to 18.
            int scale = Math.round(0.7f * Math.min(BOX_W / golem.getBbWidth(),
                    BOX_H / golem.getBbHeight()));
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics,
                    leftPos + BOX_X, topPos + BOX_Y, leftPos + BOX_X + BOX_W, topPos + BOX_Y + BOX_H,
                    scale, 0.0625f, mouseX, mouseY, golem);
        }
    }

    // Draws one tab with the creative inventory tab sprites.
    private void renderTab(GuiGraphics graphics, int index) {
        boolean selected = index == tab;
        // Reuses the vanilla creative-inventory tab sprites, numbered 1 to 4 from index + 1.
        String sprite = "container/creative_inventory/tab_top_"
                + (selected ? "selected_" : "unselected_") + (index + 1);
        int x = leftPos + index * TAB_STEP;
        int y = topPos - TAB_RISE;
        graphics.blitSprite(ResourceLocation.withDefaultNamespace(sprite), x, y, TAB_W, TAB_H);
        // Centres the 16-px icon in the 26-px tab, which is 5 px from its left edge.
        graphics.renderItem(tabIcon(index), x + (TAB_W - 16) / 2, y + 9);
    }

    private static ItemStack tabIcon(int index) {
        return switch (index) {
            case MARKS -> new ItemStack(MarkBlocks.item(MarkType.HARVEST));
            case WORK -> new ItemStack(Items.IRON_AXE);
            case CARE -> new ItemStack(Items.GOLDEN_APPLE);
            default -> new ItemStack(Items.WRITABLE_BOOK);
        };
    }

    // index of the tab sticking up under the cursor, or -1.
    private int tabAt(double mouseX, double mouseY) {
        // The hit band runs from topPos - 28 up to, but not including, topPos.
        if (mouseY < topPos - TAB_RISE || mouseY >= topPos) {
            return -1;
        }
        // floor instead of an int cast, so a cursor left of the panel gives a negative index: an
        // offset of -3 gives -1 and is rejected, where truncation would give tab 0.
        int index = (int) Math.floor((mouseX - leftPos) / TAB_STEP);
        return index >= 0 && index < TAB_NAMES.length
                && (mouseX - leftPos) - index * TAB_STEP < TAB_W ? index : -1;
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // The work tab draws the vanilla title and inventory labels, then the pane's own labels.
        if (tab == WORK) {
            // player inventory title.
            super.renderLabels(graphics, mouseX, mouseY);
            work.renderLabels(graphics, font);
            return;
        }
        // Marks and journal show only the title, since the player slots are inactive on those
        // tabs.
        if (tab != CARE) {
            graphics.drawString(font, title, titleLabelX, titleLabelY, LABEL, false);
            return;
        }
        super.renderLabels(graphics, mouseX, mouseY);
        // mood name and meter percent
        graphics.drawString(font, WorkerGolem.moodName(menu.state()), TEXT_X, 18, LABEL, false);
        String percent = Math.round(menu.meter()) + "%";
        graphics.drawString(font, percent,
                TEXT_RIGHT - font.width(percent), 18, LABEL, false);
        // productivity, misses and streak rows.
        graphics.drawString(font,
                Component.translatable("quasium.golem.works", menu.productivity()),
                TEXT_X, 38, LABEL, false);
        // The second argument, 4, is passed to the translation after the count, for both misses
        // and streak.
        graphics.drawString(font,
                Component.translatable("quasium.golem.misses", menu.misses(), 4),
                TEXT_X, 49, LABEL, false);
        graphics.drawString(font,
                Component.translatable("quasium.golem.streak", menu.streak(), 4),
                TEXT_X, 60, LABEL, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int clicked = tabAt(mouseX, mouseY);
        if (clicked >= 0) {
            // Clicking the tab that is already open still consumes the click, but plays no sound.
            if (clicked != tab) {
                select(clicked);
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            }
            return true;
        }
        // the open pane takes the click first, so its rows beat the player slots
        if (pane() != null && pane().mouseClicked(mouseX, mouseY)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The open pane gets the drag first, and only the vertical position is passed to it.
        return pane() != null && pane().mouseDragged(mouseY)
                || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Both panes are told about the release whatever tab is open, and then the normal handling
        // runs.
        marks.mouseReleased();
        journal.mouseReleased();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling goes to the open list pane first and falls back to the default handling when
        // it is not consumed.
        return pane() != null && pane().mouseScrolled(mouseX, mouseY, scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
