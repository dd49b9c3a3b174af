/*
 * Handles the flip key on the client: it registers the binding, then each client tick tells a
 * short tap, which asks the server to turn the carried tetrad's page, from a hold, which opens the
 * page wheel. The only state is heldTicks, kept across ticks and cleared whenever the key is
 * released, a screen is open or there is no player. Using a tetrad item opens its screen, and
 * loose torn pages get tooltip lines describing their spell.
 */
package net.norralix.quasium.client.tetrad;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.magic.page.TetradPackets;
import net.norralix.quasium.magic.page.Tetrads;

import org.lwjgl.glfw.GLFW;

/**
 * Flipping the pages of the carried tetrad.
 *
 * <p>A quick tap turns a page. Held, the page wheel comes up.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class TetradKeys {
    /**
     * Registered through onRegisterKeys, and active only in game, not while a screen has focus.
     */
    public static final KeyMapping FLIP = new KeyMapping("key.quasium.page_flip",
        KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 82,
        "key.categories.quasium");

    /** Ticks held before a press opens the wheel instead of flipping the page. */
    private static final int HOLD_TICKS = 6;

    /**
     * Counts the consecutive ticks the key has been down; it grows past HOLD_TICKS during a long
     * hold and is zeroed on release.
     */
    private static int heldTicks;

    private TetradKeys() {
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(FLIP);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        boolean clicked = false;
        // Every queued click is drained, so a press that starts and ends between two ticks still
        // shows up as clicked even though isDown is already false.
        while (FLIP.consumeClick()) {
            clicked = true;
        }

        // Zeroing here stops a press carried into or out of a screen from being read later as a
        // tap.
        if (player == null || minecraft.screen != null) {
            heldTicks = 0;
            return;
        }

        if (FLIP.isDown()) {
            // Equality rather than at-least fires the wheel once per hold. For example, held for 8
            // ticks: the wheel opens on tick 6, and on release heldTicks is 8, so no flip is sent
            // either. If openWheel finds nothing to show, that long press does nothing.
            if (++heldTicks == HOLD_TICKS) {
                openWheel(minecraft, player);
            }
            return;
        }

        // A tap, or a press short enough that it was already released by this tick.
        // Shift sends the flip the other way.
        boolean tapped = heldTicks > 0 && heldTicks < HOLD_TICKS
            || heldTicks == 0 && clicked;
        heldTicks = 0;
        // Shift sends -1 to turn back a page, otherwise +1 turns forward.
        if (tapped && !Tetrads.find(player).isEmpty()) {
            TetradPackets.sendFlip(player.isShiftKeyDown() ? -1 : 1);
        }
    }

    /**
     * Opens the tetrad screen when a tetrad is used. Nothing is cancelled.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // The event fires on both sides; only the client opens the screen, and the server side
        // still handles the use.
        if (!event.getLevel().isClientSide()
            || !(event.getItemStack().getItem() instanceof SpellTetradItem)) {
            return;
        }
        Minecraft.getInstance().setScreen(
            new TetradScreen(event.getHand(), event.getItemStack().getHoverName()));
    }

    /**
     * Reads the spell through a loose page.
     */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(PageRegistry.TORN_PAGE.get())) {
            return;
        }
        // A page with no stored component reads as empty and gets the blank line.
        SpellPage page = stack.getOrDefault(PageRegistry.PAGE.get(), SpellPage.EMPTY);
        List<Component> tooltip = event.getToolTip();
        if (page.isEmpty()) {
            tooltip.add(Component.translatable("quasium.tetrad.torn.blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(PageList.label(page).copy().withStyle(ChatFormatting.YELLOW));
        tooltip.add(PageList.composition(page).copy().withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("quasium.tetrad.torn.hint").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Whether the flip binding is physically down, mouse buttons included. */
    public static boolean flipHeld() {
        InputConstants.Key key = FLIP.getKey();
        long window = Minecraft.getInstance().getWindow().getWindow();
        // Polls the window's live input state directly. Any binding type other than mouse or
        // keysym reports false.
        if (key.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
        }
        return key.getType() == InputConstants.Type.KEYSYM
            && InputConstants.isKeyDown(window, key.getValue());
    }

    private static void openWheel(Minecraft minecraft, LocalPlayer player) {
        ItemStack tetrad = Tetrads.find(player);
        if (tetrad.isEmpty()) {
            return;
        }
        TetradContents contents = SpellTetradItem.contents(tetrad);
        // allMatch is also true for a tetrad with no pages at all, so the wheel stays closed then
        // too.
        if (contents.pages().stream().allMatch(SpellPage::isEmpty)) {
            return;
        }
        minecraft.setScreen(new PageWheelScreen(contents, true));
    }
}
