package net.norralix.quasium.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.client.hint.HintKey;
import net.norralix.quasium.client.hint.HintScreen;
import net.norralix.quasium.client.hint.Hints;
import net.norralix.quasium.item.ModItems;

/**
 * The hint tooltips, the held hint layer, the hint screen and its bar.
 */
final class ClientAutotestHints {

    private static final BlockPos CHEST = ClientAutotest.ORIGIN.offset(2, 0, -3);

    /** The first chest slot, in gui coordinates. */
    private static final int FIRST_SLOT_X = 16;
    private static final int FIRST_SLOT_Y = 26;

    /**
     * A value below zero means not yet recorded. The first scale() call stores the current gui
     * scale here, and being static it is recorded once per class load. scale(startingScale)
     * restores it only after an earlier scale() call.
     */
    private static int startingScale = -1;

    private ClientAutotestHints() {
    }

    /** Captures the chest tooltips, the held hint layer and the hint screens. */
    static int schedule(int start) {
        ClientAutotest.server(start, player -> openChest(player, List.of(
                new ItemStack(ModBlocks.HOOKAH_BLOCK_ITEM.get()),
                new ItemStack(ModItems.CALLOUD.get()),
                new ItemStack(ModBlocks.DISTILLATION_CUBE_ITEM.get()),
                new ItemStack(ModItems.KAIFOMETER.get()),
                new ItemStack(ModItems.HOOKAH_PIPE.get()),
                new ItemStack(ModItems.DIKAR_SEEDS.get()))));
        ClientAutotest.client(start + 20, () -> ClientAutotest.hover(FIRST_SLOT_X, FIRST_SLOT_Y));
        ClientAutotest.client(start + 23, () -> ClientAutotest.hover(FIRST_SLOT_X, FIRST_SLOT_Y));
        ClientAutotest.shot(start + 26, "33_hint_tooltip");
        // The key is held from +29 to +50, so the shot at +36 is taken while it is down.
        ClientAutotest.client(start + 29, () -> HintKey.KEY.setDown(true));
        ClientAutotest.shot(start + 36, "34_hint_hold");
        // The two presses below act only if a hint screen is current by then, and otherwise do
        // nothing.
        ClientAutotest.client(start + 50, () -> HintKey.KEY.setDown(false));

        // Two pages on in the hint screen.
        ClientAutotest.client(start + 53, () -> press("next"));
        ClientAutotest.client(start + 55, () -> press("next"));
        ClientAutotest.shot(start + 75, "35_hint_hookah_setup");
        ClientAutotest.client(start + 78, () -> Minecraft.getInstance().screen.onClose());
        ClientAutotest.shot(start + 86, "36_hint_back_to_chest");

        ClientAutotest.client(start + 89, () -> {
            ClientAutotest.hover(-1, -1);
            Minecraft.getInstance().player.closeContainer();
        });

        // The draft network scene at three window sizes, the first of them 854x480.
        int at = draftNetwork(start + 95, 854, 480, "37_hint_854x480",
                // Nothing hovered.
                () -> ClientAutotest.hover(-1, -1));
        // Each draftNetwork call takes 36 ticks, so from start + 95 the three end at start + 203.
        at = draftNetwork(at, 1280, 720, "38_hint_1280x720_hover",
                ClientAutotestHints::pointAtNext);
        // Hovers a keyframe about halfway along the bar.
        at = draftNetwork(at, 1920, 1080, "39_hint_1920x1080_bar",
                ClientAutotestHints::pointAtKeyframe);

        // The identify card, then a click near the end of the bar.
        ClientAutotest.client(at, () -> ClientAutotest.resize(1280, 720));
        // This first scale() call also records the gui scale that is restored at +74.
        ClientAutotest.client(at + 5, () -> scale(2));
        ClientAutotest.client(at + 9, () -> Hints.open(id("hookah_setup"), null));
        ClientAutotest.client(at + 19, () -> press("identify"));
        ClientAutotest.client(at + 22, () -> {
            var window = Minecraft.getInstance().getWindow();
            // At a scaled size of 640x360, x = 320 and y = 24 + 138 - 12 = 150.
            ClientAutotest.hover(window.getGuiScaledWidth() / 2,
                    24 + (window.getGuiScaledHeight() - 84) / 2 - 12);
        });
        ClientAutotest.shot(at + 33, "40_hint_identify");
        ClientAutotest.client(at + 36, () -> {
            ClientAutotest.hover(-1, -1);
            // The pointer is moved off before the click, and the flash is captured 32 ticks after
            // it.
            clickBarEnd();
        });
        ClientAutotest.shot(at + 68, "40_hint_finish_flash");
        ClientAutotest.client(at + 71, () -> Minecraft.getInstance().setScreen(null));

        // Back to the gui scale from before.
        ClientAutotest.client(at + 74, () -> scale(startingScale));
        // The golem hint scenes.
        at = scene(at + 80, "golems", 8, "65_hint_golem_feeder");
        return scene(at, "golem_jobs", 1, "66_hint_golem_jobs");
    }

