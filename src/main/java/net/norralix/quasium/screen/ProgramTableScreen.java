/*
 * Client screen for designing a golem program. Mouse presses on a block start a BlockDrag, mouse
 * drags move it, and releasing it calls drop, which turns it into a ProgramEdit. Every edit goes
 * through send, which always sends a packet to the server and may also store a predicted Program.
 * Drawing, drop targets and number or check edits all read shown(), which returns the prediction
 * while it stands and the server's program otherwise. The running mask and running tips only apply
 * to the server's program, so they are turned off while a prediction stands.
 */
package net.norralix.quasium.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramEdit;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;
import net.norralix.quasium.golem.program.ProgramUnlocks;
import net.norralix.quasium.screen.program.BlockDrag;
import net.norralix.quasium.screen.program.BlockPainter;
import net.norralix.quasium.screen.program.PalettePane;
import net.norralix.quasium.screen.program.Part;
import net.norralix.quasium.screen.program.Placed;
import net.norralix.quasium.screen.program.ProgramPane;
import net.norralix.quasium.screen.program.ProgramTips;
import net.norralix.quasium.screen.program.Spot;

import org.jetbrains.annotations.Nullable;

/**
 * The program designer: block palette, program grid, card slot and buttons.
 *
 * <p>Edits are sent to the server and may be shown at once as a prediction in {@link #predicted}.
 * The prediction is dropped as soon as the server's program changes, or after
 * {@link #PREDICTION_TICKS} ticks without an answer.
 */
public class ProgramTableScreen extends AbstractContainerScreen<ProgramTableMenu> {
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/program_table.png");
    /**
     * The sheet is larger than the 420 by 236 panel, so renderBg passes the sheet size to blit so
     * that texture coordinates map one to one.
     */
    private static final int SHEET_WIDTH = 512;
    private static final int SHEET_HEIGHT = 256;

    private static final int LABEL = 0x404040;
    /**
     * The status text is right-aligned so that it ends here, in the panel's own coordinates: a
     * status 60 px wide starts at x 352.
     */
    private static final int STATUS_RIGHT = 412;

    /**
     * Offsets from the panel's corner. Save spans x 196 to 260 and Load spans x 264 to 328, which
     * leaves a 4 px gap between them.
     */
    private static final int BUTTON_Y = 211;
    private static final int BUTTON_H = 18;
    private static final int SAVE_X = 196;
    private static final int LOAD_X = 264;
    private static final int BUTTON_W = 64;

    /**
     * One wheel notch (scrollY of 1.0) scrolls a pane by 14 px.
     */
    private static final int SCROLL_STEP = 14;
    /**
     * Passed to scrollNearEdge on every tick while a drag is held.
     */
    private static final int EDGE_ZONE = 12;
    private static final int EDGE_SPEED = 6;
    /** Ticks a prediction may stand without the server's answer before it is dropped. */
    private static final int PREDICTION_TICKS = 20;

    /**
     * Tooltip lines are split to this width in pixels.
     */
    private static final int TIP_WIDTH = 190;

    /**
     * These are created in the first init and reused by later init calls, so their state carries
     * over. They are null until that first init.
     */
    private @Nullable PalettePane palette;
    private @Nullable ProgramPane program;
    private @Nullable BlockPainter painter;
    private ItemStack blankCard = ItemStack.EMPTY;

    /**
     * Replaced on every init. containerTick turns their active flag on and off.
     */
    private Button save;
    private Button load;

    /**
     * Non-null from a press on a block until the mouse is released. While it is set, all further
     * clicks are swallowed.
     */
    private @Nullable BlockDrag drag;
    /** What we believe the server will say, moments before it says it. */
    private @Nullable Program predicted;
    /** The server program {@link #predicted} was computed from: a change means it was retired. */
    private @Nullable Program predictedFrom;

    /**
     * Ticks since the last prediction was stored. send resets it and containerTick counts it up.
     */
    private int predictedAge;

