/*
 * Schedules the mind tour from tick t. A server step first places a research table and fills the
 * player's kaif, scans, insight, tolerances, dreams, perks, titles and stats. Then seven
 * kaifometer tabs, the research table menu, five progression book articles and three dialog
 * screens are each opened, shot and closed. Last, a smoke phantom and a hookah ghost are spawned,
 * shot and discarded. Each helper takes a start tick, schedules its steps and returns the tick
 * after them, and schedule threads that value through so segments never overlap. The screens show
 * the data prepare sets, so prepare runs first and ends by syncing it.
 */
package net.norralix.quasium.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.mind.client.ComaScreen;
import net.norralix.quasium.mind.client.GhostDealScreen;
import net.norralix.quasium.mind.client.LucidDreamScreen;

/**
 * Screenshots of the mind features: kaifometer tabs, the research table, progression book
 * articles, dialog screens and the ghost entities.
 */
final class ClientAutotestMind {

    private static final BlockPos TABLE = ClientAutotest.ORIGIN.offset(2, 0, -2);
    // Tick spacing of one kaifometer tab screenshot and the number of tabs
    private static final int STEP = 16;
    /**
     * Tabs 0 to 6 give shot names "80" to "86", just before "87_research_table"; the "8" + tab
     * naming stays two digits only while tab is below 10.
     */
    private static final int TABS = 7;
    /** Subjects marked as scanned before the tour. */
    private static final List<String> SCANNED = List.of(
            "coal", "sugar", "bone", "entity_phantom", "entity_zombie", "phantom_membrane");

    private ClientAutotestMind() {}

    static int schedule(int t) {
        ClientAutotest.server(t, ClientAutotestMind::prepare);
        // Waits 25 ticks after prepare. Seven tabs of 16 ticks take 112 ticks, so the table opens
        // at t + 137 measured from the original t.
        t += 25;
        for (int tab = 0; tab < TABS; tab++) {
            t = kaifometerTab(t, tab);
        }
        // Relies on prepare having placed the table at TABLE at least 137 ticks earlier.
        ClientAutotest.server(t, player -> player.openMenu(
                (net.norralix.quasium.mind.table.ResearchTableBlockEntity)
                        player.level().getBlockEntity(TABLE), TABLE));
        ClientAutotest.shot(t + 20, "87_research_table");
        ClientAutotest.client(t + 23, () -> Minecraft.getInstance().player.closeContainer());
        // The table segment takes 30 ticks: open, shot at +20, close at +23.
        t += 30;
        // Progression book articles: locked, studied, school, perk and dreams
        t = book(t, "88_book_research_locked", "research_smoke_cannon");
        t = book(t, "89_book_research_open", "research_smoke_fume");
        t = book(t, "90_book_research_school", "research_notes_pump");
        t = book(t, "91_book_research_perk", "research_mind_zen");
        t = book(t, "92_book_dreams", "dreams");
        // Dialog screens: lucid dream, ghost deal and kaif coma
        t = dialog(t, "93_lucid_dream", LucidDreamScreen::new, 12);
        t = dialog(t, "94_ghost_deal", GhostDealScreen::new, 12);
        t = dialog(t, "95_kaif_coma", () -> new ComaScreen(600), 80);
        // Smoke phantom and hookah ghost posed next to the research table
        ClientAutotest.server(t, ClientAutotestMind::summon);
        ClientAutotest.shot(t + 30, "96_phantom_ghost_table");
        ClientAutotest.server(t + 33, ClientAutotestMind::dismiss);
        return t + 40;
    }

    /**
     * Opens a fresh screen for every tab, clicks at +3, shoots at +10 and closes at +13. Tab 3,
     * for example, is saved as "83_kaifometer_tab".
     */
    private static int kaifometerTab(int t, int tab) {
        ClientAutotest.client(t, () -> Minecraft.getInstance()
                .setScreen(new net.norralix.quasium.mind.client.KaifometerScreen()));
        ClientAutotest.client(t + 3, () -> clickTab(tab));
        ClientAutotest.shot(t + 10, "8" + tab + "_kaifometer_tab");
        ClientAutotest.client(t + 13, () -> Minecraft.getInstance().setScreen(null));
        return t + 16;
    }

    /** Clicks the given tab of the open Kaifometer screen. */
    static void clickTab(int tab) {
        var mc = Minecraft.getInstance();
        if (!(mc.screen instanceof net.norralix.quasium.mind.client.KaifometerScreen screen)) return;
        int left = (screen.width - 196) / 2;
        int top = Math.max(28, (screen.height - 172 + 28) / 2) - 14;
        screen.mouseClicked(left + tab * 27 + 13, top, 0);
    }

    /**
     * Opens the article under the "quasium" namespace, shoots at +10, closes at +13 and returns t
     * + 16.
     */
    private static int book(int t, String name, String article) {
        ClientAutotest.client(t, () -> Minecraft.getInstance().setScreen(
                net.norralix.quasium.client.gui.ProgressionBookScreen.openAt(
                        ResourceLocation.fromNamespaceAndPath("quasium", article))));
        ClientAutotest.shot(t + 10, name);
        ClientAutotest.client(t + 13, () -> Minecraft.getInstance().setScreen(null));
        return t + 16;
    }

