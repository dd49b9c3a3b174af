package net.norralix.quasium.client.tetrad;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PagePackets;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.TetradContents;

/**
 * The radial menu for picking the active page. It never pauses the game.
 *
 * <p>When opened by holding the flip key, releasing it accepts; a click accepts too. The choice is sent to
 * the server, and only for a non-empty page other than the active one.
 */
public class PageWheelScreen extends Screen {
    private static final int SLOT = 26;
    private static final int HUB = 40;
    /** Radius around the centre in which no sector is hovered. */
    private static final int DEAD_ZONE = 16;

    private static final int SMALL_RADIUS = 60;
    private static final int LARGE_RADIUS = 76;

    private static final int TEXT_WIDTH = 160;
    /** Below this width the wrap would stack a word per line, so the description is left out. */
    private static final int MIN_TEXT_WIDTH = 70;
    private static final int SHADE = 0x60000000;
    private static final int WHITE = 0xFFFFFF;
    private static final int GRAY = 0xA0A0A0;

    private final TetradContents contents;
    private final boolean followsKey;

    private int hovered = -1;

    public PageWheelScreen(TetradContents contents, boolean followsKey) {
        super(Component.translatable("quasium.tetrad.wheel"));
        this.contents = contents;
        this.followsKey = followsKey;
    }

    @Override
    public void tick() {
        // Released means chosen; polled each tick as well as on the key event.
        if (followsKey && !TetradKeys.flipHeld()) {
            choose();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Hovered is recomputed from the click itself, so the pick matches the click position even
        // if no frame has rendered since the pointer moved. Any mouse button accepts.
        hovered = sectorAt(mouseX, mouseY);
        choose();
        return true;
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Only the flip key accepts; other keys get the default handling.
        if (TetradKeys.FLIP.matches(keyCode, scanCode)) {
            choose();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A flat translucent shade replaces the default background.
        graphics.fill(0, 0, width, height, SHADE);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        hovered = sectorAt(mouseX, mouseY);

        int centerX = width / 2;
        int centerY = height / 2;

        graphics.blitSprite(TetradArt.WHEEL_HUB, centerX - HUB / 2, centerY - HUB / 2, HUB, HUB);

        for (int index = 0; index < contents.size(); index++) {
            slot(graphics, index);
        }

        // The centre shows the hovered page if it holds a spell, otherwise the active one.
        int shown = hovered >= 0 && !contents.page(hovered).isEmpty() ? hovered : contents.active();
        SpellPage page = contents.page(shown);

        if (page.isEmpty()) {
            return;
        }

        Component label = PageList.label(page);
        graphics.drawCenteredString(font, label, centerX, centerY - 6, WHITE);

        Optional<CompiledPage> compiled = PageCompiler.compile(page, 0, null);
        Set<NoteType> notes = compiled.map(CompiledPage::notes).orElse(Set.of());
        TetradArt.dots(graphics, notes, centerX - TetradArt.dotsWidth(notes) / 2, centerY + 5);

        if (compiled.isEmpty()) {
            return;
        }

        // The description stands to the right of the ring, on its own shaded backdrop.
        int textX = centerX + radius() + SLOT / 2 + 5 + 13;
        // Keeps a 6-pixel margin at the screen's right edge.
        int textWidth = Math.min(TEXT_WIDTH, width - textX - 6);
        if (textWidth < MIN_TEXT_WIDTH) {
            return;
        }

        List<FormattedCharSequence> lines = font.split(PageFacts.describe(compiled.get()), textWidth);
        // Lines are 10 pixels apart, so starting half the block's height above centre centres the
        // text vertically.
        int y = centerY - lines.size() * 5;

        graphics.fill(textX - 3, y - 3, textX + textWidth + 3, y + lines.size() * 10 + 1, SHADE);
        for (FormattedCharSequence line : lines) {
            graphics.drawString(font, line, textX, y, GRAY);
            y += 10;
        }
    }

    private void slot(GuiGraphics graphics, int index) {
        SpellPage page = contents.page(index);

        int x = slotX(index) - SLOT / 2;
        int y = slotY(index) - SLOT / 2;

        // An empty slot never shows the hover frame.
        ResourceLocation frame = page.isEmpty()
                ? TetradArt.WHEEL_SLOT_EMPTY
                : index == hovered ? TetradArt.WHEEL_SLOT_HOVER : TetradArt.WHEEL_SLOT;
        graphics.blitSprite(frame, x, y, SLOT, SLOT);

        if (!page.isEmpty()) {
            ResourceLocation icon = page.isSeal() ? TetradArt.SEAL : TetradArt.form(page.form());
            graphics.blitSprite(icon, x + (SLOT - 16) / 2, y + (SLOT - 16) / 2, 16, 16);
        }

        if (index == contents.active() && !page.isEmpty()) {
            graphics.blitSprite(TetradArt.RIBBON, x + SLOT - 6, y - 2, 5, 9);
        }

        // The number sits just outside the slot, further from the centre.
        double angle = angleOf(index);
        // Pushed outward along the slot's own angle, 7 pixels beyond its edge.
        int numberX = slotX(index) + (int) Math.round(Math.cos(angle) * (SLOT / 2.0 + 7.0));
        int numberY = slotY(index) + (int) Math.round(Math.sin(angle) * (SLOT / 2.0 + 7.0));
        graphics.drawCenteredString(font, String.valueOf(index + 1), numberX, numberY - 4, page.isEmpty() ? GRAY : WHITE);
    }

    private void choose() {
        // Nothing is sent for an empty, unhovered or already active page, but the wheel closes
        // either way.
        if (hovered >= 0 && !contents.page(hovered).isEmpty() && hovered != contents.active()) {
            PagePackets.sendSelect(hovered);
        }
        onClose();
    }

    /**
     * Which sector the pointer is over, or -1 for the dead zone. Computed from the pointer's angle alone,
     * so it does not matter whether the pointer is over a slot's art.
     */
    private int sectorAt(double mouseX, double mouseY) {
        double dx = mouseX - width / 2.0;
        double dy = mouseY - height / 2.0;

        if (dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) {
            return -1;
        }

        // Measured from straight up and clockwise, because slot 0 sits at the top.
        double angle = Math.atan2(dy, dx) + Math.PI / 2;
        double step = Math.PI * 2 / contents.size();
        // Rounding centres each sector on its slot. With 8 slots a step is 45°, so a slot is
        // picked within 22.5° either side of it. An angle just short of a full turn rounds to
        // contents.size(), which floorMod wraps back to slot 0.
        return Math.floorMod((int) Math.round(Mth.positiveModulo(angle, Math.PI * 2) / step), contents.size());
    }

    private double angleOf(int index) {
        // Slot 0 is straight up, and rising angles go clockwise on screen because screen y grows
        // downward.
        return -Math.PI / 2 + Math.PI * 2 * index / contents.size();
    }

    private int slotX(int index) {
        return width / 2 + (int) Math.round(Math.cos(angleOf(index)) * radius());
    }

    private int slotY(int index) {
        return height / 2 + (int) Math.round(Math.sin(angleOf(index)) * radius());
    }

    private int radius() {
        // More than 8 slots move to the wider ring.
        return contents.size() > 8 ? LARGE_RADIUS : SMALL_RADIUS;
    }
}
