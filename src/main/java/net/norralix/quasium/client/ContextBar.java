package net.norralix.quasium.client;

import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.norralix.quasium.client.tetrad.PageHud;
import net.norralix.quasium.data.KaifAbilitiesHandler;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PageLabels;

import org.jetbrains.annotations.Nullable;

/**
 * The bottom-center contextual bar that takes the experience bar's place. A lungs meter while
 * breathing or with a page ready; otherwise, while the Kaifometer is held, the kaif score.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class ContextBar {

    /**
     * These vanilla layers are cancelled only while the bar is shown, so the experience display
     * returns whenever the bar is not.
     */
    private static final Set<ResourceLocation> REPLACED = Set.of(
            VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.EXPERIENCE_LEVEL);
    private static final Component LUNGS = Component.translatable("quasium.hud.lungs");

    /**
     * Same width as the vanilla experience bar. The x offset of 91 in render is half of it, which
     * centers the bar.
     */
    private static final int LENGTH = 182;
    private static final int GAP = 4;
    private static final int TEXT = 0xFFFFFF;
    private static final int GOLD = 0xFFFFD27A;
    private static final int CHOKE = 0xFFE04040;

    private ContextBar() {}

    @SubscribeEvent
    public static void onRegisterLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.EXPERIENCE_BAR,
                ResourceLocation.fromNamespaceAndPath("quasium", "context_bar"),
                ContextBar::render);
    }

    @SubscribeEvent
    public static void onLayer(RenderGuiLayerEvent.Pre event) {
        // Uses the same shown test as render, so the vanilla bar is never hidden without this one
        // drawn in its place.
        if (REPLACED.contains(event.getName())
                && shown(Minecraft.getInstance().player)) {
            event.setCanceled(true);
        }
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (!shown(player) || minecraft.options.hideGui) return;

        int x = graphics.guiWidth() / 2 - 91;
        int y = graphics.guiHeight() - 29;
        if (breathing() || PageHud.ready(player)) {
            lungs(graphics, minecraft.font, player, x, y);
        } else {
            // Neither breathing nor a page ready: the bar shows for the held Kaifometer.
            kaif(graphics, minecraft.font, x, y);
        }
    }

    /**
     * Whether the bar is drawn in place of the experience bar: never for spectators or while
     * riding a jumpable vehicle.
     */
    private static boolean shown(LocalPlayer player) {
        // Vanilla uses this spot for the jump meter while riding a jumpable vehicle, so the bar
        // steps aside.
        if (player == null || player.isSpectator() || player.jumpableVehicle() != null) return false;
        return breathing() || PageHud.ready(player)
                || player.getMainHandItem().is(ModItems.KAIFOMETER.get())
                || player.getOffhandItem().is(ModItems.KAIFOMETER.get());
    }

    /** True while a spell is forming, air is held, or notes are missing. */
    private static boolean breathing() {
        return ClientMagicData.spell() != null || ClientMagicData.lungs() > 0
                || !ClientMagicData.missingNotes().isEmpty();
    }

    private static void lungs(GuiGraphics graphics, Font font, Player player, int x, int y) {
        ResourceLocation spell = ClientMagicData.spell();
        float capacity = ClientMagicData.capacity();
        float lungs = ClientMagicData.lungs();
        CompiledPage page = PageHud.activePage(player);
        // Choking once the breath has been held past three quarters of the cough time
        boolean choking = ClientMagicData.coughTicks() > 0
                && ClientMagicData.holdTicks() > ClientMagicData.coughTicks() * 3 / 4;
        // While choking the bar blinks red every three ticks
        boolean blink = choking && player.tickCount / 3 % 2 == 0;
        // Purple once the lungs hold enough for the spell's cost
        boolean ready = spell != null && lungs >= ClientMagicData.cost();
        GuiBars.bar(graphics, blink ? BossEvent.BossBarColor.RED
                : (ready ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.WHITE),
                x, y, LENGTH, lungs / capacity);
        // The cost mark: the spell's cost when known, otherwise the active page's volume
        int volume = spell != null && ClientMagicData.cost() > 0 ? ClientMagicData.cost()
                : page == null ? 0 : page.volume();
        if (page != null && volume > 0) PageHud.overflowZone(graphics, page, x, y, LENGTH, capacity, volume);
        // Clamped to the bar end. Capacity 40 with volume 10 puts the mark at round(0.25 × 182) =
        // 46 px.
        if (volume > 0) mark(graphics, x + Math.round(Math.min(1f, volume / capacity) * LENGTH), y);

        // The label is drawn so it ends GAP pixels left of the bar.
        label(graphics, font, spell, page, x - GAP, y - 3);

        String amount = Math.round(lungs) + "/" + ClientMagicData.capacity();
        int right = labelRight(graphics, font, amount, x, y, TEXT);
        // The threshold keeps a multiplier of essentially 1 from showing as x1.00. It blinks red
        // with the bar while choking.
        if (ClientMagicData.charge() > 1.001f) {
            graphics.drawString(font, String.format("x%.2f", ClientMagicData.charge()), right + GAP, y - 3,
                    blink ? CHOKE : GOLD, true);
        }
    }

    /**
     * The label left of the bar: the missing notes if any, else the active page's label,
     * else the stored page label, the spell's display name, or "Lungs".
     */
    private static void label(GuiGraphics graphics, Font font, @Nullable ResourceLocation spell,
            @Nullable CompiledPage page, int right, int y) {
        String missing = ClientMagicData.missingNotes();
        if (!missing.isEmpty()) {
            PageHud.drawLabel(graphics, font, PageHud.missing(font, missing, right),
                    Set.of(), right, y, CHOKE);
        } else if (page != null) {
            PageHud.drawLabel(graphics, font, PageLabels.of(PageCasting.label(page.page())),
                    page.notes(), right, y, TEXT);
        } else {
            String label = ClientMagicData.pageLabel();
            Component text = label.isEmpty() ? (spell == null ? LUNGS : Spell.displayName(spell))
                    : PageLabels.of(label);
            PageHud.drawLabel(graphics, font, text, Set.of(), right, y, TEXT);
        }
    }

    /**
     * The kaif bar: a white track with a rank-tinted fill growing from the center toward
     * the sign of the score, the rank name on the left and {@code kaif/100} on the right.
     */
    private static void kaif(GuiGraphics graphics, Font font, int x, int y) {
        int kaif = ClientKaifData.getKaifValue();
        KaifAbilitiesHandler.RankInfo rank = KaifAbilitiesHandler.getKaifRank(kaif);
        int center = LENGTH / 2;
        // The fill grows from the center by the score's share of half the bar. A score of -50
        // gives round(0.5 × 91) = 46 px, filling from 45 to 91. A score of ±100 reaches the end.
        int reach = Math.round(Math.abs(kaif) / 100f * center);
        GuiBars.track(graphics, BossEvent.BossBarColor.WHITE, x, y, LENGTH);
        // The tint applies to the fill drawn next.
        GuiBars.tint(graphics, rank.color());
        GuiBars.fill(graphics, BossEvent.BossBarColor.WHITE, x, y,
                kaif < 0 ? center - reach : center, kaif < 0 ? center : center + reach);
        // Resets the tint so the mark and the labels keep their own colors.
        graphics.setColor(1f, 1f, 1f, 1f);
        // The center mark stands for a score of zero.
        mark(graphics, x + center, y);
        labelLeft(graphics, font, Component.translatable(rank.translationKey()), x, y, rank.color());
        labelRight(graphics, font, kaif + "/100", x, y, TEXT);
    }

    /** A one-pixel gold mark rising a pixel above and below the bar. */
    private static void mark(GuiGraphics graphics, int x, int y) {
        // Spans y-1 to y+6, one pixel beyond a five-pixel-tall bar on each side.
        graphics.fill(x, y - 1, x + 1, y + 5 + 1, GOLD);
    }

    private static void labelLeft(GuiGraphics graphics, Font font, Component text,
                                  int x, int y, int color) {
        // Right-aligned so the text ends GAP pixels left of the bar. The y-3 offset centers the
        // text on the bar.
        graphics.drawString(font, text, x - GAP - font.width(text), y - 3, color, true);
    }

    /** Draws the right-hand label and returns its right edge for anything stacking beside it. */
    private static int labelRight(GuiGraphics graphics, Font font, String text,
                                  int x, int y, int color) {
        int left = x + LENGTH + GAP;
        graphics.drawString(font, text, left, y - 3, color, true);
        return left + font.width(text);
    }
}
