/*
 * Shows a pulse bar above the hotbar for a lit brazier the local player is linked to, and sends
 * use-key presses to the server tagged with client game time. Both paths rely on target(), which
 * finds a brazier only while a hookah pipe is held. That is either the brazier the pipe is hooked
 * to, or, with a backpack connection and a worn harness, the nearest pulsing brazier within the
 * synced link radius. render places the bar over the taller hotbar side, then raises both gui
 * heights so later overlays stack above it.
 */
package net.norralix.quasium.ritual.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Comparator;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.BossEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.client.ClientHookahInputHandler;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.item.HookahPipeItem;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.artifact.QuasiumHarness;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualPressPacket;
import net.norralix.quasium.ritual.brazier.RitualPulse;
import net.norralix.quasium.ritual.brazier.RitualSite;

import org.jetbrains.annotations.Nullable;

/**
 * Shows a lit brazier's pulse as a marker sweeping a bar centred above the hotbar, and sends the
 * player's use presses to the server.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class PulseIndicator {

    /** Width of the pulse bar in GUI pixels. */
    private static final int BAR_WIDTH = 100;
    private static final int ROW = 10;
    private static final int MARKER = 0xFFFFFFFF;
    /** Marker colour while the pulse is on the beat. */
    private static final int MARKER_ON_BEAT = 0xFFFFD27A;

    private PulseIndicator() {
    }

    @SubscribeEvent
    public static void onMouse(InputEvent.MouseButton.Pre event) {
        // Only the press action counts, not release or repeat, so each click sends at most one
        // packet.
        if (event.getAction() == InputConstants.PRESS
                && Minecraft.getInstance().options.keyUse.matchesMouse(event.getButton())) {
            pressed();
        }
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (event.getAction() == InputConstants.PRESS
                && Minecraft.getInstance().options.keyUse.matches(event.getKey(), event.getScanCode())) {
            pressed();
        }
    }

    private static void pressed() {
        Minecraft minecraft = Minecraft.getInstance();
        // Presses made while any screen is open are ignored, so clicks inside menus never reach
        // the ritual.
        if (minecraft.screen != null) return;
        RitualBrazierBlockEntity brazier = target(minecraft);
        // The moment of the press travels with it, so the server judges the client's timing.
        if (brazier != null) {
            PacketDistributor.sendToServer(new RitualPressPacket(brazier.getBlockPos(), now(minecraft)));
        }
    }

    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui) return;

        RitualBrazierBlockEntity brazier = target(minecraft);
        RitualPulse pulse = brazier != null ? brazier.pulse() : null;
        if (pulse == null) return;

        double now = (double) minecraft.level.getGameTime() + delta.getGameTimeDeltaPartialTick(false);

        Gui gui = minecraft.gui;
        int x = graphics.guiWidth() / 2 - BAR_WIDTH / 2;
        // The bar sits above whichever hotbar side is stacked higher, so it does not cover other
        // status rows.
        int y = graphics.guiHeight() - Math.max(gui.leftHeight, gui.rightHeight) + 2;

        // windowMs is used as a half-width on each side of centre. For example, a 200 ms window in
        // a 1000 ms period gives 20 pixels per side, a green span from 30 to 70.
        int windowHalf = (int) Math.round((double) pulse.windowMs() / pulse.periodMs() * BAR_WIDTH);
        int center = BAR_WIDTH / 2;
        GuiBars.track(graphics, BossEvent.BossBarColor.WHITE, x, y, BAR_WIDTH);
        // The hit window is centred on the beat.
        GuiBars.fill(graphics, BossEvent.BossBarColor.GREEN, x, y, center - windowHalf, center + windowHalf);

        // Adding 0.5 puts phase 0 at the bar's centre, and the fractional part maps onto pixels 0
        // to 99. For example, phase 0 gives sweep 0.5 and a marker at x + round(49.5) = x + 50.
        double sweep = pulse.phase(now) + 0.5;
        int marker = x + (int) Math.round((sweep - Math.floor(sweep)) * (BAR_WIDTH - 1));
        graphics.fill(marker, y - 2, marker + 1, y + 5 + 2, pulse.onBeat(now) ? MARKER_ON_BEAT : MARKER);

        // Raising both heights reserves one row, so overlays drawn later sit above the bar.
        gui.leftHeight += ROW;
        gui.rightHeight += ROW;
    }

    /**
     * A lit brazier this player may play: the one the hookah pipe is connected to, or, when the pipe
     * is connected to the backpack and the Quasium Harness is worn, the nearest lit brazier within
     * the harness link radius.
     */
    @Nullable
    private static RitualBrazierBlockEntity target(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null || !HookahPipeItem.holdsPipe(player)) return null;

        BlockPos hooked = ClientHookahInputHandler.getConnectedHookahPos();
        if (hooked != null) {
            // A hooked brazier takes priority. If it is not pulsing, no target is returned; there
            // is no fallback to the harness search.
            return minecraft.level.getBlockEntity(hooked) instanceof RitualBrazierBlockEntity brazier
                    && brazier.pulse() != null ? brazier : null;
        }

        if (!ClientHookahInputHandler.isConnectedToBackpack() || !QuasiumHarness.worn(player)) return null;
        int reach = ConfigArgs.synced(RitualConfig.HARNESS_LINK_RADIUS);
        // The reach bounds the site search. The squared-distance filter then keeps only braziers
        // whose centre lies within the radius of the player's exact position, and the closest of
        // those wins.
        return RitualSite.braziers(minecraft.level, player.blockPosition(), reach).stream()
                .filter(brazier -> brazier.pulse() != null)
                .filter(brazier -> brazier.getBlockPos().getCenter().distanceToSqr(player.position()) <= reach * reach)
                .min(Comparator.comparingDouble(brazier -> brazier.getBlockPos().getCenter().distanceToSqr(player.position())))
                .orElse(null);
    }

    private static double now(Minecraft minecraft) {
        // This uses the same time base as render, so the press time sent to the server matches
        // where the marker was drawn.
        return (double) minecraft.level.getGameTime() + minecraft.getTimer().getGameTimeDeltaPartialTick(false);
    }
}
