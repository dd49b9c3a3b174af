package net.norralix.quasium.client;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.norralix.quasium.client.gui.ProgressionBookScreen;
import net.norralix.quasium.integration.emi.EmiAutotest;
import net.norralix.quasium.item.ModItems;
import org.lwjgl.glfw.GLFW;

/**
 * The reference book and recipe viewer.
 * The book is opened by calling {@code Minecraft.setScreen} directly.
 */
final class ClientAutotestBook {

    /**
     * Ticks per capture: open at +0, shot at +10, close at +13, and the next capture starts at
     * +16, leaving three idle ticks after each close.
     */
    private static final int STEP = 16;

    /** The advancements granted before the book is opened. */
    private static final List<String> OPENED = List.of(
            "progression/found_seeds",
            "progression/first_tobacco",
            "progression/obtained_backpack_hookah",
            "progression/obtained_anvil",
            "smokecraft/first_distill");

    /** The recipes the player is given as already known; the mod's other recipes are taken away. */
    private static final List<String> KNOWN = List.of(
            "raw_briquette_from_charcoal_and_clay",
            "charcoal_22_from_briquette_stonecutting",
            "quasium_anvil_from_quasium_blocks",
            "hookah_bowl_from_smelting_unfired_hookah_bowl",
            "aroma_vial_mint",
            "hookah_block",
            "hookah_pipe");

    private ClientAutotestBook() {
    }

    /** Opens and captures the book, then the recipe viewer if it is loaded. */
    static int schedule(int start) {
        // The grants in prepare run first, and toasts are cleared at start + 15. The first book
        // opens at start + 20, so no toast shows in the shots.
        ClientAutotest.server(start, ClientAutotestBook::prepare);
        ClientAutotest.client(start + STEP - 1, () -> Minecraft.getInstance().getToasts().clear());
        int at = start + STEP + 4;

        at = book(at, "41_book_intro", "introduction");
        at = book(at, "42_book_recipes", "charcoal");
        at = book(at, "43_book_recipe_open", "calloud");
        at = book(at, "44_book_locked_article", "overdose");
        at = book(at, "45_book_anvil", "backpack_hookah");
        at = book(at, "46_book_golems", "golems");

        // The tobacco article.
        at = book(at, "61_book_tobacco", "regular_tobacco");

        // Its crafting recipe is the second page, reached by one press of the right arrow key.
        at = page(at, "62_book_tobacco_recipe", "regular_tobacco", 1);

        // Aroma is on the fourth page.
        at = page(at, "64_book_aroma", "regular_tobacco", 3);

        // The hookah article.
        at = book(at, "63_book_hookah", "hookah");

        // The second page, reached by the keyboard exactly as the player does it.
        ClientAutotest.client(at, () -> open("draft"));
        // This follows book()'s timing: the key press comes four ticks after opening and the shot
        // at +10.
        ClientAutotest.client(at + 4, () -> Minecraft.getInstance().screen
                .keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0));
        ClientAutotest.shot(at + 10, "47_book_page_two");
        ClientAutotest.client(at + 13, ClientAutotestBook::close);
        at += 16;

        // Hovering an article tab shows its tooltip.
        ClientAutotest.client(at, () -> open("charcoal"));
        // Index 2 is the third tab from the top. tabX and tabY give its centre in gui units.
        ClientAutotest.client(at + 4, () -> point(tabX(), tabY(2)));
        ClientAutotest.shot(at + 10, "48_book_tab_tooltip");
        ClientAutotest.client(at + 13, ClientAutotestBook::close);
        at += 16;

        // The book follows the window: here at 1080p.
        ClientAutotest.client(at, () -> ClientAutotest.resize(1920, 1080));
        ClientAutotest.client(at + 3, () -> open("introduction"));
        ClientAutotest.shot(at + 10, "49_book_1080p");
        ClientAutotest.client(at + 13, () -> {
            close();
            ClientAutotest.resize(854, 480);
        });

        // The smallest window, where the frame is smallest of all.
        ClientAutotest.client(at + 16, () -> open("tobacco_crops"));
        ClientAutotest.shot(at + 23, "50_book_854x480");
        // This leaves the window at 1280x720. The two sizes together take 30 ticks.
        ClientAutotest.client(at + 26, () -> {
            close();
            ClientAutotest.resize(1280, 720);
        });
        at += 30;