    /** Opens a hint screen, turns some pages, and captures it once settled. */
    private static int scene(int at, String name, int turns, String shot) {
        ClientAutotest.client(at, () -> Hints.open(id(name), null));
        // Presses are two ticks apart. With eight turns they fall at +3 to +17, settled is +39,
        // and the next scene starts at +45.
        for (int turn = 0; turn < turns; turn++) {
            ClientAutotest.client(at + 3 + turn * 2, () -> press("next"));
        }
        // Twenty ticks for the scene to settle before the shot.
        int settled = at + 3 + turns * 2 + 20;
        ClientAutotest.shot(settled, shot);
        ClientAutotest.client(settled + 3, () -> Minecraft.getInstance().setScreen(null));
        return settled + 6;
    }

    /** Clicks the bar at 97% of its length. */
    private static void clickBarEnd() {
        if (Minecraft.getInstance().screen instanceof HintScreen screen) {
            // For an even width the bar starts 110 left of centre and barW is 224. At width 640,
            // barX is 210 and x = 210 + 224 × 0.97 = 427.28, 22 above the bottom.
            int barX = screen.width / 2 - 110;
            int barW = screen.width - 2 * barX + 4;
            double x = barX + barW * 0.97;
            double y = screen.height - 22;
            // The press and release happen at the same point.
            screen.mouseClicked(x, y, 0);
            screen.mouseReleased(x, y, 0);
        }
    }

    /** Sizes the window, opens the draft scene, turns its page, and points for the shot. */
    private static int draftNetwork(int at, int width, int height, String shot, Runnable point) {
        ClientAutotest.client(at, () -> ClientAutotest.resize(width, height));
        ClientAutotest.client(at + 5, () -> Hints.open(id("draft_network"), null));
        ClientAutotest.client(at + 8, () -> press("next"));
        ClientAutotest.client(at + 19, point);
        ClientAutotest.shot(at + 30, shot);
        ClientAutotest.client(at + 33, () -> {
            ClientAutotest.hover(-1, -1);
            Minecraft.getInstance().setScreen(null);
        });
        return at + 36;
    }

    /** Points at the hint screen's next button. */
    private static void pointAtNext() {
        var window = Minecraft.getInstance().getWindow();
        ClientAutotest.hover((window.getGuiScaledWidth() - 20) / 2 + 38, window.getGuiScaledHeight() - 41);
    }

    /** Points at a keyframe at 52% of the bar's length. */
    private static void pointAtKeyframe() {
        var window = Minecraft.getInstance().getWindow();
        int barX = window.getGuiScaledWidth() / 2 - 110;
        // barW is 220 for an even width, and adding 4 matches the 224 in clickBarEnd. At width
        // 640, x = 210 + 224 × 52 / 100 = 326 with integer division.
        int barW = window.getGuiScaledWidth() - 2 * barX;
        int x = barX + (barW + 4) * 52 / 100;
        ClientAutotest.hover(x, window.getGuiScaledHeight() - 22);
    }

    /** Places the given stacks in a chest and opens it. */
    static void openChest(ServerPlayer player, List<ItemStack> stacks) {
        ServerLevel level = player.serverLevel();
        level.setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState());
        if (!(level.getBlockEntity(CHEST) instanceof ChestBlockEntity chest)) return;
        // The chest is cleared first so no stack from an earlier fill stays behind. Stacks go into
        // slots from 0 in list order. Without a chest block entity, nothing opens.
        chest.clearContent();
        for (int slot = 0; slot < stacks.size(); slot++) {
            chest.setItem(slot, stacks.get(slot));
        }
        player.openMenu(chest);
    }

    /**
     * Presses the first visible hint-screen button whose message has the given button key.
     */
    private static void press(String name) {
        if (Minecraft.getInstance().screen instanceof HintScreen screen) {
            // Buttons are matched by the translation key quasium.hint.button.<name>. Hidden
            // buttons are skipped, and with no match nothing is pressed.
            screen.children().stream()
                    .filter(child -> child instanceof AbstractButton button && button.visible
                            && button.getMessage().getContents() instanceof TranslatableContents contents
                            && contents.getKey().equals("quasium.hint.button." + name))
                    .findFirst()
                    .ifPresent(button -> ((AbstractButton) button).onPress());
        }
    }

    private static ResourceLocation id(String scene) {
        return ResourceLocation.fromNamespaceAndPath("quasium", scene);
    }

    private static void scale(int value) {
        Minecraft minecraft = Minecraft.getInstance();
        if (startingScale < 0) {
            startingScale = minecraft.options.guiScale().get();
        }
        minecraft.options.guiScale().set(value);
        // Resizing the display makes the new gui scale take effect.
        minecraft.resizeDisplay();
    }
}
