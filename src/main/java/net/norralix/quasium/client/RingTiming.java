package net.norralix.quasium.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.MagicMath;
import net.norralix.quasium.network.ExhalePacket;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * The timing bar of a hookah pull as the player sees it. How far through the ring a pull is
 * comes from the client's clock asked through {@link MagicMath}; the server classifies the
 * exhale. The pull is timed with {@link System#currentTimeMillis}.
 */
@OnlyIn(Dist.CLIENT)
public final class RingTiming {
    /** Width of the bar in pixels. */
    private static final int BAR_WIDTH = 100;

    /** Pixels claimed above the status bars. */
    private static final int ROW = 10;

    /** -1 = no pull running; otherwise the wall-clock time the sweep began. */
    private static long pullStartedAt = -1L;

    /** Game time before which no new pull may begin — the breath after an exhale. */
    private static long breathAt;

    /**
     * The server ended a pull while the use key is still held: no new pull until it is
     * released.
     */
    private static boolean heldBack;

    private RingTiming() {}

    public static void pullStarted() {
        pullStartedAt = System.currentTimeMillis();
    }

    /**
     * Report the pull's offset to the server, but only if the player is still sneaking.
     */
    public static void pullReleased(Player player) {
        // Releasing without sneaking sends nothing. Either way, the pull ends and the breath pause
        // starts.
        if (pullStartedAt >= 0 && player.isShiftKeyDown()) {
            PacketDistributor.sendToServer(new ExhalePacket(
                    (int) MagicMath.ringOffsetMs(System.currentTimeMillis() - pullStartedAt)));
        }
        pullStartedAt = -1L;
        catchBreath(player);
    }

    /** The server ended the pull it holds. */
    public static void stoppedByServer() {
        PuffSoundPlayer.stop();
        Player player = Minecraft.getInstance().player;
        // Nothing is reset unless the pipe is still in use here.
        if (player != null && player.isUsingItem()
                && player.getUseItem().is(ModItems.HOOKAH_PIPE.get())) {
            player.stopUsingItem();
            pullStartedAt = -1L;
            // This latch blocks a fresh pull while the use key remains held after the server's
            // stop.
            heldBack = true;
            catchBreath(player);
        }
    }

    /** Clear the latch when the key is finally let go — only then may a pull begin again. */
    public static void tick(Minecraft minecraft) {
        if (heldBack && !minecraft.options.keyUse.isDown()) {
            heldBack = false;
        }
    }

    public static boolean breathReady(Level level) {
        return !heldBack && level.getGameTime() >= breathAt;
    }

    public static void forget() {
        pullStartedAt = -1L;
        // Zero makes breathReady depend only on the latch.
        breathAt = 0L;
        heldBack = false;
    }

    /** Uses the synced breath recovery, converted from milliseconds to ticks. */
    private static void catchBreath(Player player) {
        // This converts at 20 ticks per second with integer division: 1500 ms gives 30 ticks, and
        // 1499 ms gives 29.
        breathAt = player.level().getGameTime()
                + ConfigArgs.synced(Config.BREATH_RECOVERY_MS) * 20 / 1000;
    }

    /**
     * The raw pull offset in client time; Long.MAX_VALUE when no pull is running.
     */
    static long currentOffsetMs() {
        // The sentinel is larger than any real offset.
        return pullStartedAt < 0 ? Long.MAX_VALUE
                : MagicMath.ringOffsetMs(System.currentTimeMillis() - pullStartedAt);
    }

    /** The sweep bounces: to the end of the bar and back. */
    public static double markerPosition(long elapsedMs) {
        // This is a 1600 ms round trip: 0 ms gives 0.0, 400 gives 0.5, 800 gives 1.0, 1200 gives
        // 0.5, and 1600 is back at 0.0.
        long lap = elapsedMs % 1600L;
        return lap < 800L
                ? lap / 800.0
                : 2.0 - lap / 800.0;
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // The bar is drawn only while a timed pull runs, the GUI is shown, and the player is
        // sneaking and using the pipe.
        if (pullStartedAt < 0 || player == null || minecraft.options.hideGui
                || !player.isShiftKeyDown() || !player.isUsingItem()
                || !player.getUseItem().is(ModItems.HOOKAH_PIPE.get())) {
            return;
        }
        Gui gui = minecraft.gui;
        int x = graphics.guiWidth() / 2 - BAR_WIDTH / 2;
        // The next free row above the status bars, whose height depends on which of them
        // are showing.
        int y = graphics.guiHeight() - Math.max(gui.leftHeight, gui.rightHeight) + 2;

        // 800 ms spans the whole bar. The window is halved to each side of centre, so 200 ms gives
        // round(12.5) = 13 px each way. The perfect span is not halved.
        int window = (int) Math.round(ConfigArgs.synced(Config.RING_WINDOW_MS) / 2.0
                / 800.0 * BAR_WIDTH);
        int perfect = (int) Math.round(ConfigArgs.synced(Config.RING_PERFECT_MS)
                / 800.0 * BAR_WIDTH);
        int center = BAR_WIDTH / 2;
        GuiBars.track(graphics, BossEvent.BossBarColor.WHITE, x, y, BAR_WIDTH);
        GuiBars.fill(graphics, BossEvent.BossBarColor.GREEN, x, y,
                center - window, center + window);
        // Yellow is drawn after green, so the perfect zone sits on top of the window.
        GuiBars.fill(graphics, BossEvent.BossBarColor.YELLOW, x, y,
                center - perfect, center + perfect);

        // Scaling by BAR_WIDTH - 1 keeps the 1-px marker inside the bar: at 1.0 it lands on x +
        // 99.
        int marker = x + (int) Math.round(markerPosition(
                System.currentTimeMillis() - pullStartedAt) * (BAR_WIDTH - 1));
        // The marker reaches 2 px above and below the bar.
        graphics.fill(marker, y - 2, marker + 1, y + 5 + 2, 0xFFFFFFFF);

        // Claim this row, so anything stacked above stays off the bar.
        gui.leftHeight += ROW;
        gui.rightHeight += ROW;
    }
}
