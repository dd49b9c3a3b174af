package net.norralix.quasium.smokelands.gametest;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.ecology.DymnikEntity;
import net.norralix.quasium.ecology.GarevshchikEntity;
import net.norralix.quasium.ecology.SmogMobs;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.mob.DraftWisp;
import net.norralix.quasium.smokelands.mob.MistPhantom;
import net.norralix.quasium.smokelands.mob.SmokeEvolution;
import net.norralix.quasium.smokelands.mob.SmokelandsEntities;
import net.norralix.quasium.smokelands.mob.TarSlime;
import net.norralix.quasium.smokelands.mob.WispFluteItem;
import net.norralix.quasium.smokelands.mob.WispService;

/**
 * The Smokelands creatures in a real world: the hits they land, the things they survive, the
 * wisp's flute, and the one-block light it carries.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokelandsMobGameTests {

    private static final String TEMPLATE = "empty";

    // A player's walking pace in blocks per tick.
    private static final double WALK_BLOCKS_PER_TICK = 0.216;

    private SmokelandsMobGameTests() {
    }

    /** A spawned mob goes through the same finalize step as a spawned egg, so no test mixes the two paths. */
    private static <T extends Mob> T spawn(GameTestHelper helper, EntityType<T> type, int x, int y, int z) {
        // The finalize step runs with no group data and the SPAWN_EGG reason. Mobs spawned through
        // this helper are initialized the same way in every test.
        T mob = helper.spawn(type, x, y, z);
        EventHooks.finalizeMobSpawn(mob, helper.getLevel(),
                helper.getLevel().getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        return mob;
    }

    @GameTest(template = TEMPLATE)
    public static void tarSlimeTouchSticksSlownessThree(GameTestHelper helper) {
        TarSlime slime = spawn(helper, SmokelandsEntities.TAR_SLIME.get(), 2, 2, 2);
        // The golem is spawned without the finalize step because it only serves as a target.
        IronGolem golem = helper.spawn(EntityType.IRON_GOLEM, 3, 2, 2);

        helper.assertValueEqual(slime.getMaxHealth(),
                (float) SmokelandsConfig.TAR_SLIME_HEALTH.get().intValue(), "tar slime health");

        slime.push(golem);

        MobEffectInstance slow = golem.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // Effect amplifiers count from zero, so the configured level minus one is expected. A
        // level of 3 should give amplifier 2. A missing effect fails the check instead of
        // throwing.
        helper.assertTrue(slow != null && slow.getAmplifier() == SmokelandsConfig.TAR_SLIME_SLOWNESS_LEVEL.get() - 1,
                "the touch of a tar slime sticks Slowness III, got " + slow);

        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void mistPhantomBiteHurtsAndNauseates(GameTestHelper helper) {
        MistPhantom phantom = spawn(helper, SmokelandsEntities.MIST_PHANTOM.get(), 2, 3, 2);
        Villager villager = helper.spawn(EntityType.VILLAGER, 2, 2, 3);

        helper.assertValueEqual(phantom.getMaxHealth(),
                (float) SmokelandsConfig.MIST_PHANTOM_HEALTH.get().intValue(), "mist phantom health");

        float before = villager.getHealth();

        helper.assertTrue(phantom.doHurtTarget(villager), "the bite lands");

        // The drop in health must equal the configured damage exactly. Any reduction on the
        // victim's side would make this fail.
        helper.assertValueEqual(before - villager.getHealth(),
                (float) SmokelandsConfig.MIST_PHANTOM_DAMAGE.get().intValue(), "bite damage");

        helper.assertTrue(villager.hasEffect(MobEffects.CONFUSION), "the bite brings nausea");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void smokelandsMobsShrugOffFire(GameTestHelper helper) {
        for (EntityType<?> type : List.of(SmokelandsEntities.MIST_PHANTOM.get(),
                SmokelandsEntities.TAR_SLIME.get(), SmokelandsEntities.DRAFT_WISP.get())) {
            helper.assertTrue(type.fireImmune(), type + " should not burn");
        }
        helper.succeed();
    }

    // --- The wisp follows. --------------------------------------------------

    @GameTest(template = TEMPLATE)
    public static void honeyTamesTheWispIntoAFlute(GameTestHelper helper) {
        DraftWisp wild = spawn(helper, SmokelandsEntities.DRAFT_WISP.get(), 2, 3, 2);
        ServerPlayer player = SmokelandsTestKit.player(helper, 2.0, 2.0, 3.0);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.HONEY_BOTTLE));

        // The interaction is the whole feature: one right click, a tame wisp and a flute.
        wild.interact(player, InteractionHand.MAIN_HAND);

        helper.assertTrue(wild.isRemoved(), "the tamed wisp hides in the flute");
        // Exactly one flute counts. A duplicate flute or a lost flute both fail.
        helper.assertTrue(player.getInventory().countItem(SmokelandsEntities.WISP_FLUTE.get()) == 1,
                "the player gets the wisp flute");
        helper.assertTrue(player.getInventory().countItem(Items.GLASS_BOTTLE) == 1,
                "the honey bottle comes back empty");

        // The first tune lets the wisp out.
        ItemStack flute = new ItemStack(SmokelandsEntities.WISP_FLUTE.get());

        // A fresh flute stack is played here, not the one in the player's inventory.
        WispFluteItem.play(helper.getLevel(), player, flute);

        // The wild wisp was removed when tamed, and the isTamed filter keeps any untamed wisp out
        // of the count.
        List<DraftWisp> out = helper.getLevel().getEntitiesOfClass(DraftWisp.class,
                player.getBoundingBox().inflate(4.0), DraftWisp::isTamed);

        // The size check short-circuits first, so get(0) is only reached when there is exactly one
        // wisp.
        helper.assertTrue(out.size() == 1 && out.get(0).serves(player),
                "the flute lets out a wisp that serves the player");

        // A sheltering wisp keeps a small zone around the player and takes no harm.
        WispService.shelter(player, out.get(0));

        helper.assertValueEqual(PlayerZones.tier(player), 1,
                "the wisp keeps a small zone around the player");

        helper.assertTrue(out.get(0).isInvulnerableTo(helper.getLevel().damageSources().generic()),
                "a serving wisp takes no harm");

        // The recall tune takes it back inside again.
        WispFluteItem.play(helper.getLevel(), player, flute);

        // Playing the same stack a second time is expected to recall the wisp.
        helper.assertTrue(out.get(0).isRemoved(), "the second tune calls the wisp back");
        helper.succeed();
    }

    /**
     * The check runs at tick 60, which stays within the 100-tick timeout.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aWispFollowsSlowerThanAPlayerWalks(GameTestHelper helper) {
        // Spawned in one corner, headed for the other in a straight line.
        DraftWisp wisp = spawn(helper, SmokelandsEntities.DRAFT_WISP.get(), 1, 3, 1);

        helper.assertValueEqual(wisp.getAttributeValue(Attributes.FLYING_SPEED),
                SmokelandsConfig.WISP_FLYING_SPEED.get(), "wisp flying speed");

        // A fixed point stands in for the player being followed.
        Vec3 target = helper.absoluteVec(new Vec3(7.5, 3.0, 7.5));
        Vec3 start = wisp.position();
        // Single-element arrays let the per-tick lambda update values, since it can capture only
        // effectively final locals.
        Vec3[] last = {start};
        double[] fastest = {0.0};

        helper.onEachTick(() -> {
            // The path is reissued every tick so the wisp keeps heading for the target even after
            // navigation stops.
            wisp.getNavigation().moveTo(target.x, target.y, target.z, SmokelandsConfig.WISP_FOLLOW_SPEED.get());
            // Only horizontal travel is measured, so rising or sinking does not count toward the
            // speed limit.
            double covered = wisp.position().subtract(last[0]).horizontalDistance();
            fastest[0] = Math.max(fastest[0], covered);
            last[0] = wisp.position();
        });

        helper.runAfterDelay(60L, () -> {
            // The fastest single tick has to stay under a walking player's step.
            helper.assertTrue(fastest[0] < WALK_BLOCKS_PER_TICK,
                    "a following wisp should fly slower than a walk, its best tick was " + fastest[0]);
            // Over 60 ticks this requires an average above 0.05 blocks per tick. A wisp that never
            // moves would otherwise pass the speed check.
            helper.assertTrue(wisp.position().distanceTo(start) > 3.0,
                    "the wisp should still get somewhere, it flew " + wisp.position().distanceTo(start));
            helper.succeed();
        });
    }

    // --- The wisp carries a small sun. --------------------------------------

    @GameTest(template = TEMPLATE)
    public static void aWispCarriesOneLightAndTakesItAway(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Where it stands, in world-absolute blocks.
        DraftWisp wisp = helper.spawnWithNoFreeWill(SmokelandsEntities.DRAFT_WISP.get(), 2.5F, 3.0F, 2.5F);
        // The first spot is captured before the move so the test can check afterward that it went
        // dark.
        BlockPos first = wisp.blockPosition();

        WispService.glow(level, wisp);

        helper.assertTrue(level.getBlockState(first).is(SmokelandsEntities.WISP_LIGHT.get()),
                "the wisp lights its spot");

        // The light follows the wisp and leaves no trail behind it.
        Vec3 next = helper.absoluteVec(new Vec3(5.5, 3.0, 5.5));

        wisp.moveTo(next.x, next.y, next.z);

        BlockPos second = wisp.blockPosition();

        WispService.glow(level, wisp);

        helper.assertTrue(level.getBlockState(second).is(SmokelandsEntities.WISP_LIGHT.get())
                        && level.getBlockState(first).isAir(),
                "the light moves with the wisp and leaves no trail");

        // Recall takes it back out.
        wisp.discard();

        // Discarding the wisp by itself is expected to clear the light block.
        helper.assertTrue(level.getBlockState(second).isAir(), "a recalled wisp takes its light along");
        helper.succeed();
    }

    // --- The wisp sees Quasium. ---------------------------------------------

    @GameTest(template = TEMPLATE)
    public static void aWispFindsQuasiumOreAround(GameTestHelper helper) {
        // Two ores at opposite corners, both within the wisp's sight.
        helper.setBlock(1, 1, 1, ModBlocks.DEEPSLATE_QUASIUM_ORE.get());
        // Each ore sits 3 blocks off the centre on both horizontal axes and 1 block below it.
        helper.setBlock(7, 1, 7, ModBlocks.DEEPSLATE_QUASIUM_ORE.get());

        // The positions come back in world coordinates, so the expected ones are converted with
        // absolutePos before comparing.
        List<BlockPos> found = WispService.ores(helper.getLevel(), helper.absolutePos(new BlockPos(4, 2, 4)));

        helper.assertTrue(found.contains(helper.absolutePos(new BlockPos(1, 1, 1)))
                        && found.contains(helper.absolutePos(new BlockPos(7, 1, 7))),
                "the wisp should see both ores, it sees " + found);
        helper.succeed();
    }

    // --- Smoke turns what it touches. ---------------------------------------

    @GameTest(template = TEMPLATE)
    public static void smokeEvolutionTurnsAMobIntoTheNextForm(GameTestHelper helper) {
        // The exchange itself: a zombie evolves into the form it is given, in place, same tick.
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, 2, 2, 2);
        int seconds = SmokelandsConfig.GAREVSHCHIK_EVOLVE_SECONDS.get();

        // Too young for every second before the full count.
        for (int second = 1; second < seconds; second++) {
            helper.assertFalse(SmokeEvolution.aged(zombie, seconds), "too young to evolve after " + second + " s");
        }

        helper.assertTrue(SmokeEvolution.aged(zombie, seconds), "old enough after " + seconds + " s");

        // A misspelled form must not delete the zombie standing in front of it.
        helper.assertTrue(SmokeEvolution.evolve(helper.getLevel(), zombie,
                        ResourceLocation.fromNamespaceAndPath("quasium", "no_such_mob")).isEmpty()
                        && !zombie.isRemoved(),
                "an unknown form leaves the mob as it is");

        // The position is taken before the evolve call because the zombie is removed when it
        // evolves.
        BlockPos at = zombie.blockPosition();
        Optional<Mob> next = SmokeEvolution.evolve(helper.getLevel(), zombie, SmokelandsEntities.MIST_PHANTOM.getId());

        helper.assertTrue(next.isPresent() && next.get() instanceof MistPhantom && next.get().blockPosition().equals(at),
                "the evolved form appears in place");
        helper.assertTrue(zombie.isRemoved(), "the old form is gone");

        helper.succeed();
    }

    // --- The growth lives in the chunk's smoke. -----------------------------

    @GameTest(template = TEMPLATE)
    public static void dymnikInThickSmokeGrowsIntoACinderman(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        // Density is stored per chunk, so the chunk holding the spawn position is the one that
        // gets set.
        LevelChunk chunk = level.getChunkAt(pos);

        // Set the density directly: this scenario is about the mob reading the number and what it grows into.
        SmokeDensity.setDensity(chunk, SmokelandsConfig.EVOLVE_DENSITY.get());

        // The configured threshold itself must count as thick, so the comparison includes the
        // boundary value.
        helper.assertTrue(SmokeEvolution.thickSmoke(level, pos),
                "density " + SmokelandsConfig.EVOLVE_DENSITY.get() + " should count as thick smoke");

        DymnikEntity dymnik = helper.spawn(SmogMobs.DYMNIK.get(), 2, 2, 2);

        Optional<Mob> next = SmokeEvolution.evolve(level, dymnik, SmokeEvolution.GAREVSHCHIK);

        // Reset first: an assertion that throws must not leave the chunk thick for the next test.
        SmokeDensity.setDensity(chunk, 0);

        helper.assertTrue(next.isPresent() && next.get() instanceof GarevshchikEntity,
                "a dymnik should grow into a cinderman, got " + next);

        // get is reached only after the assertion above has passed. Discarding the grown mob keeps
        // it from lingering in the level.
        next.get().discard();
        helper.succeed();
    }
}