    public ProgramTableScreen(ProgramTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 420;
        this.imageHeight = 236;
        // 236 minus 94 puts the inventory label at y 142.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // A null palette means this is the first init. On later calls the existing panes are only
        // moved.
        if (palette == null) {
            palette = new PalettePane(this.font);
            program = new ProgramPane(this.font);
            painter = new BlockPainter(this.font, menu);
            blankCard = new ItemStack(ProgramBlocks.PROGRAM_CARD.get());
        }
        // Moves the panes to the current leftPos and topPos, which can differ on each init.
        palette.place(this.leftPos, this.topPos);
        program.place(this.leftPos, this.topPos);

        // Card saves and loads carry no prediction, so the grid waits for the server's answer.
        save = addRenderableWidget(Button.builder(Component.translatable("quasium.program.ui.save"),
                button -> send(ProgramEdit.saveCard(), Optional.empty()))
            .bounds(this.leftPos + SAVE_X, this.topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
            .tooltip(Tooltip.create(Component.translatable("quasium.program.ui.save_desc")))
            .build());
        load = addRenderableWidget(Button.builder(Component.translatable("quasium.program.ui.load"),
                button -> send(ProgramEdit.loadCard(), Optional.empty()))
            .bounds(this.leftPos + LOAD_X, this.topPos + BUTTON_Y, BUTTON_W, BUTTON_H)
            .tooltip(Tooltip.create(Component.translatable("quasium.program.ui.load_desc")))
            .build());
        // Sets the buttons' active state straight away, so it is right before the first tick.
        containerTick();
    }

    /**
     * Returns null before the first init.
     */
    public ProgramPane programPane() {
        return program;
    }

    public PalettePane palettePane() {
        return palette;
    }

    /** What the server last said. */
    private Program serverProgram() {
        return menu.program(this.minecraft.level);
    }

    /** What the screen currently draws: the prediction if it stands, the server otherwise. */
    private Program shown() {
        // The test compares references, so any new Program object from the menu retires the
        // prediction, even one with equal content. Clearing the field here means later reads agree
        // with the value returned.
        Program server = serverProgram();
        if (predicted != null && server != predictedFrom) {
            predicted = null;
        }
        return predicted != null ? predicted : server;
    }

    private void send(ProgramEdit edit, Optional<Program> prediction) {
        // The packet is always sent. The prediction only changes what is drawn until the server
        // answers.
        PacketDistributor.sendToServer(new ProgramEditPacket(menu.containerId, edit));

        if (prediction.isEmpty()) {
            return;
        }
        Program server = serverProgram();
        // A second prediction made while one stands keeps the first one's base. For example, two
        // quick number clicks both count from server program S, so the server's first reply, which
        // replaces S, retires both.
        if (predicted == null || predictedFrom != server) {
            predictedFrom = server;
        }
        predicted = prediction.get();
        // Each new prediction gets the full PREDICTION_TICKS before it expires.
        predictedAge = 0;
    }

    @Override
    protected void containerTick() {
        // The age only counts while a prediction stands. A prediction stored at age 0 is dropped
        // on the 21st tick without an answer.
        if (predicted != null && ++predictedAge > PREDICTION_TICKS) {
            predicted = null;
        }
        // A held drag scrolls the program when it nears the pane's edge.
        if (drag != null && drag.started()) {
            program.scrollNearEdge(drag.mouseX(), drag.mouseY(), EDGE_ZONE, EDGE_SPEED);
        }
        ItemStack card = menu.card();
        // Save needs a card in the slot and a non-empty shown program, so a prediction counts.
        // Load needs a non-empty program stored on the card.
        save.active = !card.isEmpty() && !shown().isEmpty();
        Program stored = card.get(ProgramBlocks.PROGRAM.get());
        load.active = stored != null && !stored.isEmpty();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The pane's layout must be up to date before super.render, because super.render calls
        // renderBg, which draws the pane.
        program.update(shown(), drag == null ? null : drag.lifted());
        super.render(graphics, mouseX, mouseY, partialTick);

        // While a drag has started, only the ghost is drawn. No tooltips appear.
        if (drag != null && drag.started()) {
            renderDrag(graphics);
            return;
        }
        // Block tips take the place of the vanilla slot tooltip.
        List<Component> tips = this.tips(mouseX, mouseY);
        if (!tips.isEmpty()) {
            // Each tip line is wrapped to a fixed width.
            graphics.renderTooltip(this.font, wrap(tips), mouseX, mouseY);
            return;
        }
        this.renderTooltip(graphics, mouseX, mouseY);

        // Hint at what the card slot is for while it is empty.
        if (hoveredSlot == menu.getSlot(0) && !hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            graphics.renderTooltip(this.font,
                this.font.split(Component.translatable("quasium.program.ui.card"), TIP_WIDTH), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, SHEET_WIDTH, SHEET_HEIGHT);

        boolean dragging = drag != null && drag.started();
        // Hover highlights are suppressed while dragging.
        palette.render(graphics, painter, minecraft.player, dragging ? null : palette.hit(mouseX, mouseY));
        // Running highlights come from the server's program, so they are hidden while a prediction stands.
        boolean live = !dragging && predicted == null;
        // The hovered hit and running mask are dropped while dragging, and the drop target is only
        // given while dragging.
        program.render(graphics, painter, dragging ? null : program.hit(mouseX, mouseY),
            live ? menu.runningMask() : 0L, dragging ? target() : null, !dragging);
        // The faded blank card appears only while the card slot is empty.
        if (!menu.getSlot(0).hasItem()) {
            ghostCard(graphics);
        }
    }

    /** The placeholder shows what the slot is for. */
    private void ghostCard(GuiGraphics graphics) {
        int x = this.leftPos + 175;
        int y = this.topPos + 212;
        graphics.renderFakeItem(blankCard, x, y);
        // A translucent grey fill over the fake item makes it read as a placeholder, not a real
        // item.
        graphics.fill(RenderType.guiOverlay(), x, y, x + 16, y + 16, 0x908B8B8B);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        // The block count uses shown(), so a pending prediction is already counted against the
        // configured maximum.
        Component status = Component.translatable("quasium.program.ui.status",
            menu.golems(), shown().size(), Config.PROGRAM_MAX_BLOCKS.get());
        graphics.drawString(this.font, status, STATUS_RIGHT - this.font.width(status), this.titleLabelY, LABEL, false);
    }

    // --- dragging ----------------------------------------------------------------------------------

    private void renderDrag(GuiGraphics graphics) {
        // Only a block lifted from the program can be removed. A palette block dropped outside the
        // program pane does nothing, which matches drop().
        boolean doomed = drag.from() != null && !program.contains(drag.mouseX(), drag.mouseY());
        int x = drag.ghostX();
        int y = drag.ghostY();
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 400); // above the panes and the inventory
        // The 2 px offset shadow is sized to the first placed piece of the ghost.
        Placed top = drag.ghost().placed().getFirst();
        graphics.fill(x + 2, y + 2, x + 2 + top.width(), y + 2 + top.height(), 0x50000000);
        for (Placed placed : drag.ghost().placed()) {
            painter.paint(graphics, placed, x, y, doomed ? BlockPainter.Look.DOOMED : BlockPainter.Look.NORMAL, null, false);
        }
        ProgramPane.Target target = target();
        // The removal warning comes first. Otherwise the size warning shows when a target exists
        // but is not valid. Otherwise no note is shown.
        Component note = doomed ? Component.translatable("quasium.program.ui.remove")
            : target != null && !target.valid()
                ? Component.translatable("quasium.program.ui.too_big", Config.PROGRAM_MAX_BLOCKS.get(), Config.PROGRAM_MAX_NESTING.get())
                : null;
        if (note != null) {
            graphics.drawString(this.font, note, x, y + top.height() + 3, doomed ? 0xFFFF7060 : 0xFFFFD0C8, true);
        }
        graphics.pose().popPose();
    }

    /** Where a carried block would land, and whether doing so stays legal. */
    private @Nullable ProgramPane.Target target() {
        // Judged against what the client shows, prediction included.
        if (drag != null && drag.started() && program.contains(drag.mouseX(), drag.mouseY())) {
            // The layout is rebuilt here as well as in render, so drop() gets current spots
            // outside of rendering.
            program.update(shown(), drag.lifted());
            Spot spot = program.nearest(drag.ghostX(), drag.ghostY());
            // A target is valid only when result yields a program.
            return spot == null ? null : new ProgramPane.Target(spot, this.result(spot).isPresent());
        }
        return null;
    }

    private Optional<Program> result(Spot spot) {
        Program shown = shown();
        // A palette drag inserts a new block of the carried kind. A program drag moves the block,
        // passing the spot adjusted by beforeRemoving for the source path. Either way the
        // candidate must pass ProgramTableBlockEntity.fits, and that same candidate becomes the
        // prediction on drop.
        Optional<Program> result = drag.from() == null
            ? shown.insert(spot.path(), ProgramBlock.of(drag.block().kind()))
            : shown.move(drag.from(), spot.beforeRemoving(drag.from()));
        return result.filter(ProgramTableBlockEntity::fits);
    }

    // --- mouse -------------------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (drag != null) {
            return true;
        }
        // Any click inside the program pane is consumed, even on empty space, so it never reaches
        // slot handling.
        if (program.contains(mouseX, mouseY)) {
            ProgramPane.Hit hit = program.hit(mouseX, mouseY);
            if (hit != null) {
                clickProgram(hit, mouseX, mouseY, button);
            }
            return true;
        }
        if (palette.contains(mouseX, mouseY)) {
            PalettePane.Entry entry = palette.hit(mouseX, mouseY);
            // Only a left click on a kind the player has unlocked starts a palette drag.
            if (entry != null && button == 0 && ProgramUnlocks.mayUse(minecraft.player, entry.kind())) {
                drag = BlockDrag.fromPalette(entry.kind(), this.font,
                    palette.screenX(entry), palette.screenY(entry), mouseX, mouseY);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void clickProgram(ProgramPane.Hit hit, double mouseX, double mouseY, int button) {
        Placed placed = hit.placed();
        Part part = hit.part();
        // A null part means the block body was hit. A left click there lifts the block, and other
        // buttons do nothing.
        if (part == null) {
            if (button == 0) {
                drag = BlockDrag.fromProgram(placed, this.font,
                    program.screenX(placed), program.screenY(placed), mouseX, mouseY);
            }
            return;
        }
        // Left and right click choose the direction: the number goes up or down by step(), and the
        // check cycles forward or back.
        boolean left = button == 0;
        switch (part.kind()) {
            case SOCKET -> place(placed, part.corner(), left);
            case FILTER -> filter(placed, left);
            case NUMBER -> number(placed.path(), left ? step() : -step());
            case CHECK -> check(placed.path(), left ? 1 : -1);
            default -> { }
        }
    }

    /**
     * A left click with a place marker that has a marked place sets the corner. A right click with
     * an empty hand clears a corner that is already set. No prediction is made, so the grid waits
     * for the server.
     */
    private void place(Placed placed, int corner, boolean left) {
        ItemStack carried = menu.getCarried();
        boolean marker = carried.is(ProgramBlocks.PLACE_MARKER.get()) && carried.has(ProgramBlocks.MARKED_PLACE.get());
        boolean clear = !left && carried.isEmpty() && placed.block().place(corner).isPresent();
        if ((left && marker) || clear) {
            send(ProgramEdit.place(placed.path(), corner), Optional.empty());
        }
    }

    /**
     * A left click with any carried item sets the filter. A right click with an empty hand clears
     * a filter that is not empty.
     */
    private void filter(Placed placed, boolean left) {
        ItemStack carried = menu.getCarried();
        boolean clear = !left && carried.isEmpty() && !placed.block().filter().isEmpty();
        if ((left && !carried.isEmpty()) || clear) {
            send(ProgramEdit.filter(placed.path()), Optional.empty());
        }
    }

    private static int step() {
        // Holding Shift makes each step 10 instead of 1, for clicks and for the scroll wheel.
        return hasShiftDown() ? 10 : 1;
    }

    private void number(ProgramPath path, int delta) {
        Program shown = shown();
        ProgramBlock block = shown.at(path);
        // The path may no longer exist in the shown program.
        if (block == null) {
            return;
        }
        BlockKind.Number range = block.kind().number();
        // The value is clamped to the kind's range. With a maximum of 100, a value of 95 plus 10
        // gives 100. At 100 a further step clamps back to 100 and nothing is sent.
        int value = Mth.clamp(block.number() + delta, range.min, range.max);
        if (value == block.number()) {
            return;
        }
        send(ProgramEdit.number(path, value), shown.replace(path, old -> old.withNumber(value)));
    }

    private void check(ProgramPath path, int direction) {
        Program shown = shown();
        ProgramBlock block = shown.at(path);
        if (block == null) {
            return;
        }
        int count = Check.values().length;
        // Walks the Check values in the given direction, wrapping with floorMod and skipping
        // values the player has not unlocked. Because shift stays below count, it never lands on
        // the current value. If there were four values, stepping back from ordinal 0 would try 3,
        // then 2, then 1. If none is unlocked, nothing is sent.
        for (int shift = 1; shift < count; shift++) {
            Check next = Check.values()[Math.floorMod(block.check().ordinal() + direction * shift, count)];
            if (ProgramUnlocks.mayUse(minecraft.player, next)) {
                send(ProgramEdit.check(path, next), shown.replace(path, old -> old.withCheck(next)));
                return;
            }
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (drag == null) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        // Only the drag's position is recorded here. Dropping happens on release.
        drag.moveTo(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (drag == null) {
            return super.mouseReleased(mouseX, mouseY, button);
        }
        // The release point is recorded before judging the drop. A drag that never started just
        // ends without any edit.
        drag.moveTo(mouseX, mouseY);
        if (drag.started()) {
            this.drop();
        }
        drag = null;
        return true;
    }

    private void drop() {
        // Checks run in order: the lifted block must still be at its path, then a drop outside the
        // pane removes it, then the target must be legal.
        ProgramPath from = drag.from();
        if (from != null && !stillThere(from, drag.block())) {
            return; // the program changed under the cursor
        }
        if (from != null && !program.contains(drag.mouseX(), drag.mouseY())) {
            // The removal is predicted from shown(), like every other prediction.
            send(ProgramEdit.remove(from), shown().remove(from));
            return;
        }
        ProgramPane.Target target = target();
        if (target == null || !target.valid()) {
            return; // an illegal drop snaps back
        }
        Spot spot = target.spot();
        if (from == null) {
            // The prediction is the same candidate that made the target valid.
            send(ProgramEdit.add(spot.path(), drag.block().kind()), this.result(spot));
        } else if (!spot.path().equals(from)) {
            send(ProgramEdit.move(from, spot.beforeRemoving(from)), this.result(spot));
        }
        // Dropping a block on itself sends nothing.
    }

    /** Whether the lifted block is still the one at its path. */
    private boolean stillThere(ProgramPath path, ProgramBlock lifted) {
        // Only kind and size are compared, so a different block of the same kind and size at that
        // path still passes.
        ProgramBlock now = shown().at(path);
        return now != null && now.kind() == lifted.kind() && now.size() == lifted.size();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (program.contains(mouseX, mouseY)) {
            ProgramPane.Hit hit = program.hit(mouseX, mouseY);
            // The wheel over a NUMBER part changes the value, unless a drag is held. signum makes
            // any wheel amount count as one step, or 10 with Shift. Anywhere else in the pane, the
            // wheel scrolls.
            if (drag == null && hit != null && hit.part() != null && hit.part().kind() == Part.Kind.NUMBER) {
                number(hit.placed().path(), (int) Math.signum(scrollY) * step());
            } else {
                program.scrollBy(-scrollY * SCROLL_STEP);
            }
            return true;
        }
        if (palette.contains(mouseX, mouseY)) {
            palette.scrollBy(-scrollY * SCROLL_STEP);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // --- tips --------------------------------------------------------------------------------------

    private List<Component> tips(int mouseX, int mouseY) {
        // Palette tips come first, then tips for a part of a program block, then tips for the
        // block itself.
        PalettePane.Entry entry = palette.hit(mouseX, mouseY);
        if (entry != null) {
            return ProgramTips.palette(entry.kind(), minecraft.player);
        }
        ProgramPane.Hit hit = program.hit(mouseX, mouseY);
        if (hit == null) {
            return List.of();
        }
        if (hit.part() != null) {
            return ProgramTips.part(hit.placed().block(), hit.part(), menu, minecraft.player);
        }
        return ProgramTips.block(hit.placed().block(), running(hit.placed()));
    }

    /** Whether this block is marked running in the server's running mask. */
    private boolean running(Placed placed) {
        if (predicted != null) {
            return false; // the mask only describes the server's program
        }
        // The mask is a long, so only the first 64 paths of the server's program can be marked. A
        // block at index 3 is running when bit 3 of the mask is set.
        int index = serverProgram().paths().indexOf(placed.path());
        return index >= 0 && index < 64 && (menu.runningMask() >>> index & 1L) != 0L;
    }

    private List<FormattedCharSequence> wrap(List<Component> tips) {
        // Each tip is split separately, so one long tip turns into several lines.
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (Component tip : tips) {
            lines.addAll(this.font.split(tip, TIP_WIDTH));
        }
        return lines;
    }
}
