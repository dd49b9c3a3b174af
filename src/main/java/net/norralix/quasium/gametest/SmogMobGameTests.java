/*
 * Tests the two smog mobs and the spawner that fills a chunk with them. Time of day is set per
 * batch. The BeforeBatch hooks save the level's day time in the shared static clock and move it to
 * midnight or midday, and the AfterBatch hooks put it back. Tests call mob methods such as drain
 * directly instead of waiting for mob AI. They use mobs spawned with no free will and fake players
 * made by smoker, which the air tests in this package also use.
 */
package net.norralix.quasium.gametest;

import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.ecology.ChunkSmog;
import net.norralix.quasium.ecology.DymnikEntity;
import net.norralix.quasium.ecology.GarevshchikEntity;
import net.norralix.quasium.ecology.SmogMobs;
import net.norralix.quasium.ecology.SmokeDensity;

/**
 * The two smog monsters: a dymnik takes kaif from the players beside it at night and
 * burns in the sun, a cinderman blinds with its hit, both are hurt extra by freezing,
 * and smog spawns them up to their caps.
 * <p>
 * Fake players stand in for the smokers.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmogMobGameTests {
    private static final String TEMPLATE = "empty";
    private static final String NIGHT = "v07_night";
    private static final String NOON = "v07_noon";

    /**
     * In the 24000-tick day, 18000 is midnight and 6000 is midday.
     */
    private static final int MIDNIGHT = 18_000;
    private static final int MIDDAY = 6_000;
    /**
     * How many times the spawner is asked per smog level, to show that repeated calls stay at the
     * cap.
     */
    private static final int FILLS = 20;

    /**
     * Day time saved by a BeforeBatch hook and restored by the matching AfterBatch hook; both
     * batches share this one field.
     */
    private static long clock;

    private SmogMobGameTests() {
    }

    @BeforeBatch(batch = NIGHT)
    public static void nightFalls(ServerLevel level) {
        clock = level.getDayTime();
        level.setDayTime(MIDNIGHT);
    }

    @AfterBatch(batch = NIGHT)
    public static void nightEnds(ServerLevel level) {
        level.setDayTime(clock);
    }

    @BeforeBatch(batch = NOON)
    public static void sunRises(ServerLevel level) {
        clock = level.getDayTime();
        level.setDayTime(MIDDAY);
    }

    @AfterBatch(batch = NOON)
    public static void sunSets(ServerLevel level) {
        level.setDayTime(clock);
    }

    /** A fake player with some kaif, standing where the test area needs it. */
    static ServerPlayer smoker(GameTestHelper helper, String name, int kaif,
                               net.minecraft.core.BlockPos near) {
        // A random UUID gives each call its own profile.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), name));
        net.minecraft.core.BlockPos at = helper.absolutePos(near);
        // Centres the player on the block's x and z at the block's own y.
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        net.norralix.quasium.data.PlayerKaifData.setKaifValue(player, kaif);
        return player;
    }

    /**
     * A dymnik takes a fixed bite of kaif from the player beside it, nothing from a
     * player out of its radius, and never pushes kaif below zero.
     */
    @GameTest(template = TEMPLATE, batch = NIGHT)
    public static void dymnikStealsKaifAtNight(GameTestHelper helper) {
        // The dymnik stands at the centre of block (4, 2, 4), and the near player one block east.
        // The far player is at x 4 + radius + 3, three blocks beyond the steal radius.
        DymnikEntity dymnik = helper.spawnWithNoFreeWill(SmogMobs.DYMNIK.get(), 4.5F, 2, 4.5F);
        ServerPlayer near = smoker(helper, "dymnik-victim", 10, new net.minecraft.core.BlockPos(5, 2, 4));
        ServerPlayer far = smoker(helper, "dymnik-bystander", 10,
                new net.minecraft.core.BlockPos(4, 2, 4)
                        .east(net.norralix.quasium.ecology.EcologyConfig.DYMNIK_STEAL_RADIUS.getAsInt() + 3));

        int perSecond = net.norralix.quasium.ecology.EcologyConfig.DYMNIK_STEAL_KAIF_PER_SECOND.getAsInt();
        // drain returns the total it took from the list, so only the near player should add to it.
        int stolen = dymnik.drain(java.util.List.of(near, far));
        helper.assertTrue(stolen == perSecond
                        && net.norralix.quasium.data.PlayerKaifData.getKaifValue(near) == 10 - perSecond,
                "the dymnik should take " + perSecond + " kaif from the player beside it, took " + stolen);
        helper.assertTrue(net.norralix.quasium.data.PlayerKaifData.getKaifValue(far) == 10,
                "the dymnik reached a player out of its radius");

        // With zero kaif, drain must take nothing rather than drive the value negative.
        net.norralix.quasium.data.PlayerKaifData.setKaifValue(near, 0);
        helper.assertTrue(dymnik.drain(java.util.List.of(near)) == 0
                        && net.norralix.quasium.data.PlayerKaifData.getKaifValue(near) == 0,
                "the dymnik pushed kaif below zero");
        dymnik.discard();
        helper.succeed();
    }

    /** Beside the seal of sobriety a dymnik takes no kaif at all. */
    @GameTest(template = TEMPLATE, batch = NIGHT)
    public static void dymnikStealsNothingUnderTheSeal(GameTestHelper helper) {
        net.minecraft.core.BlockPos seal = new net.minecraft.core.BlockPos(1, 1, 1);
        helper.setBlock(seal, net.norralix.quasium.tea.SealBlocks.SOBRIETY_SEAL.get());
        // The dymnik and the player stand one to two blocks from the seal at (1, 1, 1).
        DymnikEntity dymnik = helper.spawnWithNoFreeWill(SmogMobs.DYMNIK.get(), 2.5F, 2, 2.5F);
        ServerPlayer sealed = smoker(helper, "sealed-victim", 10, new net.minecraft.core.BlockPos(3, 2, 2));
        // The check runs one tick after the seal, mob and player are set up.
        helper.runAfterDelay(1, () -> {
            helper.assertTrue(dymnik.drain(java.util.List.of(sealed)) == 0
                            && net.norralix.quasium.data.PlayerKaifData.getKaifValue(sealed) == 10,
                    "the dymnik stole kaif under the seal of sobriety");
            dymnik.discard();
            // Removes the seal so it does not stay in the test area.
            helper.setBlock(seal, net.minecraft.world.level.block.Blocks.AIR);
            helper.succeed();
        });
    }

    /**
     * By day under the open sky a dymnik steals nothing, sees the sun, burns to death
     * no sooner than its sunburn time allows, and leaves one bottle of ash.
     */
    @GameTest(template = TEMPLATE, batch = NOON, skyAccess = true, timeoutTicks = 400)
    public static void dymnikBurnsInSunlight(GameTestHelper helper) {
        // skyAccess lets the test area see the sky, so the sun reaches the mob at noon.
        DymnikEntity dymnik = helper.spawnWithNoFreeWill(SmogMobs.DYMNIK.get(), 4.5F, 3, 4.5F);
        ServerPlayer victim = smoker(helper, "sunny-smoker", 10, new net.minecraft.core.BlockPos(5, 3, 4));

        // By day, drain must take nothing even from a player one block away.
        helper.assertTrue(dymnik.drain(java.util.List.of(victim)) == 0
                        && net.norralix.quasium.data.PlayerKaifData.getKaifValue(victim) == 10,
                "the dymnik stole kaif by day");
        helper.assertTrue(dymnik.inSunlight(), "the dymnik does not see the sun at noon under the open sky");

        // The spawn tick, used to time how long the sun took to kill the mob.
        long born = helper.getTick();
        int seconds = net.norralix.quasium.ecology.EcologyConfig.DYMNIK_SUNBURN_SECONDS.getAsInt();
        helper.succeedWhen(() -> {
            // Until the mob dies this fails and succeedWhen tries again on the next tick, within
            // the 400-tick timeout.
            helper.assertTrue(!dymnik.isAlive(),
                    "the dymnik still lives after " + (helper.getTick() - born) + " ticks in the sun");
            // Two seconds of slack on the configured sunburn time.
            helper.assertTrue(helper.getTick() - born >= (seconds - 2) * 20L,
                    "the dymnik burned too fast");
            // A box around the spawn block, grown by 3 blocks each way, where the ash drop is
            // searched for.
            net.minecraft.world.phys.AABB around = new net.minecraft.world.phys.AABB(
                    helper.absolutePos(new net.minecraft.core.BlockPos(4, 3, 4))).inflate(3.0);
            // Keeps only item entities whose essence bottle type is ash.
            java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = helper.getLevel()
                    .getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, around,
                            item -> net.norralix.quasium.magic.NoteType.ASH.id().equals(
                                    net.norralix.quasium.item.EssenceBottleItem.typeOf(item.getItem())));
            // Exactly one bottle holding DYMNIK_ASH_ML, so a double drop also fails.
            helper.assertTrue(drops.size() == 1
                            && net.norralix.quasium.item.EssenceBottleItem.amountOf(
                                    drops.get(0).getItem()) == net.norralix.quasium.ecology.EcologyConfig
                                    .DYMNIK_ASH_ML.getAsInt(),
                    "the dymnik should leave one bottle of ash");
            // The drops are discarded inside the check, which reaches here only after every
            // assertion above has passed.
            drops.forEach(net.minecraft.world.entity.Entity::discard);
        });
    }

    /**
     * For every smog level the spawner, however often it is asked, fills the chunk
     * with exactly as many dymniks and cindermen as their caps allow.
     */
    @GameTest(template = TEMPLATE, batch = NIGHT, timeoutTicks = 200)
    public static void smogSpawnsNoMoreThanItsCap(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LevelChunk chunk = level.getChunkAt(helper.absolutePos(new net.minecraft.core.BlockPos(4, 1, 4)));
        int dymnikFrom = net.norralix.quasium.ecology.EcologyConfig.DYMNIK_MIN_SMOG.getAsInt();
        int cindermanFrom = net.norralix.quasium.ecology.EcologyConfig.GAREVSHCHIK_MIN_SMOG.getAsInt();
        try {
            // Mobs are not cleared between smog levels, so each count includes those spawned at
            // lower levels, and the spawner must only top up to the new cap.
            for (int smog = 1; smog <= 5; smog++) {
                SmokeDensity.setSmog(chunk, new net.norralix.quasium.ecology.ChunkSmog(smog, 0, 0));
                for (int fill = 0; fill < FILLS; fill++) {
                    net.norralix.quasium.ecology.SmogSpawner.fill(level, chunk);
                }
                int dymniks = net.norralix.quasium.ecology.SmogSpawner.count(
                        level, chunk.getPos(), SmogMobs.DYMNIK.get());
                int cindermen = net.norralix.quasium.ecology.SmogSpawner.count(
                        level, chunk.getPos(), SmogMobs.GAREVSHCHIK.get());
                // The dymnik cap grows by DYMNIK_CAP_PER_LEVEL for each level from DYMNIK_MIN_SMOG
                // up. With a minimum of 2 and 3 per level, smog 4 gives (4 - 2 + 1) * 3 = 9 and
                // smog 1 gives 0. The cinderman cap stays flat once GAREVSHCHIK_MIN_SMOG is
                // reached.
                int dymnikCap = smog < dymnikFrom ? 0
                        : (smog - dymnikFrom + 1)
                                * net.norralix.quasium.ecology.EcologyConfig.DYMNIK_CAP_PER_LEVEL.getAsInt();
                int cindermanCap = smog < cindermanFrom ? 0
                        : net.norralix.quasium.ecology.EcologyConfig.GAREVSHCHIK_CAP.getAsInt();
                // Exact equality, so too few mobs fail as well as too many.
                helper.assertTrue(dymniks == dymnikCap,
                        "smog " + smog + " holds " + dymniks + " dymniks, its cap is " + dymnikCap);
                helper.assertTrue(cindermen == cindermanCap,
                        "smog " + smog + " holds " + cindermen + " cindermen, its cap is " + cindermanCap);
            }
        } finally {
            // Clears the smog and removes both mob types, even after a failed assertion.
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
            clear(level, chunk, SmogMobs.DYMNIK.get());
            clear(level, chunk, SmogMobs.GAREVSHCHIK.get());
        }
        helper.succeed();
    }

    /**
     * A cinderman blinds what it hits and does not burn in fire, and both creatures
     * carry the tag that makes freezing hurt them extra.
     */
    @GameTest(template = TEMPLATE)
    public static void cindermanBlindsAndBothFearTheFrost(GameTestHelper helper) {
        // The cinderman and the villager stand one block apart.
        GarevshchikEntity cinderman = helper.spawnWithNoFreeWill(SmogMobs.GAREVSHCHIK.get(), 2.5F, 1, 2.5F);
        net.minecraft.world.entity.npc.Villager villager =
                helper.spawnWithNoFreeWill(net.minecraft.world.entity.EntityType.VILLAGER, 3.5F, 1, 2.5F);

        // Calls doHurtTarget directly, so the hit does not depend on AI; true means the attack
        // landed.
        helper.assertTrue(cinderman.doHurtTarget(villager), "the cinderman missed a villager beside it");
        helper.assertTrue(villager.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS),
                "the cinderman hit without blindness");
        helper.assertTrue(cinderman.fireImmune(), "the cinderman burns in fire");

        // Being in this vanilla entity tag is what makes freezing damage hit these types harder.
        helper.assertTrue(SmogMobs.DYMNIK.get().is(net.minecraft.tags.EntityTypeTags.FREEZE_HURTS_EXTRA_TYPES)
                        && SmogMobs.GAREVSHCHIK.get().is(net.minecraft.tags.EntityTypeTags.FREEZE_HURTS_EXTRA_TYPES),
                "frost breath would not hurt them double");

        cinderman.discard();
        villager.discard();
        helper.succeed();
    }

    /**
     * Discards each living entity of the given type in a box covering the chunk's full column,
     * from minimum to maximum build height. The +1 on the max x and z makes the box reach the far
     * side of the last block.
     */
    private static void clear(ServerLevel level, LevelChunk chunk,
                              net.minecraft.world.entity.EntityType<?> type) {
        level.getEntities(type, new net.minecraft.world.phys.AABB(
                        chunk.getPos().getMinBlockX(), level.getMinBuildHeight(), chunk.getPos().getMinBlockZ(),
                        chunk.getPos().getMaxBlockX() + 1, level.getMaxBuildHeight(), chunk.getPos().getMaxBlockZ() + 1),
                net.minecraft.world.entity.Entity::isAlive).forEach(net.minecraft.world.entity.Entity::discard);
    }
}
