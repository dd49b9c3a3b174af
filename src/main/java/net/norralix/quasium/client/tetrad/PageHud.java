package net.norralix.quasium.client.tetrad;

import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.client.ClientHookahInputHandler;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.Tetrads;
import net.norralix.quasium.ritual.artifact.QuasiumHarness;

import org.jetbrains.annotations.Nullable;

/**
 * Shared helpers of the inscribed page HUD.
 */
public final class PageHud {

    /** The spirit mix pseudo-note. */
    public static final String SPIRIT_MIX = "spirit_mix";

    /**
     * OR'd over the zone colour in overflowZone, which supplies the RGB bits.
     */
    private static final int ZONE_ALPHA = 0x90000000;
    /**
     * Pixels kept clear at the left edge when fitting text that ends at right.
     */
    private static final int EDGE = 2;

    private PageHud() {}

    /** The page the bars show, from the carried tetradex, or null without one. */
    @Nullable
    public static CompiledPage activePage(Player player) {
        ItemStack tetrad = Tetrads.find(player);
        // Without a tetradex, or with an empty active page, nothing is compiled.
        if (tetrad.isEmpty()) return null;
        SpellPage page = SpellTetradItem.contents(tetrad).activePage();
        if (page.isEmpty()) return null;
        return PageCompiler.compile(page, 0, null).orElse(null);
    }

    /** Is there an active page, and a pipe or connected backpack to cast it with? */
    public static boolean ready(Player player) {
        boolean pipe = player.getMainHandItem().is(ModItems.HOOKAH_PIPE.get())
                || player.getOffhandItem().is(ModItems.HOOKAH_PIPE.get());
        // The backpack counts only while the client is connected to it and the harness backpack
        // isn't empty.
        boolean backpack = ClientHookahInputHandler.isConnectedToBackpack()
                && !QuasiumHarness.backpack(player).isEmpty();
        // The page is compiled last, and only when there is a pipe or backpack to cast with.
        return (pipe || backpack) && activePage(player) != null;
    }

    /** The line listing missing tokens. */
    public static Component missing(Font font, String tokens, int right) {
        MutableComponent names = Component.empty();
        String[] ids = tokens.split(",");
        // Tokens are comma separated and trimmed, then joined with ", ".
        for (int i = 0; i < ids.length; i++) {
            names.append(i == 0 ? "" : ", ").append(token(ids[i].trim()));
        }
        MutableComponent line = Component.translatable("quasium.tetrad.hud.missing").append(" ").append(names);
        // The full line, or names alone when that is all that fits.
        return font.width(line) <= right - EDGE ? line : names;
    }

    /** Display name of a line token. */
    public static Component token(String id) {
        NoteType note = NoteType.byId(id);
        if (note != null) return note.displayName();
        if (SPIRIT_MIX.equals(id)) return Component.translatable("quasium.tetrad.hud.spirit_mix");
        return Component.literal(id);
    }

    /** Draws a right-aligned label, trimmed to the room left of its note dots. */
    public static void drawLabel(GuiGraphics graphics, Font font, Component label,
                                 Set<NoteType> notes, int right, int y, int color) {
        // The dots' width plus a 3 pixel gap before the text.
        int dots = notes.isEmpty() ? 0 : TetradArt.dotsWidth(notes) + 3;
        // At least 1, so split always gets a positive width.
        int room = Math.max(1, right - dots - EDGE);
        FormattedCharSequence text = font.width(label) <= room
                ? label.getVisualOrderText()
                : font.split(label, room).getFirst();
        int textX = right - font.width(text);
        graphics.drawString(font, text, textX, y, color, true);
        if (!notes.isEmpty()) {
            TetradArt.dots(graphics, notes, textX - dots, y + 2);
        }
    }

    /** Shades the part of the bar that overflow can still fill, in the spell colour or the overflow target's top note colour. */
    public static void overflowZone(GuiGraphics graphics, CompiledPage page, int x, int y, int length, float capacity, int volume) {
        // A full bar has no room left to shade.
        if (volume >= capacity) return;
        int overflow = PageConfig.OVERFLOW_STEP_ML.getAsInt()
                * PageConfig.OVERFLOW_MAX_STEPS.getAsInt();
        // With length 100, capacity 500, volume 200 and overflow 150, the zone runs from x+40 to
        // x+70. The end is clamped to capacity, so the zone never passes the bar.
        int from = x + Math.round(length * volume / capacity);
        int to = x + Math.round(length * Math.min(capacity, volume + overflow) / capacity);
        String target = page.page().overflow();
        // With no overflow target the spell's own colour is used.
        int color = target.isEmpty() ? page.spell().color() : TetradArt.topColor(target);
        // The zone is 5 pixels tall.
        graphics.fill(from, y, to, y + 5, ZONE_ALPHA | color);
    }
}
