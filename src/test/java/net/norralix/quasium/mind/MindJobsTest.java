package net.norralix.quasium.mind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteScanner;
import net.norralix.quasium.mind.client.KaifometerScreen;
import net.norralix.quasium.mind.client.ResearchTableScreen;
import net.norralix.quasium.mind.dream.DreamDraught;
import net.norralix.quasium.mind.dream.DreamOutcome;
import net.norralix.quasium.mind.dream.Dreams;
import net.norralix.quasium.mind.ghost.GhostVisits;
import net.norralix.quasium.mind.ghost.HookahGhost;
import net.norralix.quasium.mind.overdose.KaifComa;
import net.norralix.quasium.mind.overdose.PhantomSpawner;
import net.norralix.quasium.mind.overdose.SmokePhantom;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.mind.table.ResearchTableBlockEntity;
import net.norralix.quasium.mind.table.ResearchTableMenu;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.artifact.DreamCatcherBlockEntity;

import org.junit.jupiter.api.Test;

class MindJobsTest {

    static void send(ServerPlayer player, CustomPacketPayload payload) {
        assertTrue(NetworkRegistry.handle(payload, new SimplePayloadContext(player, PacketFlow.SERVERBOUND, null, reply -> {})),
                "no handler for " + payload.type().id());
    }

    /**
     * Removes this test's mobs of the given class near the player, so they don't act in later ticks: the
     * stand-in's registry has no vanilla damage types (minecraft:fall) for a mob that lands or is hurt.
     */
    static int discardNear(Player player, Class<? extends Entity> type) {
        var found = Kit.level().getEntitiesOfClass(type, new AABB(player.blockPosition()).inflate(32));
        found.forEach(Entity::discard);
        return found.size();
    }

