package net.norralix.quasium.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.norralix.quasium.client.tetrad.PageWheelScreen;
import net.norralix.quasium.client.tetrad.PartPicker;
import net.norralix.quasium.client.tetrad.TetradScreen;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.magic.page.Tetrads;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindSync;

/**
 * The notebook window and the page wheel: open the window, hover a slot, walk the three
 * pickers, show the HUD with a pipe in hand, open the wheel — then the window and the
 * wheel again for the large notebook.
 *
 * The screens are opened directly and hovers go through {@link ClientAutotest#hover}.
 */
final class ClientAutotestTetrad {

    /** The pages written into the notebook. */
    private static final List<SpellPage> PAGES = List.of(
            new SpellPage("Ball spark", "bolt", List.of("heat", "frost"), List.of("chain"), "", ""),
            new SpellPage("Kettle", "cone", List.of("heat", "soak"), List.of("power"), "power", ""),
            SpellPage.EMPTY,
            new SpellPage("Honey mine", "cloud", List.of("sticky"), List.of("lurk", "length"), "length", ""),
            new SpellPage("", "veil", List.of("choke", "blind"), List.of(), "", ""),
            new SpellPage("", "", List.of(), List.of("breadth"), "", "quasium:ring_shield"));

    /**
     * Distance in GUI pixels from the wheel's centre at which a slot is hovered.
     */
    private static final int WHEEL_RADIUS = 60;

    // The picker grid's offset inside the window, the extra offset of the heart picker's
    // notes, and the size of one cell.
    private static final int PICKER_X = 109;
    private static final int PICKER_Y = 118;
    private static final int NOTE_ROW = 6;
    private static final int CELL = 22;

    private ClientAutotestTetrad() {
    }

    static int schedule(int start) {
        int s = start;

        // === The small notebook in hand. ======================================
        ClientAutotest.server(s, player -> prepare(player, false));
        s += 10;

        // === The window. ======================================================
        ClientAutotest.client(s, ClientAutotestTetrad::openWindow);
        ClientAutotest.shot(s + 10, "tetrad_01_window");
        s += 12;

        // === A tooltip over a slot. ===========================================
        ClientAutotest.client(s, () -> hoverWindow(167, 56));
        ClientAutotest.shot(s + 5, "tetrad_02_heart_tooltip");
        s += 7;

        // === The three pickers, each with a note hovered. =====================
        ClientAutotest.client(s, () -> pick(PartPicker.Kind.HEART, 2, 1, 2));
        ClientAutotest.shot(s + 6, "tetrad_03_heart_picker");
        s += 8;
        ClientAutotest.client(s, () -> pick(PartPicker.Kind.TOP, 2, 4, 1));
        ClientAutotest.shot(s + 6, "tetrad_04_top_picker");
        s += 8;
        ClientAutotest.client(s, () -> pick(PartPicker.Kind.FORM, 0, 1, 1));
        ClientAutotest.shot(s + 6, "tetrad_05_form_picker");
        s += 8;
        ClientAutotest.client(s, ClientAutotestTetrad::close);
        s += 2;

        // === The HUD with a pipe in hand, then with missing parts, then the wheel.
        ClientAutotest.server(s, ClientAutotestTetrad::holdPipe);
        ClientAutotest.shot(s + 10, "tetrad_06_hud");
        s += 12;
        // The comma list names the parts shown as missing. The empty call after it clears this
        // again.
        ClientAutotest.client(s, () -> ClientMagicData.setPageState("Ball spark", "menthol,spirit_mix"));
        ClientAutotest.shot(s + 4, "tetrad_07_hud_missing");
        s += 6;
        ClientAutotest.client(s, () -> ClientMagicData.setPageState("", ""));

        // In the small notebook, slot 3 holds "Honey mine".
        ClientAutotest.client(s + 2, () -> openWheel(3));
        ClientAutotest.shot(s + 10, "tetrad_08_wheel");
        s += 12;
        ClientAutotest.client(s, ClientAutotestTetrad::close);
        s += 2;

        // === The large notebook: the window and the wheel again. ==============
        ClientAutotest.server(s, player -> prepare(player, true));
        // Ten ticks later, so the large notebook set on the server has reached the client's hand.
        ClientAutotest.client(s + 10, ClientAutotestTetrad::openWindow);
        ClientAutotest.shot(s + 20, "tetrad_09_large_window");
        s += 22;
        ClientAutotest.client(s, ClientAutotestTetrad::close);
        s += 2;
        // Slot 9 is r = 1, i = 1 of the second copy, "Kettle".
        ClientAutotest.client(s, () -> openWheel(9));
        ClientAutotest.shot(s + 8, "tetrad_10_large_wheel");
        s += 10;
        ClientAutotest.client(s, ClientAutotestTetrad::close);

        ClientAutotest.server(s + 2, player -> player.getInventory().clearContent());
        return s + 6;
    }

