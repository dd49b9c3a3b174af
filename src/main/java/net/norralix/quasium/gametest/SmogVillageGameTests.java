/*
 * Checks how chunk smog changes villager behaviour: villagers refuse trades at the configured
 * cough level, and tea parties that clear village smog reward guests with Hero of the Village.
 * Each test builds its scene in the shared "empty" structure, fills the chunks around it with smog
 * through SmokeDensity, and drives the mod's entry points directly: interactOn, TeaParty.tryStart,
 * SamovarBlockEntity.serverTick and SmogVillagers.thankTeaParty. Chunk smog is written into the
 * level itself, so every test that sets it resets those chunks to ChunkSmog.CLEAR in a finally
 * block. Players added to the level are also removed there.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps;
import net.neoforged.neoforge.registries.datamaps.builtin.RaidHeroGift;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.ecology.ChunkSmog;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.SmogSpread;
import net.norralix.quasium.ecology.SmogVillagers;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.tea.SamovarBlockEntity;
import net.norralix.quasium.tea.TeaBlocks;
import net.norralix.quasium.tea.TeaParty;
import net.norralix.quasium.tea.TeapotItem;

/**
 * Registered under the quasium namespace; with prefixing turned off, the template name is used as
 * written instead of being prefixed with the class name.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmogVillageGameTests {
    private static final String TEMPLATE = "empty";

    /**
     * Relative to the test structure; it goes through helper.absolutePos wherever world chunks or
     * world positions are needed.
     */
    private static final BlockPos SAMOVAR = new BlockPos(4, 1, 4);
    /**
     * Far enough east that no villager spawned by a test can be near the samovar position used for
     * the no-villager case.
     */
    private static final int EMPTY_LAND_BLOCKS = 100_000;

    /**
     * Holds only static tests and helpers.
     */
    private SmogVillageGameTests() {}

    /**
     * A villager in smog at the cough level refuses to trade and shakes his head, a name tag
     * does not get around that, the hookah master trades anyway, and one below the cough level
     * the farmer trades again.
     */
    @GameTest(template = TEMPLATE, batch = "world_village_trade")
    public static void villagersInSmogRefuseToTradeButTheHookahMasterTrades(GameTestHelper helper) {
        // Read from the config at run time, so the test follows whatever cough threshold is
        // configured.
        int coughFrom = EcologyConfig.VILLAGER_COUGH_SMOG.getAsInt();
        Villager farmer = villager(helper, new BlockPos(2, 1, 2), VillagerProfession.FARMER);
        // The buyer only interacts and is never added to the level, unlike the players made by
        // guest.
        ServerPlayer buyer = SmogMobGameTests.smoker(helper, "smog-buyer", 0, new BlockPos(3, 1, 2));
        List<LevelChunk> around = new ArrayList<>();
        // The point (2,1,3) lies between the farmer at z=2 and the hookah master at z=4, so the
        // chunks collected around it cover both villagers.
        SmokeDensity.forChunksAround(helper.getLevel(), helper.absolutePos(new BlockPos(2, 1, 3)), 1, around::add);
        try {
            // Every collected chunk gets the same level, so the villager sees coughFrom whichever
            // of these chunks its smog is read from.
            around.forEach(chunk -> SmokeDensity.setSmog(chunk, new ChunkSmog(coughFrom, 0, 0)));
            buyer.interactOn(farmer, InteractionHand.MAIN_HAND);
            helper.assertFalse(farmer.isTrading(),
                    "a farmer in smog " + coughFrom + " opened his trades");
            // The unhappy counter is what the villager's head shake sets, so a value above zero
            // shows that the refusal was visible.
            helper.assertTrue(farmer.getUnhappyCounter() > 0,
                    "a farmer in smog " + coughFrom + " did not shake his head");
            // a blank name tag does not open the trades either
            buyer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NAME_TAG));
            buyer.interactOn(farmer, InteractionHand.MAIN_HAND);
            helper.assertFalse(farmer.isTrading(),
                    "a blank name tag opened the trades of a farmer in smog " + coughFrom);
            // a named tag still names him, but opens no trades
            ItemStack named = new ItemStack(Items.NAME_TAG);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Smoky"));
            buyer.setItemInHand(InteractionHand.MAIN_HAND, named);
            buyer.interactOn(farmer, InteractionHand.MAIN_HAND);
            // Both halves are checked together: the tag must still apply its name, but naming must
            // not open the trade screen as a side effect.
            helper.assertTrue(farmer.hasCustomName() && !farmer.isTrading(),
                    "a named tag should still name a farmer in smog, not trade with him");
            // Clears the hand so the later interactions are plain clicks, not name tag uses.
            buyer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // the hookah master trades in smog
            Villager hookahMaster = villager(helper, new BlockPos(2, 1, 4), SelectionRegistry.HOOKAH_MASTER.get());
            buyer.interactOn(hookahMaster, InteractionHand.MAIN_HAND);
            helper.assertTrue(hookahMaster.isTrading(),
                    "the hookah master stopped trading in smog " + coughFrom);
            // one below the cough level the farmer trades again
            around.forEach(chunk -> SmokeDensity.setSmog(chunk, new ChunkSmog(coughFrom - 1, 0, 0)));
            buyer.interactOn(farmer, InteractionHand.MAIN_HAND);
            helper.assertTrue(farmer.isTrading(),
                    "a farmer in smog " + (coughFrom - 1) + " still refused to trade");
        } finally {
            // Runs even when an assertion throws, so later tests in the same level do not start in
            // smog.
            around.forEach(chunk -> SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR));
        }
        helper.succeed();
    }

    /**
     * A tea party that cleared smog near a village makes its guests Hero of the Village I for
     * the party's length, once per village per day; a party that cleared nothing, or one with
     * no villagers around, makes no heroes.
     */
    @GameTest(template = TEMPLATE, batch = "world_village_tea")
    public static void teaPartyClearingVillageSmogMakesItsGuestsHeroesOncePerDay(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Places as many lounge cushions as the config asks for, two blocks apart along x at z=1;
        // three cushions land at x=1, 3 and 5.
        for (int i = 0; i < EcologyConfig.TEA_PARTY_CUSHIONS.getAsInt(); i++) {
            helper.setBlock(new BlockPos(1 + i * 2, 1, 1), LoungeBlocks.LOUNGE_CUSHION.get());
        }
        ServerPlayer guest = guest(helper, "village-tea-guest", SAMOVAR.east());
        // Spawned at (6,1,6), close to every samovar position used below, so it can serve as the
        // village being thanked.
        Villager villager = villager(helper, new BlockPos(6, 1, 6), VillagerProfession.LIBRARIAN);
        List<LevelChunk> around = new ArrayList<>();
        SmokeDensity.forChunksAround(level, helper.absolutePos(SAMOVAR), 1, around::add);
        // Minutes to ticks at 20 ticks a second; a 5-minute party gives 5 * 20 * 60 = 6000 ticks.
        int heroTicks = EcologyConfig.TEA_PARTY_MINUTES.getAsInt() * 20 * 60;
        int cleanse = EcologyConfig.TEA_PARTY_SMOG_CLEANSE.getAsInt();
        // The villager's thanked-day tag is compared against this day number, not against the tick
        // time.
        long today = SmogSpread.day(level);
        try {
            // a party that cleared no smog: the village is not thanked
            party(guest, samovar(helper, SAMOVAR), around, 0);
            helper.assertFalse(guest.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)
                    || villager.getPersistentData().contains("quasium:tea_party_thanked_day"),
                    "a tea party that cleared no smog was thanked");
            // cleared, and the village remembers it
            party(guest, samovar(helper, new BlockPos(4, 1, 6)), around, cleanse);
            MobEffectInstance hero = guest.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
            // Amplifier 0 is level I; the duration must equal the full party length, because the
            // effect was just applied.
            helper.assertTrue(hero != null && hero.getAmplifier() == 0 && hero.getDuration() == heroTicks,
                    "a guest of a tea party that cleared village smog should be Hero of the Village I for "
                            + heroTicks + " ticks, got " + hero);
            helper.assertTrue(villager.getPersistentData().contains("quasium:tea_party_thanked_day")
                            && villager.getPersistentData().getLong("quasium:tea_party_thanked_day") == today,
                    "the village did not remember the tea party");
            // one party a day
            guest.removeEffect(MobEffects.HERO_OF_THE_VILLAGE);
            party(guest, samovar(helper, new BlockPos(4, 1, 2)), around, cleanse);
            helper.assertFalse(guest.hasEffect(MobEffects.HERO_OF_THE_VILLAGE),
                    "one village thanked two tea parties in one day");
            // and the next day is the next party again
            villager.getPersistentData().putLong("quasium:tea_party_thanked_day", today - 1L);
            party(guest, samovar(helper, new BlockPos(6, 1, 4)), around, cleanse);
            helper.assertTrue(guest.hasEffect(MobEffects.HERO_OF_THE_VILLAGE),
                    "the village did not thank a tea party the next day");
            // no villager close to the samovar - no heroes either
            guest.removeEffect(MobEffects.HERO_OF_THE_VILLAGE);
            // Calls the thanking step directly, far from any villager, with the same guest and
            // duration, so that only the missing village can explain the lack of an effect.
            SmogVillagers.thankTeaParty(level, helper.absolutePos(SAMOVAR).east(EMPTY_LAND_BLOCKS),
                    java.util.List.of(guest), heroTicks);
            helper.assertFalse(guest.hasEffect(MobEffects.HERO_OF_THE_VILLAGE),
                    "a tea party with no villagers around made a hero");
        } finally {
            around.forEach(chunk -> SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR));
            // The guest was added with addNewPlayer, so it must leave the level whether or not the
            // test passed.
            level.removePlayerImmediately(guest, Entity.RemovalReason.DISCARDED);
        }
        helper.succeed();
    }

    /**
     * A player who joins a thanked tea party late is a hero for the party ticks left, while a
     * player who never joined, or who joins a party that cleared no smog, gets nothing.
     */
    @GameTest(template = TEMPLATE, batch = "world_village_late_guest")
    public static void aLateGuestOfAThankedTeaPartyIsAHeroForTheTimeLeft(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        for (int i = 0; i < EcologyConfig.TEA_PARTY_CUSHIONS.getAsInt(); i++) {
            helper.setBlock(new BlockPos(1 + i * 2, 1, 1), LoungeBlocks.LOUNGE_CUSHION.get());
        }
        SamovarBlockEntity dry = samovar(helper, SAMOVAR);
        SamovarBlockEntity smoggy = samovar(helper, new BlockPos(4, 1, 6));
        ServerPlayer host = guest(helper, "early-guest", SAMOVAR.east());
        // Placed four blocks beyond the party radius, so he starts outside both parties.
        ServerPlayer late = guest(helper, "late-guest",
                SAMOVAR.east(EcologyConfig.TEA_PARTY_RADIUS.getAsInt() + 4));
        villager(helper, new BlockPos(6, 1, 6), VillagerProfession.LIBRARIAN);
        List<LevelChunk> around = new ArrayList<>();
        SmokeDensity.forChunksAround(level, helper.absolutePos(SAMOVAR), 1, around::add);
        // Saved so the late player can be sent back outside after the dry-party check.
        Vec3 away = late.position();
        try {
            // a party that cleared nothing: the village has no thanks to give, so no one is a hero
            party(host, dry, around, 0);
            // Standing next to the host for 20 brewing ticks gives the dry party every chance to
            // pick him up as a guest.
            late.moveTo(host.getX(), host.getY(), host.getZ());
            brew(level, dry, 20);
            helper.assertFalse(late.hasEffect(MobEffects.HERO_OF_THE_VILLAGE),
                    "a late guest of a tea party that cleared no smog became a hero");
            // Moved back out, so he is not already inside when the thanked party starts.
            late.moveTo(away.x, away.y, away.z);
            // the same party, but with smog to clear: a thanked party
            party(host, smoggy, around, EcologyConfig.TEA_PARTY_SMOG_CLEANSE.getAsInt());
            brew(level, smoggy, 20);
            // a player outside the party's radius is no guest
            helper.assertFalse(late.hasEffect(MobEffects.HERO_OF_THE_VILLAGE),
                    "a player outside the tea party became a hero");
            // now the late player joins the party
            late.moveTo(host.getX(), host.getY(), host.getZ());
            // Stops on the tick the effect lands, at most 20, so its duration is compared with
            // smoggy.partyTicks() before any further brewing.
            for (int tick = 0; tick < 20 && !late.hasEffect(MobEffects.HERO_OF_THE_VILLAGE); tick++) {
                brew(level, smoggy, 1);
            }
            MobEffectInstance hero = late.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
            helper.assertTrue(hero != null && hero.getAmplifier() == 0
                            && hero.getDuration() == smoggy.partyTicks(),
                    "a late guest should be Hero of the Village I for the "
                            + smoggy.partyTicks() + " ticks left, got " + hero);
        } finally {
            around.forEach(chunk -> SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR));
            level.removePlayerImmediately(host, Entity.RemovalReason.DISCARDED);
            level.removePlayerImmediately(late, Entity.RemovalReason.DISCARDED);
        }
        helper.succeed();
    }

    /**
     * The hookah master needs a Hero of the Village gift entry, or he would throw wheat seeds;
     * his gift loot table is rolled directly and must give one honey bottle.
     */
    @GameTest(template = TEMPLATE)
    public static void theHookahMasterThrowsHeroesAHoneyBottle(GameTestHelper helper) {
        // Looks up the data map entry on the profession's registry holder; null means the
        // profession has no gift entry.
        RaidHeroGift gift = BuiltInRegistries.VILLAGER_PROFESSION
                .wrapAsHolder(SelectionRegistry.HOOKAH_MASTER.get())
                .getData(NeoForgeDataMaps.RAID_HERO_GIFTS);
        helper.assertTrue(gift != null, "the hookah master has no Hero of the Village gift, he would throw wheat seeds");
        Villager master = villager(helper, SAMOVAR, SelectionRegistry.HOOKAH_MASTER.get());
        // Supplies the gift context with the villager as origin and as this entity, the parameters
        // a gift loot table is rolled with.
        LootParams params = new LootParams.Builder(helper.getLevel())
                .withParameter(LootContextParams.ORIGIN, master.position())
                .withParameter(LootContextParams.THIS_ENTITY, master)
                .create(LootContextParamSets.GIFT);
        List<ItemStack> thrown = helper.getLevel().getServer().reloadableRegistries()
                .getLootTable(gift.lootTable()).getRandomItems(params);
        // Exactly one stack, and it must be a honey bottle; an empty or extra roll fails.
        helper.assertTrue(thrown.size() == 1 && thrown.getFirst().is(Items.HONEY_BOTTLE),
                "the hookah master should throw a honey bottle to a hero, threw " + thrown);
        helper.succeed();
    }

    /**
     * Calls the block entity's server tick directly, so the samovar advances on demand and does
     * not wait for real game ticks.
     */
    private static void brew(ServerLevel level, SamovarBlockEntity samovar, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            SamovarBlockEntity.serverTick(level, samovar.getBlockPos(), samovar.getBlockState(), samovar);
        }
    }

    /**
     * A smoker that is also added to the level as a player.
     */
    private static ServerPlayer guest(GameTestHelper helper, String name, BlockPos near) {
        ServerPlayer player = SmogMobGameTests.smoker(helper, name, 0, near);
        // Unlike the buyer, guests are added to the level, so party and village logic that
        // searches the level's players can find them.
        helper.getLevel().addNewPlayer(player);
        return player;
    }

    private static Villager villager(GameTestHelper helper, BlockPos pos, VillagerProfession profession) {
        // No free will keeps the villager at its placed position, inside the chunks whose smog the
        // test controls.
        Villager villager = helper.spawnWithNoFreeWill(EntityType.VILLAGER, pos);
        // setProfession returns new villager data, so it has to be set back on the villager.
        villager.setVillagerData(villager.getVillagerData().setProfession(profession));
        return villager;
    }

    private static SamovarBlockEntity samovar(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, TeaBlocks.SAMOVAR.get());
        // The cast relies on the samovar block creating a SamovarBlockEntity at pos.
        return (SamovarBlockEntity) helper.getBlockEntity(pos);
    }

    /**
     * Sets every listed chunk to the given smog first, so that value is the smog the party can
     * clear: 0 gives a dry party, TEA_PARTY_SMOG_CLEANSE a thanked one. The host then offers a
     * teapot filled to the configured number of cups.
     */
    private static void party(ServerPlayer host, SamovarBlockEntity samovar, List<LevelChunk> around, int smog) {
        around.forEach(chunk -> SmokeDensity.setSmog(chunk, new ChunkSmog(smog, 0, 0)));
        ItemStack teapot = new ItemStack(TeaBlocks.TEAPOT.get());
        TeapotItem.setCups(teapot, EcologyConfig.TEAPOT_CUPS.getAsInt());
        TeaParty.tryStart(host, samovar, teapot);
    }
}
