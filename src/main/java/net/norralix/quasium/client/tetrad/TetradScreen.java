package net.norralix.quasium.client.tetrad;

import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.PageLabels;
import net.norralix.quasium.magic.page.PagePackets;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.magic.page.TetradPackets;

import org.jetbrains.annotations.Nullable;

/**
 * Editor for the pages of a held Spell Tetrad: the page list on the left, the selected
 * page's pyramid, sheet and controls on the right. Edits are kept in a draft and sent
 * to the server once they are valid and the caster has paused.
 */
public class TetradScreen extends Screen {

  public static final int WIDTH = 300;
  public static final int HEIGHT = 216;

  private static final int LIST_X = 7;
  private static final int LIST_Y = 17;
  private static final int LIST_W = 90;
  private static final int LIST_H = 160;
  private static final int RIGHT_X = 104;
  /**
   * 300 - 104 - 8 = 188.
   */
  private static final int RIGHT_W = WIDTH - RIGHT_X - 8;
  private static final int PYRAMID_Y = 24;
  private static final int SHEET_Y = 94;
  private static final int LOWER_Y = 92;
  private static final int BUTTON_H = 14;

  /** Idle ticks after an edit before the draft is sent. */
  private static final int SAVE_DELAY = 12;

  /** Ticks after the last send before a changed draft is shown as unsaved. */
  private static final int UNSAVED_AFTER = 30;

  /** How long the clear button stays armed for its confirming second click. */
  private static final int CLEAR_ARM_TICKS = 60;

  private final InteractionHand hand;
  private final TetradDraft draft = new TetradDraft();
  private final PartPicker picker = new PartPicker();
  private final PyramidPane pyramid = new PyramidPane();
  private final PageSheet sheet = new PageSheet();
  private final PageList list = new PageList();
  private boolean opened;
  private int selected;

  private int left, top;
  private int ticks;
  private boolean pending;
  private int idleTicks;
  /**
   * Starting at UNSAVED_AFTER means a draft that was never sent gets no grace period before the
   * unsaved mark.
   */
  private int sinceSent = UNSAVED_AFTER;
  private int clearArmedUntil;

  private EditBox nameBox;
  private Button clearButton;
  private Button overflowButton;
  private Button tearButton;
  @Nullable private Button copyButton;

  public TetradScreen(InteractionHand hand, Component title) {
    super(title);
    this.hand = hand;
  }

  /** The panel's top-left corner. */
  public int left() {
    return this.left;
  }

  public int top() {
    return this.top;
  }