    /**
     * Returns t + settle + 6, so the coma dialog with settle 80 takes 86 ticks.
     */
    private static int dialog(int t, String name, java.util.function.Supplier<Screen> screen, int settle) {
        ClientAutotest.client(t, () -> Minecraft.getInstance().setScreen(screen.get()));
        ClientAutotest.shot(t + settle, name);
        ClientAutotest.client(t + settle + 3, () -> Minecraft.getInstance().setScreen(null));
        return t + settle + 6;
    }

    /**
     * Sets everything the later screens show. The table faces south. The paper and ink go into
     * slots 0 and 1 before order is called on the table.
     */
    private static void prepare(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        level.setBlockAndUpdate(TABLE, net.norralix.quasium.mind.MindRegistry.RESEARCH_TABLE.get()
                .defaultBlockState().setValue(
                        net.norralix.quasium.mind.table.ResearchTableBlock.FACING,
                        net.minecraft.core.Direction.SOUTH));
        net.norralix.quasium.data.PlayerKaifData.setKaifValue(player, 64);
        // Each subject is stored with a "quasium:" prefix, six entries in all.
        SCANNED.forEach(subject -> net.norralix.quasium.data.PlayerMagicData
                .addScanned(player, "quasium:" + subject));
        net.norralix.quasium.data.PlayerMagicData.addInsight(player, 14);
        player.getInventory().add(new ItemStack(
                net.norralix.quasium.mind.MindRegistry.TREATISE.get()));
        net.norralix.quasium.mind.research.Research.study(player, "quasium:research_smoke_fume");
        if (level.getBlockEntity(TABLE) instanceof net.norralix.quasium.mind.table.ResearchTableBlockEntity table) {
            table.getItems().setStackInSlot(0, new ItemStack(Items.PAPER, 5));
            table.getItems().setStackInSlot(1, new ItemStack(Items.INK_SAC, 3));
            table.order(player);
        }
        net.norralix.quasium.data.PlayerTobaccoData.addTolerance(player, "mint", 14);
        net.norralix.quasium.data.PlayerTobaccoData.addTolerance(player, "coffee", 30);
        net.norralix.quasium.data.PlayerTobaccoData.addTolerance(player, "berry", 6);
        net.minecraft.nbt.CompoundTag journal = new net.minecraft.nbt.CompoundTag();
        journal.putInt("inspiration", 2);
        journal.putInt("compass", 1);
        journal.putInt("nightmares", 1);
        // Puts a fresh Dreams tag with three counters under the mind root.
        net.norralix.quasium.mind.MindData.root(player).put("Dreams", journal);
        net.norralix.quasium.mind.MindData.add(player, "Perks", "zen");
        net.norralix.quasium.mind.MindData.add(player, "Titles", "night_guest");
        net.norralix.quasium.mind.MindStats.award(player, net.norralix.quasium.mind.MindRegistry.PUFFS, 128);
        net.norralix.quasium.mind.MindStats.award(player, net.norralix.quasium.mind.MindRegistry.GRAMS_SMOKED, 342);
        net.norralix.quasium.mind.MindStats.award(player, net.norralix.quasium.mind.MindRegistry.CASTS, 17);
        // Sent after every change above, so the client receives the full state.
        net.norralix.quasium.mind.MindSync.send(player);
    }

    private static void summon(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The player stands 4.5 blocks south of the table at yaw 180, which faces north toward it,
        // with a slight downward tilt.
        player.connection.teleport(TABLE.getX() + 0.5, TABLE.getY(), TABLE.getZ() + 4.5, 180.0F, 10.0F);
        // Both entities stay motionless next to the research table
        net.norralix.quasium.mind.overdose.SmokePhantom special = new net.norralix.quasium.mind.overdose.SmokePhantom(
                net.norralix.quasium.mind.MindRegistry.SMOKE_PHANTOM.get(), level);
        // AI is turned off before the entity is added, so it never moves.
        special.setNoAi(true);
        special.moveTo(TABLE.getX() - 0.5, TABLE.getY() + 2.2, TABLE.getZ() + 1.5, 200.0F, 0.0F);
        level.addFreshEntity(special);

        net.norralix.quasium.mind.ghost.HookahGhost ghost = new net.norralix.quasium.mind.ghost.HookahGhost(
                net.norralix.quasium.mind.MindRegistry.HOOKAH_GHOST.get(), level);
        ghost.setNoAi(true);
        ghost.moveTo(TABLE.getX() + 2.0, TABLE.getY(), TABLE.getZ() + 1.0, 160.0F, 0.0F);
        // moveTo sets only the entity's yaw, so the head and body rotations are set separately to
        // face 160 as well.
        ghost.setYHeadRot(160.0F);
        ghost.yBodyRot = 160.0F;
        level.addFreshEntity(ghost);
    }

    /**
     * Discards every SmokePhantom and HookahGhost inside the player's box grown by 16. That covers
     * the two from summon, both about three to four blocks away, and any others in range.
     */
    private static void dismiss(ServerPlayer player) {
        player.serverLevel().getEntitiesOfClass(net.norralix.quasium.mind.overdose.SmokePhantom.class,
                player.getBoundingBox().inflate(16)).forEach(net.minecraft.world.entity.Entity::discard);
        player.serverLevel().getEntitiesOfClass(net.norralix.quasium.mind.ghost.HookahGhost.class,
                player.getBoundingBox().inflate(16)).forEach(net.minecraft.world.entity.Entity::discard);
    }
}
