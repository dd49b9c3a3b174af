/*
 * Scripts the screen part of a gallery tour from a starting tick. It stages the lounge, awards
 * every quasium advancement, then opens each book article, Kaifometer tab and hint in turn. Each
 * open is followed by a toast clear, a screenshot and a close, and the method returns the tick
 * after the last step. Every action is handed to ClientShowcase with an absolute tick, so only the
 * spacing arithmetic decides the order.
 */
package net.norralix.quasium.client;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.client.gui.ProgressionBookScreen;
import net.norralix.quasium.client.hint.Hints;
import net.norralix.quasium.mind.client.KaifometerScreen;

/** Tour: every listed article page, the Kaifometer tabs, every hint panel,
 *  each opened, shot with its toasts cleared, then closed. */
final class ModGalleryScreens {
    /**
     * Delay from opening a book or Kaifometer screen to its shot; with shoot's five-tick tail,
     * each such entry advances t by 21 ticks.
     */
    private static final int BOOK_TICKS = 16;
    private static final int HINT_TICKS = 70;

    /** Articles, one book page each. */
    private static final List<String> ARTICLES = List.of(
            "spell_tetrad",
            "page_pyramid",
            "accords",
            "research_smoke_heart",
            "hookah",
            "golem_programs",
            "sultan_of_smoke",
            "smokelands_biomes");
    private static final List<Integer> KAIFOMETER_TABS = List.of(0, 2, 5);
    private static final List<String> HINTS = List.of(
            "hookah_setup",
            "draft_network");

    private ModGalleryScreens() {
    }

    /**
     * Worked total: 40 lead-in ticks, 8 articles × 21, 3 tabs × 21 and 2 hints × 75 give 421, so
     * schedule(100) returns 521.
     */
    static int schedule(int t) {
        ModGallery.stage(t, ModGallery.LOUNGE);
        // Advancements are awarded at t + 2, which is 38 ticks before the first book page is
        // opened at t + 40.
        ClientShowcase.server(t + 2, ModGalleryScreens::openEveryArticle);
        t += 40;
        for (String a : ARTICLES) {
            // t is reassigned below, so the lambda captures this final copy of the tick.
            final int at = t;
            ClientShowcase.at(at, () -> Minecraft.getInstance().setScreen(ProgressionBookScreen.openAt(id(a))));
            t = shoot(t + BOOK_TICKS, "book_" + a);
        }
        for (int page : KAIFOMETER_TABS) {
            final int tab = page;
            ClientShowcase.at(t, () -> Minecraft.getInstance().setScreen(new KaifometerScreen()));
            ClientShowcase.at(t + 3, () -> ClientAutotestMind.clickTab(tab));
            t = shoot(t + BOOK_TICKS, "kaifometer_" + tab);
        }
        for (String h : HINTS) {
            final ResourceLocation locator = id(h);
            ClientShowcase.at(t, () -> Hints.open(locator, null));
            t = shoot(t + HINT_TICKS, "hint_" + h);
        }
        return t;
    }

    /** Clears toasts, takes the shot, then closes the screen. */
    private static int shoot(int at, String name) {
        // For shoot(100), toasts are cleared at 98, the shot is taken at 100, the screen is closed
        // at 103, and 105 is returned as the next free tick.
        ClientShowcase.at(at - 2, () -> Minecraft.getInstance().getToasts().clear());
        ClientShowcase.shot(at, "gallery_screen_" + name);
        ClientShowcase.at(at + 3, () -> Minecraft.getInstance().setScreen(null));
        return at + 5;
    }

    /** Awards every criterion of every mod advancement. */
    private static void openEveryArticle(ServerPlayer player) {
        for (AdvancementHolder advancement : player.server.getAdvancements().getAllAdvancements()) {
            if (!advancement.id().getNamespace().equals("quasium")) {
                continue;
            }
            advancement.value().criteria().keySet().forEach(criterion ->
                    player.getAdvancements().award(advancement, criterion));
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }
}