    /** Unlocks the smoke research, puts a notebook filled with the pages in the main hand
     *  and a torn page in the inventory. */
    private static void prepare(ServerPlayer player, boolean large) {
        MindData.add(player, "Research", "quasium:research_smoke_heart");
        MindData.add(player, "Research", "quasium:research_smoke_bases");
        // Sent so the client sees the research before the window opens.
        MindSync.send(player);
        player.getInventory().clearContent();

        net.minecraft.world.item.ItemStack notebook = new net.minecraft.world.item.ItemStack(
                large ? PageRegistry.LARGE_SPELL_TETRAD.get() : PageRegistry.SPELL_TETRAD.get());
        TetradContents contents = SpellTetradItem.contents(notebook);
        // The large notebook gets the pages twice, at slots 0–5 and 8–13. Slots r*8+i stay
        // distinct only while PAGES has at most 8 entries.
        int repeats = large ? 2 : 1;
        for (int r = 0; r < repeats; r++) {
            for (int i = 0; i < PAGES.size(); i++) {
                contents = contents.with(r * 8 + i, PAGES.get(i));
            }
        }
        SpellTetradItem.store(notebook, contents.withActive(0));
        player.setItemInHand(InteractionHand.MAIN_HAND, notebook);
        player.getInventory().add(tornSheet());
    }

    private static net.minecraft.world.item.ItemStack tornSheet() {
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(PageRegistry.TORN_PAGE.get());
        // The torn page carries the first page, "Ball spark".
        stack.set(PageRegistry.PAGE.get(), PAGES.getFirst());
        return stack;
    }

    private static void holdPipe(ServerPlayer player) {
        // Copied before the hand is replaced. The notebook moves to the inventory, where openWheel
        // later looks it up through Tetrads.find with the pipe in hand.
        net.minecraft.world.item.ItemStack book = player.getMainHandItem().copy();
        player.setItemInHand(InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(ModItems.HOOKAH_PIPE.get()));
        player.getInventory().add(book);
    }

    private static void openWindow() {
        Minecraft minecraft = Minecraft.getInstance();
        net.minecraft.world.item.ItemStack stack = minecraft.player.getMainHandItem();
        if (!(stack.getItem() instanceof SpellTetradItem)) {
            ClientAutotest.fail("the notebook is not in hand for the window");
            return;
        }
        // Moves the hover off-screen so no earlier point carries into the new window.
        ClientAutotest.hover(-1, -1);
        minecraft.setScreen(new TetradScreen(InteractionHand.MAIN_HAND, stack.getHoverName()));
    }

    private static void hoverWindow(int x, int y) {
        if (Minecraft.getInstance().screen instanceof TetradScreen screen) {
            ClientAutotest.hover(screen.left() + x, screen.top() + y);
        } else {
            ClientAutotest.fail("the notebook window is not open");
        }
    }

    /** Opens a picker and points at one note in it, in the picker's own grid. */
    private static void pick(PartPicker.Kind kind, int slot, int column, int row) {
        if (!(Minecraft.getInstance().screen instanceof TetradScreen screen)) {
            ClientAutotest.fail("the notebook window closed before the " + kind + " picker");
            return;
        }
        screen.pick(kind, slot);
        // The heart picker's notes sit NOTE_ROW pixels lower than the other pickers'.
        int top = kind == PartPicker.Kind.HEART ? NOTE_ROW : 0;
        // +10 lands near the middle of a 22 px cell. Example: heart, column 1, row 2 gives left +
        // 141, top + 178.
        ClientAutotest.hover(screen.left() + PICKER_X + column * CELL + 10,
                screen.top() + PICKER_Y + top + row * CELL + 10);
    }

    private static void openWheel(int hovered) {
        Minecraft minecraft = Minecraft.getInstance();
        net.minecraft.world.item.ItemStack notebook = Tetrads.find(minecraft.player);
        if (notebook.isEmpty()) {
            ClientAutotest.fail("no notebook for the page wheel");
            return;
        }
        TetradContents contents = SpellTetradItem.contents(notebook);
        PageWheelScreen screen = new PageWheelScreen(contents, false);
        // setScreen runs first because it gives the screen its width and height, used below.
        minecraft.setScreen(screen);
        // Slot i of n sits at -90° + 360°·i/n around the screen's centre.
        double angle = -Math.PI / 2 + Math.PI * 2 * hovered / contents.size();
        ClientAutotest.hover(screen.width / 2 + (int) Math.round(Math.cos(angle) * WHEEL_RADIUS),
                screen.height / 2 + (int) Math.round(Math.sin(angle) * WHEEL_RADIUS));
    }

    private static void close() {
        ClientAutotest.hover(-1, -1);
        Minecraft.getInstance().setScreen(null);
    }
}