        // Without EMI the two viewer shots are skipped, and the sequence ends 34 ticks sooner.
        if (!ModList.get().isLoaded("emi")) {
            return at;
        }
        // The viewer for a recipe the player has not found…
        ClientAutotest.client(at, () -> EmiAutotest.showRecipes(ModItems.CALLOUD.get()));
        ClientAutotest.shot(at + 12, "51_emi_recipe_locked");
        // …and for a recipe the player knows.
        ClientAutotest.client(at + 15, () -> EmiAutotest.showRecipes(ModItems.CHARCOAL_22.get()));
        ClientAutotest.shot(at + 27, "52_emi_recipe_known");
        // close() clears whatever screen is open, so it also shuts the viewer.
        ClientAutotest.client(at + 30, ClientAutotestBook::close);
        return at + 34;
    }

    /** Captures a book's opening page. */
    private static int book(int at, String name, String article) {
        ClientAutotest.client(at, () -> open(article));
        ClientAutotest.shot(at + 10, name);
        ClientAutotest.client(at + 13, ClientAutotestBook::close);
        return at + STEP;
    }

    /** Captures the page reached by pressing the arrow key that many times. */
    private static int page(int at, String name, String article, int turns) {
        // Presses fall on consecutive ticks from +3, so at most seven turns land before the shot
        // at +10. Three turns press at +3, +4 and +5.
        ClientAutotest.client(at, () -> open(article));
        for (int turn = 0; turn < turns; turn++) {
            ClientAutotest.client(at + 3 + turn, () -> Minecraft.getInstance().screen
                    .keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0));
        }
        ClientAutotest.shot(at + 10, name);
        ClientAutotest.client(at + 13, ClientAutotestBook::close);
        return at + STEP;
    }

    /**
     * Takes the mod's recipes from the player, gives back the known ones, and grants every
     * criterion of the listed advancements.
     */
    private static void prepare(ServerPlayer player) {
        // Order matters: every quasium recipe is reset first and the KNOWN ones are then awarded
        // back. The other way round, the reset would take them away too.
        List<RecipeHolder<?>> ours = player.server.getRecipeManager().getRecipes().stream()
                .filter(recipe -> "quasium".equals(recipe.id().getNamespace()))
                .toList();
        player.resetRecipes(ours);
        player.awardRecipesByKey(KNOWN.stream().map(ClientAutotestBook::id).toList());
        for (String advancement : OPENED) {
            AdvancementHolder holder = player.server.getAdvancements().get(id(advancement));
            // An advancement id that is not loaded is skipped without error.
            if (holder != null) {
                // Every criterion is awarded, so the advancement completes whatever its
                // requirements are.
                holder.value().criteria().keySet()
                        .forEach(criterion -> player.getAdvancements().award(holder, criterion));
            }
        }
    }

    /** Opens the book on an article by setting the screen directly. */
    private static void open(String article) {
        Minecraft.getInstance().setScreen(ProgressionBookScreen.openAt(id(article)));
    }

    /** Closes whatever screen is open, moving the pointer off the gui first. */
    private static void close() {
        // Moving the pointer to the corner first keeps a hover from carrying into the next screen
        // opened.
        point(-1, -1);
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * This gives the horizontal centre of the article tabs. The frame is 340 wide, or width - 44
     * when narrower, centred with a 28 offset, and the tab centre sits 18 left of it. At a scaled
     * width of 427, frameW = 340 and x = 115 / 2 - 18 = 39. The pointer only lands on a tab while
     * these numbers agree with the book screen's layout.
     */
    private static int tabX() {
        Minecraft minecraft = Minecraft.getInstance();
        int width = minecraft.getWindow().getGuiScaledWidth();
        int frameW = Math.min(340, width - 28 - 16);
        return (width - frameW + 28) / 2 - 18;
    }

    /** The vertical centre of the article tab at the given index. */
    private static int tabY(int index) {
        int height = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        // Frame height is the smaller of MAX_HEIGHT and height - 8, centred vertically. Tabs are
        // 28 apart and 14 is half a tab, so index 2 is 70 below the frame's top.
        return (height - Math.min(ProgressionBookScreen.MAX_HEIGHT, height - 8)) / 2 + index * 28 + 14;
    }

    /**
     * Places the pointer over a point of the gui by setting the mouse handler's position directly.
     *
     * <p>Negative coordinates put it at the window's corner.
     */
    private static void point(int guiX, int guiY) {
        Minecraft minecraft = Minecraft.getInstance();
        // This is screen pixels per gui unit, taken from the width alone. The 0.5 aims at the
        // middle of the gui pixel, so in a 1280-wide window at scale 2, guiX 39 becomes 79.0.
        double scale = (double) minecraft.getWindow().getScreenWidth()
                / minecraft.getWindow().getGuiScaledWidth();
        double x = guiX < 0 ? 0 : (guiX + 0.5) * scale;
        double y = guiY < 0 ? 0 : (guiY + 0.5) * scale;
        // The fields are private, so they are set by reflection under these names.
        ObfuscationReflectionHelper.setPrivateValue(MouseHandler.class, minecraft.mouseHandler, x, "xpos");
        ObfuscationReflectionHelper.setPrivateValue(MouseHandler.class, minecraft.mouseHandler, y, "ypos");
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }
}
