package net.norralix.quasium.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.client.tetrad.TetradScreen;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.entity.SmokeRingEntity;
import net.norralix.quasium.item.AromaVialItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PagePackets;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.PageRules;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.magic.page.Tetrads;
import net.norralix.quasium.magic.page.spirit.SpiritMix;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.network.ExhalePacket;
import net.norralix.quasium.network.PacketDetachPipeToServer;
import net.norralix.quasium.screen.DistillationCubeScreen;

import org.junit.jupiter.api.Test;

class MagicJobsTest {

    /** A bowl with the given focus essences (20 ml each) and a stock of tobacco grams. */
    static final class TestSource implements SmokeSource {
        final ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        float grams;

        TestSource(int grams, String... essences) {
            this.grams = grams;
            List<FocusEssence> focus = new ArrayList<>();
            for (String essence : essences) {
                focus.add(new FocusEssence(essence, 20));
            }
            while (focus.size() < 3) {
                focus.add(new FocusEssence("", 0));
            }
            bowl.set(ModDataComponents.BOWL_FOCUS.get(), focus);
        }

        @Override
        public ItemStack smokeBowl() {
            return bowl;
        }

        @Override
        public boolean burnForCast(ServerPlayer player, int units) {
            if (grams * UNITS_PER_GRAM < units) {
                return false;
            }
            grams -= units / (float) UNITS_PER_GRAM;
            return true;
        }
    }