  @Override
  protected void init() {
    // This centres the panel. The corner goes negative when the window is smaller than 300 by 216.
    this.left = (this.width - WIDTH) / 2;
    this.top = (this.height - HEIGHT) / 2;

    TetradContents contents = this.contents();
    // init runs again whenever the window is resized, so only the first run may take the selection
    // and draft from the item. A later reset would throw away unsent edits.
    if (!this.opened) {
      this.opened = true;
      this.selected = contents.active();
      this.draft.reset(contents.page(this.selected));
    }
    // Widget positions change on init, so an open picker is closed rather than left at old
    // coordinates.
    this.picker.close();

    this.list.place(this.left + LIST_X, this.top + LIST_Y, LIST_W, LIST_H, contents.size());

    int rx = this.left + RIGHT_X;
    this.nameBox = this.addRenderableWidget(
        new EditBox(this.font, rx, this.top + 5, 132, BUTTON_H, Component.translatable("quasium.tetrad.name")));
    this.nameBox.setMaxLength(32);
    this.showName();

    // The clear button sits to the right of the name box.
    this.clearButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> this.clear())
        .bounds(rx + 136, this.top + 5, 52, BUTTON_H)
        .build());

    this.overflowButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> {
      this.draft.cycleOverflow();
      this.edited(true);
    }).bounds(rx, this.top + SHEET_Y + 12, 130, BUTTON_H)
        .tooltip(Tooltip.create(overflowHint()))
        .build());

    // Beneath the page list: tears out the selected page, or pastes a torn page into an empty one.
    this.tearButton = this.addRenderableWidget(Button.builder(Component.empty(), button -> this.tearOrPaste())
        .bounds(this.left + LIST_X, this.top + LIST_Y + LIST_H + 3, LIST_W, BUTTON_H)
        .build());

    // Only tetrads with more than eight pages get the copy-over button.
    this.copyButton = null;
    // The button is only built for tetrads with more than 8 pages. Otherwise it stays null, which
    // refreshWidgets checks for.
    if (contents.size() > 8) {
      Button.Builder copyTo = Button.builder(Component.translatable("quasium.tetrad.copy"), button -> TetradPackets.sendCopyOver(this.hand))
          .bounds(this.left + LIST_X, this.top + LIST_Y + LIST_H + 5 + BUTTON_H, LIST_W, BUTTON_H)
          .tooltip(Tooltip.create(Component.translatable("quasium.tetrad.copy.hint")));
      this.copyButton = this.addRenderableWidget(copyTo.build());
    }

    this.pyramid.place(rx, this.top + PYRAMID_Y);
    this.sheet.place(rx, this.top + SHEET_Y, RIGHT_W, 116, this.pyramid.right() + 8, this.top + PYRAMID_Y);

    this.refreshWidgets();
  }

  @Override
  public void tick() {
    this.ticks++;
    // The game keeps running behind this screen, so the held item can change. Every tick checks
    // it, because contents() reads the hand directly.
    if (!(this.player().getItemInHand(this.hand).getItem() instanceof SpellTetradItem)) {
      this.onClose();
      return;
    }

    // Keep the draft in step with the stored page.
    this.draft.follow(this.contents().page(this.selected));

    // The box is only rewritten while unfocused, so text being typed is not overwritten by the
    // draft.
    if (!this.nameBox.isFocused() && !this.nameBox.getValue().equals(this.draft.page().name())) {
      this.showName();
    }

    this.idleTicks++;
    this.sinceSent++;
    if (this.pending && this.idleTicks >= SAVE_DELAY) {
      this.save();
    }

    this.refreshWidgets();
  }

  @Override
  public void removed() {
    this.save();
    super.removed();
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    super.renderBackground(graphics, mouseX, mouseY, partialTick);
    graphics.blitSprite(TetradArt.PANEL, this.left, this.top, WIDTH, HEIGHT);
    graphics.drawString(this.font, Component.translatable("quasium.tetrad.pages"), this.left + 8, this.top + 6,
        4210752, false);

    this.list.render(graphics, this.font, this.contents(), this.selected, this.draft.page(), mouseX, mouseY);
    this.pyramid.render(graphics, this.font, this.player(), this.draft, this.picker, mouseX, mouseY);

    Optional<Component> problem = this.draft.problem(this.player());
    // The unsaved mark needs a valid, dirty draft with no save queued and at least UNSAVED_AFTER
    // ticks since the last send. A draft still differing 30 ticks after sending is flagged.
    this.sheet.render(graphics, this.font, this.player(), this.draft, problem,
        problem.isEmpty() && this.draft.dirty() && !this.pending && this.sinceSent >= UNSAVED_AFTER);
    this.picker.render(graphics, this.font, this.player(), this.draft, mouseX, mouseY);
  }

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    super.render(graphics, mouseX, mouseY, partialTick);

    List<FormattedCharSequence> tip = this.picker.isOpen()
        ? this.picker.tooltip(this.font, this.player(), this.draft, mouseX, mouseY) : null;
    // Tooltip priority is picker, then sheet unless the picker lies over the mouse, then pyramid,
    // then page list.
    if (tip == null && !this.picker.covers(mouseX, mouseY)) {
      tip = this.sheet.tooltip(this.font, this.draft, mouseX, mouseY);
    }
    if (tip == null) {
      tip = this.pyramid.tooltip(this.font, this.player(), this.draft, mouseX, mouseY);
    }
    if (tip == null) {
      tip = this.list.tooltip(this.font, this.contents(), this.selected, mouseX, mouseY);
    }
    if (tip != null) {
      graphics.renderTooltip(this.font, tip, mouseX, mouseY);
    }
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // While the picker is open it takes clicks on its cells and its area. A click anywhere else
    // closes it and is then handled as a normal click.
    if (this.picker.isOpen()) {
      PartPicker.Cell cell = this.picker.at(mouseX, mouseY);
      if (cell != null) {
        this.choose(cell);
        return true;
      }
      if (this.picker.covers(mouseX, mouseY)) {
        return true;
      }
      this.picker.close();
    }

    // Widgets take the click first.
    if (super.mouseClicked(mouseX, mouseY, button)) {
      return true;
    }

    PyramidPane.Slot slot = this.pyramid.at(mouseX, mouseY);
    if (slot != null) {
      this.slotClicked(slot, button);
      return true;
    }

    int row = this.list.rowAt(mouseX, mouseY);
    if (row >= 0) {
      this.selectPage(row);
      return true;
    }
    return false;
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    // Escape closes only an open picker, leaving the screen open.
    if (keyCode == InputConstants.KEY_ESCAPE && this.picker.isOpen()) {
      this.picker.close();
      return true;
    }
    return super.keyPressed(keyCode, scanCode, modifiers);
  }

  /** Acts as a left click on the given pyramid slot. */
  public void pick(PartPicker.Kind kind, int slot) {
    PyramidPane.Slot target = this.pyramid.slot(kind, slot);
    if (target != null) {
      // Button 0 is the left click.
      this.slotClicked(target, 0);
    }
  }

  /** Open another page of the Tetrad for editing, saving the current draft first. */
  public void selectPage(int row) {
    // The save uses the old selected index, so it must come before the index changes. If the draft
    // is invalid it is dropped by the reset below.
    this.save();
    this.selected = row;
    this.draft.reset(this.contents().page(row));
    this.picker.close();
    this.clearArmedUntil = 0;
    this.showName();
    // A select packet is sent only for a written page that is not already the active one.
    if (!this.draft.page().isEmpty() && row != this.contents().active()) {
      PagePackets.sendSelect(row);
    }
    this.click();
  }

  private void slotClicked(PyramidPane.Slot slot, int button) {
    String part = PyramidPane.partIn(this.draft.page(), slot);
    // Refused layers ignore both right and left clicks.
    if (PyramidPane.layerRefusal(this.player(), this.draft, slot.kind()) != null) {
      return; // this layer can't be edited
    }
    if (button == 1) {
      // Right click removes a placed part; the form cannot be removed.
      if (part != null && slot.kind() != PartPicker.Kind.FORM) {
        if (slot.kind() == PartPicker.Kind.HEART) {
          this.draft.heart(slot.index(), null);
        }
        if (slot.kind() == PartPicker.Kind.TOP) {
          this.draft.top(slot.index(), null);
        }
        this.edited(true);
        this.click();
      }
      return;
    }
    boolean removable = part != null && slot.kind() != PartPicker.Kind.FORM;
    this.picker.open(slot.kind(), PyramidPane.freeIndex(this.draft.page(), slot), removable,
        this.left + RIGHT_X, this.top + SHEET_Y - 2, RIGHT_W, 118);
    this.click();
  }

  private void choose(PartPicker.Cell cell) {
    PartPicker.Kind kind = this.picker.kind();
    if (kind == null) {
      return;
    }
    // A cell without an id skips the refusal check and is passed on as null.
    if (cell.id() != null && this.picker.refusal(this.player(), this.draft, cell.id()) != null) {
      return; // refused parts are ignored
    }
    switch (kind) {
      case FORM -> this.draft.form(cell.id());
      case HEART -> this.draft.heart(this.picker.slot(), cell.id());
      case TOP -> this.draft.top(this.picker.slot(), cell.id());
      default -> {
      }
    }
    this.picker.close();
    this.edited(true);
    this.click();
  }

  private void clear() {
    // The first click arms the button; a second one while it is armed clears the page.
    if (this.ticks >= this.clearArmedUntil) {
      this.clearArmedUntil = this.ticks + CLEAR_ARM_TICKS;
      return;
    }
    this.clearArmedUntil = 0;
    this.draft.clear();
    this.picker.close();
    this.showName();
    this.edited(true);
  }

  /**
   * Tears out the selected page if it is written; otherwise pastes the first torn page
   * found in the inventory into it.
   */
  private void tearOrPaste() {
    // The choice between tear and paste depends on the stored page, not the draft.
    if (!this.contents().page(this.selected).isEmpty()) {
      TetradPackets.sendTear(this.hand, this.selected);
      // The draft is reset to the stored page and pending is cleared, so unsent edits to the torn
      // page are dropped instead of being sent after the tear.
      this.draft.reset(this.contents().page(this.selected));
      this.pending = false;
      return;
    }
    int slot = tornPageSlot(this.player());
    if (slot >= 0) {
      TetradPackets.sendPaste(this.hand, this.selected, slot);
    }
  }

  private void rename(String name) {
    this.draft.name(name);
    this.edited(false);
  }

  /**
   * Mark the draft changed. Typing waits for the idle delay before saving; other edits
   * are saved on the next tick.
   */
  private void edited(boolean now) {
    this.pending = true;
    // With now set, the next tick raises idleTicks to 13, which passes SAVE_DELAY, so the save
    // happens one tick later. Typing resets the count to 0, so the send comes 12 idle ticks after
    // the last keystroke.
    this.idleTicks = now ? SAVE_DELAY : 0;
  }

  /** Sends the draft if it has changed and is valid. */
  private void save() {
    // An invalid draft stays in the screen and is not sent.
    if (this.draft.dirty() && this.draft.problem(this.player()).isPresent()) {
      return;
    }
    // Pending is cleared before the dirty check so that a draft with nothing to send stops the
    // retries.
    this.pending = false;
    if (!this.draft.dirty()) {
      return;
    }
    PagePackets.sendEdit(this.hand, this.selected, this.draft.page());
    this.sinceSent = 0;
  }

  /**
   * Shows the page's name with the automatic name as hint. The responder is muted while
   * the value is set so that this does not count as an edit.
   */
  private void showName() {
    // A no-op responder stops setValue from reaching rename and counting as an edit. The real
    // responder is restored afterwards.
    this.nameBox.setResponder(value -> {});
    this.nameBox.setValue(this.draft.page().name());
    this.nameBox.setHint(autoName(this.draft.page()));
    this.nameBox.setResponder(this::rename);
  }

  private void refreshWidgets() {
    boolean armed = this.ticks < this.clearArmedUntil;
    this.clearButton.setMessage(Component.translatable(armed ? "quasium.tetrad.clear.sure" : "quasium.tetrad.clear"));
    // Clearing is only offered when the draft differs from SpellPage.EMPTY.
    this.clearButton.active = !this.draft.page().equals(SpellPage.EMPTY);

    // Overflow can only be cycled when there is more than one option.
    String overflow = this.draft.page().overflow();
    this.overflowButton.setMessage(Component.translatable("quasium.tetrad.overflow",
        overflow.isEmpty() ? Component.translatable("quasium.tetrad.overflow.power") : PageLabels.top(overflow)));
    this.overflowButton.visible = !this.picker.isOpen();
    this.overflowButton.active = this.draft.overflowOptions().size() > 1;

    boolean written = !this.contents().page(this.selected).isEmpty();
    this.tearButton.setMessage(Component.translatable(written ? "quasium.tetrad.tear" : "quasium.tetrad.paste"));
    this.tearButton.setTooltip(Tooltip.create(Component.translatable(written ? "quasium.tetrad.tear.hint" : "quasium.tetrad.paste.hint")));
    // With no written page here and no torn page in the inventory, the button is disabled.
    this.tearButton.active = written || tornPageSlot(this.player()) >= 0;

    // Copying needs a free page here and a small tetrad holding at least one written page.
    if (this.copyButton != null) {
      ItemStack small = TetradPackets.smallTetrad(this.player());
      this.copyButton.active = TetradPackets.firstFree(this.contents()) >= 0
          && !small.isEmpty()
          && SpellTetradItem.contents(small).pages().stream().anyMatch(page -> !page.isEmpty());
    }
  }

  /** Tooltip for the overflow button, with the step size, percentage and step limit from the config. */
  private static Component overflowHint() {
    return Component.translatable("quasium.tetrad.overflow.hint",
        PageConfig.OVERFLOW_STEP_ML.getAsInt(), PageConfig.OVERFLOW_STEP_PCT.getAsInt(), PageConfig.OVERFLOW_MAX_STEPS.getAsInt());
  }

  /** Hint for the name box: the page's generated label, or the name prompt for an empty page. */
  private static Component autoName(SpellPage page) {
    if (page.isEmpty()) {
      return Component.translatable("quasium.tetrad.name");
    }
    // Passing an empty name makes the hint the generated label rather than the page's own name.
    return PageLabels.of(PageCasting.label(page.named("")));
  }

  /** The first inventory slot holding a torn page with a spell on it, or -1 if there is none. */
  static int tornPageSlot(Player player) {
    // Slots are scanned in order, so the lowest matching slot is returned.
    for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
      ItemStack stack = player.getInventory().getItem(slot);
      if (stack.is(PageRegistry.TORN_PAGE.get())
          && !stack.getOrDefault(PageRegistry.PAGE.get(), SpellPage.EMPTY).isEmpty()) {
        return slot;
      }
    }
    return -1;
  }

  private TetradContents contents() {
    return SpellTetradItem.contents(this.player().getItemInHand(this.hand));
  }

  private Player player() {
    return this.minecraft.player;
  }

  private void click() {
    this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.4F, 0.5F));
  }
}