    /** Job 32: right-clicking the kaifometer with the other hand empty opens the device screen on the client. */
    @Test
    void kaifometerOpensDeviceScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        Kit.local(Kit.spot());
        Kit.hold(new ItemStack(ModItems.KAIFOMETER.get()));
        Kit.click();
        assertInstanceOf(KaifometerScreen.class, minecraft.screen);
        assertTrue(minecraft.getConnection().sent().stream().anyMatch(packet -> packet instanceof ServerboundCustomPayloadPacket custom
                && custom.payload() instanceof MindPackets.Action action && action.action().equals("sync")));
        minecraft.setScreen(null);
    }

    /** Job 33: the research action studies a node for a treatise and two insight, and the node teaches its spell. */
    @Test
    void studyResearchNode() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerMagicData.addInsight(player, 2);
        player.getInventory().add(new ItemStack(MindRegistry.TREATISE.get()));
        ResourceLocation fume = ResourceLocation.fromNamespaceAndPath("quasium", "fume");
        assertFalse(Research.knownSpells(player).contains(fume));
        send(player, new MindPackets.Action("research", "quasium:research_smoke_fume"));
        assertTrue(Research.knownSpells(player).contains(fume));
        assertEquals(0, PlayerMagicData.getInsight(player));
        assertEquals(0, player.getInventory().countItem(MindRegistry.TREATISE.get()));
    }

    /** Job 34: the research table's write button turns paper, ink and one insight into a treatise. */
    @Test
    void researchTableWritesTreatise() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.local(pos.north());
        Kit.place(pos, MindRegistry.RESEARCH_TABLE.get());
        ResearchTableBlockEntity table = (ResearchTableBlockEntity) Kit.level().getBlockEntity(pos);
        table.getItems().setStackInSlot(0, new ItemStack(Items.PAPER));
        table.getItems().setStackInSlot(1, new ItemStack(Items.INK_SAC));
        PlayerMagicData.addInsight(player, 1 - PlayerMagicData.getInsight(player));
        Kit.click(pos);
        assertInstanceOf(ResearchTableMenu.class, player.containerMenu);
        ResearchTableScreen screen = assertInstanceOf(ResearchTableScreen.class, Minecraft.getInstance().screen);
        Kit.tick(1);
        Button write = (Button) screen.children().stream().filter(Button.class::isInstance).findFirst().orElseThrow();
        screen.mouseClicked(write.getX() + 1, write.getY() + 1, 0);
        assertEquals(0, PlayerMagicData.getInsight(player), "the write button spends the insight");
        Kit.tick(ResearchTableBlockEntity.writeTicks() + 5);
        assertTrue(table.getItems().getStackInSlot(2).is(MindRegistry.TREATISE.get()));
    }

    /** Job 35: sinking to the Looking Glass kaif opens the mirror line on the player's next second. */
    @Test
    void passiveMirrorPerception() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerKaifData.setKaifValue(player, MindConfig.PERCEPTION_MIRROR.getAsInt() + 1);
        Kit.tick(20);
        assertFalse(MindData.flag(player, "mirror_seen"));
        PlayerKaifData.setKaifValue(player, MindConfig.PERCEPTION_MIRROR.getAsInt());
        Kit.tick(20);
        assertTrue(MindData.flag(player, "mirror_seen"));
    }

    /**
     * Job 36: the dream draught is drunk from its bottle; a night slept through in a bed at kaif 70 writes a dream into
     * the journal; a dream catcher by the bed (job 40) catches some.
     */
    @Test
    void sleepBringsADream() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, Blocks.RED_BED);
        Kit.place(pos.east(), RitualRegistry.DREAM_CATCHER.get());
        ServerPlayer player = Kit.player(pos.north());
        MindData.add(player, MindData.RESEARCH, DreamDraught.NODE.toString());
        Kit.useItem(player, EssenceBottleItem.of("dream", 100));
        assertTrue(MindData.root(player).getBoolean(DreamDraught.PENDING), "the draught waits for the next dream");
        PlayerKaifData.setKaifValue(player, 70);
        Kit.level().setDayTime(13_000L);
        Kit.use(player, pos, ItemStack.EMPTY);
        assertTrue(player.isSleeping(), "a bed at night should take the player");
        // The night passes only once everyone in the overworld sleeps.
        Kit.level().players().stream().filter(other -> other != player).forEach(other -> other.startSleeping(other.blockPosition()));
        Kit.tick(101);
        assertFalse(player.isSleeping(), "the night should end and wake the sleepers");
        assertTrue(((DreamCatcherBlockEntity) Kit.level().getBlockEntity(pos.east())).ml() > 0, "the dream catcher catches the night");
        CompoundTag journal = MindData.root(player).getCompound("Dreams");
        int dreams = 0;
        for (DreamOutcome outcome : DreamOutcome.values()) {
            dreams += journal.getInt(outcome.id());
        }
        assertEquals(1, dreams);
    }

    /** Job 37: at night (not by day) with deep negative kaif the hookah ghost comes once; its deal takes levels for kaif. */
    @Test
    void ghostVisitAndDeal() {
        ServerPlayer player = Kit.player(Kit.spot());
        long dayTime = Kit.level().getDayTime();
        try {
            Kit.level().setDayTime(18_000L);
            PlayerKaifData.setKaifValue(player, MindConfig.GHOST_KAIF.getAsInt() + 1);
            assertNull(ghostVisit(player), "the ghost stays away from a player above the kaif floor");
            PlayerKaifData.setKaifValue(player, -60);
            Kit.level().setDayTime(6_000L);
            assertNull(ghostVisit(player), "the ghost stays away by day");
            Kit.level().setDayTime(18_000L);
            player.giveExperienceLevels(10);
            assertNotNull(ghostVisit(player));
            assertNull(ghostVisit(player));
            send(player, new MindPackets.Action("ghost", "levels"));
            assertEquals(10 - MindConfig.GHOST_PRICE_LEVELS.getAsInt(), player.experienceLevel);
            assertEquals(-60 + MindConfig.GHOST_KAIF_GAIN.getAsInt(), PlayerKaifData.getKaifValue(player));
        } finally {
            Kit.level().setDayTime(dayTime);
            discardNear(player, HookahGhost.class);
        }
    }

    static HookahGhost ghostVisit(ServerPlayer player) {
        return GhostVisits.visit(player);
    }

    /** Job 38: 80 g in the window brings a smoke phantom, 100 g a kaif coma that ends by itself at the wake kaif. */
    @Test
    void overdoseComaAndPhantom() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerKaifData.setKaifValue(player, 40);
        PlayerOverdoseData.recordConsumption(player, 20_000);
        Kit.tick(40);
        assertEquals(2, PlayerOverdoseData.stage(player));
        assertTrue(PhantomSpawner.haunting(player) >= 1, "a phantom comes to the player in the danger window");
        discardNear(player, SmokePhantom.class);

        // The server's own check flushes consumption into the window once a game second.
        PlayerOverdoseData.recordConsumption(player, 5_000);
        Kit.tick(20);
        assertTrue(KaifComa.inComa(player));
        int comaTicks = MindConfig.COMA_SECONDS.getAsInt() * 20;
        int ticks = 0;
        while (KaifComa.inComa(player) && ticks < comaTicks + 40) {
            Kit.tick(1);
            ticks++;
        }
        assertFalse(KaifComa.inComa(player));
        // The coma began within the last 20 ticks.
        assertTrue(ticks >= comaTicks - 20, "the coma lasted " + ticks + " ticks");
        assertEquals(MindConfig.COMA_WAKE_KAIF.getAsInt(), PlayerKaifData.getKaifValue(player));
    }

    // ---- rules ----

    /** A node is refused and costs nothing without its treatise; unknown and already studied nodes are refused. */
    @Test
    void researchRefusalsCostNothing() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerMagicData.addInsight(player, 2);
        assertFalse(Research.study(player, "quasium:research_smoke_fume"));
        assertEquals(2, PlayerMagicData.getInsight(player));
        assertFalse(Research.study(player, "quasium:no_such_node"));
        player.getInventory().add(new ItemStack(MindRegistry.TREATISE.get()));
        assertTrue(Research.study(player, "quasium:research_smoke_fume"));
        player.getInventory().add(new ItemStack(MindRegistry.TREATISE.get()));
        PlayerMagicData.addInsight(player, 2);
        assertFalse(Research.study(player, "quasium:research_smoke_fume"));
        assertEquals(2, PlayerMagicData.getInsight(player));
    }

    /** A player who dies in a kaif coma respawns out of it. */
    @Test
    void respawnEndsComa() {
        ServerPlayer player = Kit.player(Kit.spot());
        KaifComa.enter(player);
        player.hurt(player.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        assertFalse(KaifComa.inComa(Kit.host().server.getPlayerList().respawn(player, false)));
    }

    /** Withdrawal brings a nightmare instead of a dream; getting in and out of bed twice dreams only once. */
    @Test
    void dreamRules() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerKaifData.setKaifValue(player, -60);
        assertTrue(Dreams.sleep(player).isEmpty());
        assertEquals(1, MindData.root(player).getCompound("Dreams").getInt("nightmares"));

        PlayerKaifData.setKaifValue(player, 70);
        Dreams.rested(player);
        Dreams.rested(player);
        CompoundTag journal = MindData.root(player).getCompound("Dreams");
        int dreams = 0;
        for (DreamOutcome outcome : DreamOutcome.values()) {
            dreams += journal.getInt(outcome.id());
        }
        assertEquals(1, dreams);
    }

    /** A player who logs out in a coma wakes at once, at the wake kaif. */
    @Test
    void logoutEndsTheComa() {
        ServerPlayer player = Kit.player(Kit.spot());
        KaifComa.enter(player);
        assertTrue(KaifComa.inComa(player));
        Kit.host().post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertFalse(KaifComa.inComa(player));
        assertEquals(MindConfig.COMA_WAKE_KAIF.getAsInt(), PlayerKaifData.getKaifValue(player));
    }

    /** A failed scan opens no perception line; an item scan opens only the item line. */
    @Test
    void scansOpenPerception() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerKaifData.setKaifValue(player, Config.SCAN_KAIF_ITEM.getAsInt() - 1);
        NoteScanner.scanItem(player, new ItemStack(Items.COAL), NoteScanner.Kind.ITEM);
        assertFalse(MindData.flag(player, "perceived_items"));
        PlayerKaifData.setKaifValue(player, Config.SCAN_KAIF_ITEM.getAsInt());
        NoteScanner.scanItem(player, new ItemStack(Items.COAL), NoteScanner.Kind.ITEM);
        assertTrue(MindData.flag(player, "perceived_items"));
        assertFalse(MindData.flag(player, "perceived_mobs"));
    }
}