    static ServerPlayer caster() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerKaifData.setKaifValue(player, 40);
        return player;
    }

    /** Puffs for up to ticks, stopping on a cough; the last tick's result. */
    static SmokeCasting.PuffResult pull(ServerPlayer player, SmokeSource source, int ticks) {
        SmokeCasting.PuffResult result = SmokeCasting.PuffResult.NORMAL;
        for (int i = 0; i < ticks && result != SmokeCasting.PuffResult.COUGH; i++) {
            result = SmokeCasting.onPuffTick(player, source, 1);
        }
        return result;
    }

    static int ml(SmokeSource source) {
        return Spells.focusOf(source.smokeBowl()).get(0).ml();
    }

    /** Job 18: pulling a hookah with a mint focus fills the lungs and the release casts frost breath, burning tobacco and essence; air comes back for the next pull. */
    @Test
    void castSpellFromPuffs() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = mintFocusHookah(pos);
        ServerPlayer player = Kit.local(pos.north());
        PlayerKaifData.setKaifValue(player, 40);
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        Kit.click(pos);
        try {
            for (int pull = 0; pull < 2; pull++) {
                Kit.click();
                Kit.tick(50);
                assertTrue(SmokeCasting.holdsSmoke(player), "pull " + pull + " fills the lungs");
                int before = hookah.getTotalTobaccoWeight();
                Minecraft.getInstance().player.releaseUsingItem();
                if (pull == 0) {
                    assertTrue(hookah.getTotalTobaccoWeight() < before, "the cast burns tobacco");
                    assertEquals(19, ml(hookah), "and 1 ml of mint");
                    assertFalse(SmokeCasting.holdsSmoke(player));
                }
            }
        } finally {
            PacketDistributor.sendToServer(new PacketDetachPipeToServer(pos));
            Kit.place(pos, Blocks.AIR);
        }
    }

    /** A pull that starts on a flask charge casts without burning tobacco and drains the focus by the flask multiplier. */
    @Test
    void flaskChargeCastBurnsNoTobacco() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = mintFocusHookah(pos);
        hookah.addFlaskCharge();
        ServerPlayer player = Kit.local(pos.north());
        PlayerKaifData.setKaifValue(player, 40);
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        Kit.click(pos);
        try {
            Kit.click();
            Kit.tick(50);
            assertEquals(0, hookah.flaskCharges(), "the pull starts on the flask charge");
            int before = hookah.getTotalTobaccoWeight();
            Minecraft.getInstance().player.releaseUsingItem();
            assertEquals(before, hookah.getTotalTobaccoWeight(), "the flask-fed cast burns no tobacco");
            assertEquals(20 - Config.FLASK_CHARGE_ESSENCE_MULTIPLIER.getAsInt(), ml(hookah));
        } finally {
            PacketDistributor.sendToServer(new PacketDetachPipeToServer(pos));
            Kit.place(pos, Blocks.AIR);
        }
    }

    /** A husk 3.5 blocks ahead of the player, set on it, once the player's cast of the spell has flown. */
    static Husk castAtHusk(ServerPlayer player, String spell) {
        Husk husk = EntityType.HUSK.create(Kit.level());
        husk.moveTo(player.getX(), player.getY(), player.getZ() + 3.5);
        Kit.level().addFreshEntity(husk);
        husk.setTarget(player);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("quasium", spell);
        SpellCaster.cast(player, id, Spells.get(id), 1f);
        Kit.tick(30);
        return husk;
    }

    /** Job 18: waking dream, fume and delirium breath cast at a husk reach it (delirium a player inside too); the hookah evening's focuses match the breaths. */
    @Test
    void castSpellsReachTheirTargets() {
        assertTrue(castAtHusk(caster(), "waking_dream").hasEffect(ModEffects.DROWSY));
        Husk fumed = castAtHusk(caster(), "fume");
        assertTrue(fumed.hasEffect(MobEffects.CONFUSION) && fumed.hasEffect(MobEffects.WEAKNESS));
        ServerPlayer player = caster();
        ServerPlayer other = Kit.player(player.blockPosition().south(4).east());
        assertNull(castAtHusk(player, "delirium_breath").getTarget());
        assertTrue(other.hasEffect(MobEffects.CONFUSION));
        assertEquals(ResourceLocation.fromNamespaceAndPath("quasium", "frost_breath"), Spells.match(List.of("menthol", "menthol", "dew")));
        assertEquals(ResourceLocation.fromNamespaceAndPath("quasium", "ember_breath"), Spells.match(List.of("ember", "ash")));
    }

    /** Job 19: the kaifometer reads the item in the other hand and files its notes once, for one insight, not while sober; a mob needs more kaif, and once scanned drops its essence when the player kills it. */
    @Test
    void kaifometerScansOtherHand() {
        ServerPlayer player = caster();
        PlayerMagicData.reset(player);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.COAL));
        PlayerKaifData.setKaifValue(player, 0);
        Kit.useItem(player, new ItemStack(ModItems.KAIFOMETER.get()));
        assertFalse(PlayerMagicData.isScanned(player, "quasium:coal"), "a sober scan files nothing");
        PlayerKaifData.setKaifValue(player, 40);
        Kit.useItem(player, new ItemStack(ModItems.KAIFOMETER.get()));
        Kit.useItem(player, new ItemStack(ModItems.KAIFOMETER.get()));
        assertTrue(PlayerMagicData.isScanned(player, "quasium:coal"));
        assertEquals(1, PlayerMagicData.getInsight(player));

        Cow cow = EntityType.COW.create(Kit.level());
        PlayerKaifData.setKaifValue(player, Config.SCAN_KAIF_MOB.getAsInt() - 1);
        player.interactOn(cow, InteractionHand.MAIN_HAND);
        assertFalse(PlayerMagicData.isScanned(player, "quasium:cow"), "a mob needs the higher mob threshold");
        PlayerKaifData.setKaifValue(player, Config.SCAN_KAIF_MOB.getAsInt());
        player.interactOn(cow, InteractionHand.MAIN_HAND);
        assertTrue(PlayerMagicData.isScanned(player, "quasium:cow"));

        cow.moveTo(player.getX() + 1, player.getY(), player.getZ());
        Kit.level().addFreshEntity(cow);
        cow.hurt(cow.damageSources().playerAttack(player), Float.MAX_VALUE);
        assertTrue(Kit.level().getEntitiesOfClass(ItemEntity.class, cow.getBoundingBox().inflate(1)).stream()
                .anyMatch(drop -> drop.getItem().is(ModItems.ESSENCE_BOTTLE.get())), "the bestiary adds its essence to a scanned mob's drops");
    }

    /** Job 20: the distillation cube opens its screen and boils coal into ember notes. */
    @Test
    void distillationCubeBoilsCoalIntoEmber() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.DISTILLATION_CUBE.get());
        Kit.local(pos.north());
        Kit.click(pos);
        assertInstanceOf(DistillationCubeScreen.class, Minecraft.getInstance().screen, "a plain click opens the cube's screen");
        DistillationCubeBlockEntity cube = (DistillationCubeBlockEntity) Kit.level().getBlockEntity(pos);
        cube.addWater(1000);
        cube.getItems().setStackInSlot(0, new ItemStack(Items.COAL, 2));
        cube.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL));
        Kit.tick(60);
        assertEquals(0, cube.noteAmount(NoteType.EMBER));
        Kit.tick(200);
        assertEquals(8, cube.noteAmount(NoteType.EMBER));
        assertEquals(8, ((DistillationCubeScreen) Minecraft.getInstance().screen).getMenu().note(NoteType.EMBER), "the screen shows the cube's notes");
        assertTrue(cube.getItems().getStackInSlot(0).isEmpty());
    }

    /** A lit hookah at pos whose bowl holds a focus of 20 ml of mint. */
    static HookahBlockEntity mintFocusHookah(BlockPos pos) {
        HookahBlockEntity hookah = litHookah(pos);
        ItemStack bowl = hookah.getItemHandler().getStackInSlot(1).copy();
        bowl.set(ModDataComponents.BOWL_FOCUS.get(), List.of(new FocusEssence("mint", 20), new FocusEssence("", 0), new FocusEssence("", 0)));
        hookah.getItemHandler().setStackInSlot(1, bowl);
        return hookah;
    }

    /** A hookah at pos with a hot calloud (one lit 25 mm coal) and a full 15 g bowl of mint. */
    static HookahBlockEntity litHookah(BlockPos pos) {
        Kit.place(pos, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) Kit.level().getBlockEntity(pos);
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
                List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_25, 6000, 100F)), List.of()));
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        Map<Integer, Integer> slots = new HashMap<>();
        for (int slot = 0; slot < 15; slot++) {
            slots.put(slot, 0);
        }
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
                List.of(new ModDataComponents.BowlTobaccoGroup("regular", "mint", "regular", 0F, List.of())), slots, Set.of(), false));
        hookah.getItemHandler().setStackInSlot(0, calloud);
        hookah.getItemHandler().setStackInSlot(1, bowl);
        return hookah;
    }

    /** Job 21: smokers at a lit hookah spread its kaif zone: one smoker tier 1, two tier 2 (cheaper casts, holding without a cough); the lofi disc in a jukebox widens it. */
    @Test
    void hookahZoneSpreadsTiers() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = litHookah(pos);
        ServerPlayer one = Kit.player(pos.north());
        ServerPlayer two = Kit.player(pos.south());
        try {
            hookah.tryPuff(one);
            Kit.tick(10);
            assertEquals(1, PlayerZones.tier(one));
            assertFalse(PlayerZones.holdsWithoutCough(one));
            hookah.tryPuff(two);
            Kit.tick(10);
            assertEquals(2, PlayerZones.tier(two));
            assertTrue(PlayerZones.holdsWithoutCough(one));
            assertTrue(PlayerZones.castDiscountPct(one) > 0);

            BlockPos outside = pos.east(Config.ZONE_RADIUS_T2.getAsInt() + 1);
            Kit.place(outside.below(), Blocks.STONE);
            ServerPlayer listener = Kit.player(outside);
            Kit.tick(10);
            assertEquals(0, PlayerZones.tier(listener));
            Kit.place(pos.west(), Blocks.JUKEBOX);
            Kit.use(listener, pos.west(), new ItemStack(ModItems.MUSIC_DISC_LOFI_KAIF_BEATS.get()));
            Kit.tick(10);
            assertEquals(2, PlayerZones.tier(listener), "the lofi disc should widen the zone");
        } finally {
            // The hookah would go on smoking through later tests' ticks.
            Kit.place(pos, Blocks.AIR);
        }
    }

    /** Job 22: sneaking, the player pulls the pipe at a hookah past its warm-up and lets go; the server makes what the sent ring offset earns. */
    @Test
    void timedRingBecomesATrick() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = litHookah(pos);
        CompoundTag saved = hookah.saveWithoutMetadata(Kit.level().registryAccess());
        saved.putInt("WarmupPuffsRemaining", 0);
        hookah.loadWithComponents(saved, Kit.level().registryAccess());
        ServerPlayer server = Kit.local(pos.north(2));
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        LocalPlayer player = Minecraft.getInstance().player;
        List<Packet<?>> sent = Minecraft.getInstance().getConnection().sent();
        Kit.click(pos);
        server.setShiftKeyDown(true);
        try {
            Kit.tick(1);
            Kit.click();
            Kit.tick(30);
            int sentBefore = sent.size();
            int toldBefore = Kit.host().sentToPlayer().size();
            player.releaseUsingItem();
            ExhalePacket exhale = sent.subList(sentBefore, sent.size()).stream()
                    .filter(ServerboundCustomPayloadPacket.class::isInstance).map(packet -> ((ServerboundCustomPayloadPacket) packet).payload())
                    .filter(ExhalePacket.class::isInstance).map(ExhalePacket.class::cast).findFirst().orElseThrow();
            // The offset follows the wall clock, so the test takes whichever the release sent.
            boolean inWindow = exhale.ringOffsetMs() <= Config.RING_WINDOW_MS.getAsInt() / 2;
            assertEquals(inWindow ? 1 : 0, Kit.level().getEntitiesOfClass(SmokeRingEntity.class, new AABB(pos).inflate(8)).size());
            List<Packet<?>> told = Kit.host().sentToPlayer();
            assertEquals(!inWindow, told.subList(toldBefore, told.size()).stream().anyMatch(packet -> packet instanceof ClientboundSystemChatPacket chat
                    && chat.content().getContents() instanceof TranslatableContents line && line.getKey().equals("quasium.ring.broken")));
        } finally {
            server.setShiftKeyDown(false);
            PacketDistributor.sendToServer(new PacketDetachPipeToServer(pos));
            Kit.place(pos, Blocks.AIR);
        }
    }

    /** Job 23: a Sommelier sniffing an aroma vial learns whether the flavour suits them and keeps the bottle. */
    @Test
    void aromaVialSniff() {
        ServerPlayer player = caster();
        MindData.add(player, "Perks", Perk.SOMMELIER.id());
        ItemStack vial = AromaVialItem.of("rose");
        Kit.useItem(player, vial);
        Kit.tick(vial.getUseDuration(player) + 1);
        assertTrue(PlayerTobaccoData.getFlavorPreferences(player).containsKey("rose"));
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));
    }

    static final SpellPage EMBER_BEAM = new SpellPage("ember beam", "beam", List.of("heat"), List.of(), "", "");

    /** Job 24: a click with the tetrad opens its screen; the page edit it sends writes the page once the research is known. */
    @Test
    void writePageIntoTetrad() {
        ServerPlayer player = Kit.local(Kit.spot());
        PlayerKaifData.setKaifValue(player, 40);
        MindData.root(player).remove(MindData.RESEARCH);
        Kit.hold(new ItemStack(PageRegistry.SPELL_TETRAD.get()));
        Kit.click();
        assertInstanceOf(TetradScreen.class, Minecraft.getInstance().screen, "the tetrad opens its screen on the client");
        SpellPage before = SpellTetradItem.contents(player.getMainHandItem()).page(0);
        PagePackets.sendEdit(InteractionHand.MAIN_HAND, 0, EMBER_BEAM);
        assertEquals(before, SpellTetradItem.contents(player.getMainHandItem()).page(0));
        MindData.add(player, "Research", "quasium:research_smoke_heart");
        MindData.add(player, "Research", "quasium:research_smoke_bases");
        for (String note : List.of("ember", "menthol", "nectar")) {
            MindData.raise(player, "note:" + note);
        }
        PagePackets.sendEdit(InteractionHand.MAIN_HAND, 0, EMBER_BEAM);
        assertEquals(EMBER_BEAM, SpellTetradItem.contents(player.getMainHandItem()).page(0));
    }

    /**
     * Job 25: a heat beam page in the tetrad is cast on the exhale, draining one ml of ember; with spirit mix in the bowl a
     * spirit page's spirit flies to a zombie and strikes it; a tetrad crafted at a crafting table arrives holding the seal
     * of a hidden spell its crafter knows.
     */
    @Test
    void castTetradPage() {
        ServerPlayer player = caster();
        ItemStack tetrad = new ItemStack(PageRegistry.SPELL_TETRAD.get());
        TetradContents contents = SpellTetradItem.contents(tetrad).with(0, EMBER_BEAM);
        SpellTetradItem.store(tetrad, contents);
        player.getInventory().add(tetrad);
        TestSource source = new TestSource(10, "ember");
        pull(player, source, 44);
        SmokeCasting.release(player, source);
        assertEquals(19, ml(source));
        assertTrue(source.grams < 10f && source.grams > 9.5f, "grams left " + source.grams);

        SpellTetradItem.store(Tetrads.find(player), contents.with(1, new SpellPage("", "spirit", List.of(), List.of(), "", "")).withActive(1));
        source.bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(List.of(
                new ModDataComponents.BowlTobaccoGroup("self_mixed", SpiritMix.flavor(3), SpiritMix.BASE, 0.9F, List.of())), Map.of(0, 0), Set.of(), false));
        Zombie zombie = EntityType.ZOMBIE.create(Kit.level());
        zombie.moveTo(player.getX(), player.getY(), player.getZ() + 4);
        Kit.level().addFreshEntity(zombie);
        pull(player, source, 44);
        SmokeCasting.release(player, source);
        Kit.tick(20);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the spirit reaches the zombie and strikes it");

        ServerPlayer crafter = Kit.local(Kit.spot());
        Research.learnSpell(crafter, ResourceLocation.fromNamespaceAndPath("quasium", "fume"));
        Kit.place(crafter.blockPosition().east(), Blocks.CRAFTING_TABLE);
        for (ItemStack stack : List.of(new ItemStack(Items.BOOK), new ItemStack(Items.COAL), new ItemStack(ModItems.ESSENCE_BOTTLE.get()))) {
            crafter.getInventory().add(stack);
        }
        Kit.click(crafter.blockPosition().east());
        Minecraft minecraft = Minecraft.getInstance();
        int window = assertInstanceOf(CraftingScreen.class, minecraft.screen).getMenu().containerId;
        // Hotbar slots 0-2 are the menu's slots 37-39; the grid's first row is 1-3 and the result 0.
        for (int slot = 0; slot < 3; slot++) {
            minecraft.gameMode.handleInventoryMouseClick(window, 37 + slot, 0, ClickType.PICKUP, minecraft.player);
            minecraft.gameMode.handleInventoryMouseClick(window, 1 + slot, 0, ClickType.PICKUP, minecraft.player);
        }
        minecraft.gameMode.handleInventoryMouseClick(window, CraftingMenu.RESULT_SLOT, 0, ClickType.PICKUP, minecraft.player);
        assertTrue(SpellTetradItem.contents(crafter.containerMenu.getCarried()).pages().stream().anyMatch(page -> page.seal().equals("quasium:fume")));
        MindData.root(crafter).remove(MindData.SPELLS);
    }

    /** A page costing a note each of menthol and dew is not cast from one mint bottle holding a single ml; with two ml it is. */
    @Test
    void twoNoteBottlePaysEachNoteOnce() {
        ServerPlayer player = caster();
        ItemStack tetrad = new ItemStack(PageRegistry.SPELL_TETRAD.get());
        SpellTetradItem.store(tetrad, SpellTetradItem.contents(tetrad).with(0, new SpellPage("", "beam", List.of("frost", "soak"), List.of(), "", "")));
        player.getInventory().add(tetrad);
        TestSource source = new TestSource(10);
        source.bowl.set(ModDataComponents.BOWL_FOCUS.get(), List.of(new FocusEssence("mint", 1), new FocusEssence("", 0), new FocusEssence("", 0)));
        pull(player, source, 60);
        SmokeCasting.release(player, source);
        assertEquals(1, ml(source), "one ml cannot pay both notes");
        assertEquals(10f, source.grams);

        source.bowl.set(ModDataComponents.BOWL_FOCUS.get(), List.of(new FocusEssence("mint", 2), new FocusEssence("", 0), new FocusEssence("", 0)));
        pull(player, source, 60);
        SmokeCasting.release(player, source);
        assertEquals(0, ml(source), "two ml pay both notes");
    }

    // ---- rules ----

    /** A hold past the limit coughs (5 kaif) and casts nothing; a pull too short for the spell misfires. */
    @Test
    void coughAndMisfireBurnNoTobacco() {
        ServerPlayer player = caster();
        TestSource source = new TestSource(10, "mint");
        assertEquals(SmokeCasting.PuffResult.COUGH, pull(player, source, 400));
        assertEquals(35, PlayerKaifData.getKaifValue(player));
        SmokeCasting.release(player, source);
        assertEquals(10f, source.grams);

        ServerPlayer other = caster();
        TestSource shortPull = new TestSource(10, "mint");
        pull(other, shortPull, 20);
        SmokeCasting.release(other, shortPull);
        assertEquals(10f, shortPull.grams);
        assertEquals(20, ml(shortPull));
    }

    /** Two heat pages share the heat cooldown: switching pages right after a cast spends no ember until it rests. */
    @Test
    void heatPagesShareACooldown() {
        ServerPlayer player = caster();
        ItemStack tetrad = new ItemStack(PageRegistry.SPELL_TETRAD.get());
        SpellTetradItem.store(tetrad, SpellTetradItem.contents(tetrad).with(0, EMBER_BEAM)
                .with(1, new SpellPage("", "cone", List.of("heat"), List.of(), "", "")).withActive(0));
        player.getInventory().add(tetrad);
        TestSource source = new TestSource(10, "ember");
        pull(player, source, 44);
        SmokeCasting.release(player, source);
        assertEquals(19, ml(source));
        ItemStack held = Tetrads.find(player);
        SpellTetradItem.store(held, SpellTetradItem.contents(held).withActive(1));
        pull(player, source, 44);
        SmokeCasting.release(player, source);
        assertEquals(19, ml(source));
        // Once the heat has rested, the second page casts.
        Kit.tick(400);
        pull(player, source, 44);
        SmokeCasting.release(player, source);
        assertEquals(18, ml(source));
    }

    /** A note jar holds one note up to its capacity and forgets it when emptied. */
    @Test
    void noteJarKeepsOneNote() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.NOTE_JAR.get());
        NoteJarBlockEntity jar = (NoteJarBlockEntity) Kit.level().getBlockEntity(pos);
        assertEquals(20, jar.pour(NoteType.EMBER, 20));
        assertEquals(0, jar.pour(NoteType.ASH, 5));
        assertEquals(NoteJarBlockEntity.capacity() - 20, jar.pour(NoteType.EMBER, NoteJarBlockEntity.capacity()));
        assertEquals(NoteJarBlockEntity.capacity(), jar.take(NoteJarBlockEntity.capacity() + 10));
        assertNull(jar.note());
    }

    /** Zone tiers: modules lift one smoker to 2, three smokers need the furniture for 3; a live stronger mark outlasts a weaker report. */
    @Test
    void zoneTierRules() {
        int furniture = Config.NIRVANA_FURNITURE.getAsInt();
        assertEquals(0, KaifZones.tierFor(0, true, furniture));
        assertEquals(1, KaifZones.tierFor(1, false, 0));
        assertEquals(2, KaifZones.tierFor(1, true, 0));
        assertEquals(2, KaifZones.tierFor(3, true, furniture - 1));
        assertEquals(3, KaifZones.tierFor(3, false, furniture));

        ServerPlayer player = Kit.player(Kit.spot());
        long now = Kit.level().getGameTime();
        PlayerZones.offer(player, 3, 3, "mint", 0, now);
        PlayerZones.offer(player, 1, 1, "mint", 0, now);
        assertEquals(3, PlayerZones.tier(player));
        assertTrue(PlayerZones.holdsWithoutCough(player));
        Kit.tick(26);
        assertEquals(0, PlayerZones.tier(player));
    }

    /** A page whose note the bowl lacks stays silent and names the missing note; a page over the lung volume is refused. */
    @Test
    void pageRules() {
        ServerPlayer player = caster();
        ItemStack tetrad = new ItemStack(PageRegistry.SPELL_TETRAD.get());
        SpellTetradItem.store(tetrad, SpellTetradItem.contents(tetrad)
                .with(0, new SpellPage("", "beam", List.of("frost"), List.of(), "", "")).withActive(0));
        player.getInventory().add(tetrad);
        TestSource source = new TestSource(10, "ember");
        pull(player, source, 20);
        assertEquals("menthol", PageCasting.shownMissing(player));
        SmokeCasting.release(player, source);
        assertEquals(10f, source.grams);

        SpellPage pyro = new SpellPage("", "cloud", List.of("heat", "frost", "healing"),
                List.of("power", "power", "breadth", "reach"), "", "");
        assertTrue(PageRules.check(player, pyro, SpellPage.EMPTY).isPresent());
    }

    /** Anise keeps mobs from targeting the player; without the Sommelier perk a sniff teaches nothing. */
    @Test
    void aromaRules() {
        ServerPlayer player = caster();
        Zombie zombie = EntityType.ZOMBIE.create(Kit.level());
        zombie.setTarget(player);
        assertEquals(player, zombie.getTarget());
        zombie.setTarget(null);
        AromaEffects.apply(player, "anise+mint");
        zombie.setTarget(player);
        assertNull(zombie.getTarget(), "anise keeps the zombie off the player");

        ItemStack vial = AromaVialItem.of("rose");
        player.setItemInHand(InteractionHand.MAIN_HAND, vial);
        ItemStack left = vial.finishUsingItem(Kit.level(), player);
        assertTrue(PlayerTobaccoData.getFlavorPreferences(player).isEmpty());
        assertTrue(left.is(Items.GLASS_BOTTLE));
    }

    /** An exhale steeply up without a spell hangs as a ghost, which only the next pull draws back as the trick. */
    @Test
    void ghostIsDrawnBackByTheNextPull() {
        ServerPlayer player = caster();
        player.setXRot(-60);
        TestSource source = new TestSource(10);
        pull(player, source, 25);
        SmokeCasting.release(player, source);
        SmokeCasting.endPull(player);
        assertTrue(SmokeTricks.holdsExhale(player));
        assertFalse(MindData.flag(player, SmokeTricks.Trick.GHOST.id()));
        SmokeCasting.onPuffTick(player, source, 1);
        assertTrue(MindData.flag(player, SmokeTricks.Trick.GHOST.id()));
    }
}
