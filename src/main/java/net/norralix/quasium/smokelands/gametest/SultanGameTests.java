/*
 * Runs GameTests for the Sultan boss through its public hooks, without letting him act on his own.
 * SultanArena raises, records and recalls him at a throne. His fight() state is ticked by hand to
 * check phases, burnout and stun, and SultanAttacks, SultanRewards and SultanEvents are called
 * directly with explicit targets, vows and game times. Tests that touch a throne run their body
 * inside SmokelandsTestKit.withChunksAround and pass absolute positions to the arena, while blocks
 * and pedestals are placed at test-relative positions through the helper. Tests discard the
 * Sultans, rings and Dymniks they create before ending.
 */
package net.norralix.quasium.smokelands.gametest;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.api.RitualCompleteEvent;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.ecology.DymnikEntity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualReport;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.sultan.SultanArena;
import net.norralix.quasium.smokelands.sultan.SultanAttacks;
import net.norralix.quasium.smokelands.sultan.SultanEvents;
import net.norralix.quasium.smokelands.sultan.SultanOfSmoke;
import net.norralix.quasium.smokelands.sultan.SultanRewards;
import net.norralix.quasium.smokelands.sultan.SultanRing;
import net.norralix.quasium.smokelands.sultan.SultanVows;
import net.norralix.quasium.smokelands.sultan.Sultans;

/** GameTests for the Sultan: rise, phases, burnout, attacks, rewards, recall, vows. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SultanGameTests {
    /**
     * Every test here builds on this one structure template name; with template prefixing turned
     * off it is used as given rather than combined with the class name.
     */
    private static final String TEMPLATE = "empty";

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private SultanGameTests() {}

    /**
     * Spawns a Sultan at test-relative (2, 3, 2) with AI off, so he stays where the test put him
     * and only acts when a test calls his fight or attack methods.
     */
    private static SultanOfSmoke sultan(GameTestHelper helper) {
        SultanOfSmoke sultan = helper.spawn(Sultans.SULTAN.get(), 2, 3, 2);
        sultan.setNoAi(true); // no AI movement in tests
        return sultan;
    }

    /** Sets the Sultan to 30% health and ticks the fight until the crown burns out. */
    private static void reachBurnout(SultanOfSmoke sultan) {
        // At 30% health the loop ticks the fight with his health fraction until vulnerable() turns
        // true; it has no tick cap, so it ends only once the fight reports burnout at that health.
        sultan.setHealth(sultan.getMaxHealth() * 0.3F);
        while (!sultan.fight().vulnerable()) sultan.fight().tick(sultan.healthPct());
    }

    /** Rise from the throne, one Sultan per throne, death, drop, and the ritual's return. */
    @GameTest(template = TEMPLATE)
    public static void throneRaisesTheSultanOnceAndTheRitualBringsHimBack(GameTestHelper helper) {
        helper.setBlock(2, 1, 2, Sultans.THRONE.get());
        BlockPos throne = helper.absolutePos(new BlockPos(2, 1, 2));
        // The throne block is placed relative to the test, but the arena works in world
        // coordinates, so the absolute position is what riseAndReturn receives.
        SmokelandsTestKit.withChunksAround(helper, throne, () -> riseAndReturn(helper, helper.getLevel(), throne));
    }

    /**
     * Walks one throne through its whole cycle on the level's shared SultanArena: rise, refused
     * second rise, death, refused rise, early ritual, exact respawn boundary, and the second rise.
     */
    private static void riseAndReturn(GameTestHelper helper, ServerLevel level, BlockPos throne) {
        SultanArena arena = SultanArena.of(level);

        // A successful rise must hand back a Sultan whose home() is the throne itself, which later
        // calls key on.
        Optional<SultanOfSmoke> first = arena.rise(level, throne);
        helper.assertTrue(first.isPresent() && first.get().home().equals(throne),
                "the throne raises the Sultan above itself");
        // His max health must come from SULTAN_HEALTH rather than the entity type's default.
        helper.assertValueEqual(first.get().getMaxHealth(),
                SmokelandsConfig.SULTAN_HEALTH.get().floatValue(), "Sultan health");

        // While the first Sultan lives, the same throne must refuse to raise another.
        helper.assertTrue(arena.rise(level, throne).isEmpty(), "only one Sultan per throne");

        // kill() runs normal death handling, which is what should record the defeat and drop the
        // disc; discard() would skip both.
        first.get().kill();
        helper.assertTrue(arena.defeated(throne), "his death is remembered");
        // The disc is searched for in the throne's block box grown by 8 on every side, a 17-block
        // cube.
        helper.assertTrue(!level.getEntitiesOfClass(ItemEntity.class, new AABB(throne).inflate(8),
                item -> item.getItem().is(SmokelandsItems.MUSIC_DISC_ASH_LOFI.get())).isEmpty(),
                "the Sultan drops the Ash Lo-Fi disc");
        helper.assertTrue(arena.rise(level, throne).isEmpty(),
                "a defeated Sultan stays gone without the ritual");

        // the ritual calls him back, but not before his days have passed
        ServerPlayer caller = SmokelandsTestKit.player(helper, 3, 2, 3);
        // The respawn ritual is posted through the NeoForge event bus right after the death, so
        // the rise that follows must still fail because the waiting days have not passed.
        NeoForge.EVENT_BUS.post(new RitualCompleteEvent(level, throne.above(),
                SultanEvents.RESPAWN_RITUAL, List.of(caller)));
        helper.assertTrue(arena.rise(level, throne).isEmpty(), "the ritual right after the death is too early");
        // A Minecraft day is 24000 ticks, so for example a setting of 2 days gives a wait of 48000
        // ticks.
        long days = SmokelandsConfig.RESPAWN_DAYS.get() * 24000L;
        // Calling with an explicit game time checks the boundary without waiting: the wait minus
        // one tick must still be TOO_EARLY. The empty set means the call carries no vows.
        helper.assertTrue(arena.call(throne.above(), level.getGameTime() + days - 1, Set.of())
                        == SultanArena.Call.TOO_EARLY,
                "one tick short of " + SmokelandsConfig.RESPAWN_DAYS.get() + " days is still too early");
        // Exactly the full wait after now must answer CALLED, so the boundary is inclusive.
        helper.assertTrue(arena.call(throne.above(), level.getGameTime() + days, Set.of())
                        == SultanArena.Call.CALLED,
                "after " + SmokelandsConfig.RESPAWN_DAYS.get() + " days the ritual calls him back");

        Optional<SultanOfSmoke> second = arena.rise(level, throne);
        helper.assertTrue(second.isPresent(), "the called Sultan rises again");
        // discard() removes the risen Sultan without a death, so no second defeat is recorded.
        second.get().discard();
    }

    /** The fight phase follows his health. */
    @GameTest(template = TEMPLATE)
    public static void phasesFollowHisHealth(GameTestHelper helper) {
        SultanOfSmoke sultan = sultan(helper);
        // Each entry pairs a health fraction with the phase expected there: 90% gives phase 1, 50%
        // phase 2 and 20% phase 3.
        int[] expected = {1, 2, 3};
        float[] health = {0.9F, 0.5F, 0.2F};
        for (int i = 0; i < expected.length; i++) {
            // Health is set before the tick because the fight reads the phase from the fraction
            // passed to tick().
            sultan.setHealth(sultan.getMaxHealth() * health[i]);
            sultan.fight().tick(sultan.healthPct());
            // Math.round turns 0.9F into 90 for the failure message.
            helper.assertValueEqual(sultan.fight().phase(), expected[i],
                    "phase at " + Math.round(health[i] * 100) + "% health");
        }
        sultan.discard();
        helper.succeed();
    }

    /** Hits from outside the arena are refused with a line to the attacker; inside they count. */
    @GameTest(template = TEMPLATE)
    public static void hitsFromBeyondTheArenaDoNotCount(GameTestHelper helper) {
        SultanOfSmoke sultan = sultan(helper);
        // Settles him at the test-relative (2, 1, 2) so the arena is measured from a known home.
        sultan.settleAt(helper.absolutePos(new BlockPos(2, 1, 2))); // the arena begins at home
        // Places the witness 8 blocks past the arena radius along x from home; with a radius of 20
        // it would stand at relative x 30.
        SmokelandsTestKit.Witness archer = SmokelandsTestKit.witness(helper,
                2 + SmokelandsConfig.ARENA_RADIUS.get() + 8, 2, 2);
        float health = sultan.getHealth();

        // hurt() returning false means the blow was refused.
        helper.assertFalse(sultan.hurt(helper.getLevel().damageSources().playerAttack(archer), 10),
                "a blow from beyond the arena lands");

        // The arrow is never added to the level; it only serves as the direct source of the
        // damage.
        var arrow = EntityType.ARROW.create(helper.getLevel());
        arrow.setOwner(archer);
        arrow.moveTo(sultan.position()); // flies near by; counts by whom shot, not where from
        // The arrow sits at the Sultan, so a refusal here shows that range is judged by the archer
        // who owns it, not by where the arrow is.
        helper.assertFalse(sultan.hurt(helper.getLevel().damageSources().arrow(arrow, archer), 10),
                "an arrow shot from beyond the arena counts by its archer, not by where it flies");

        helper.assertValueEqual(sultan.getHealth(), health, "health after shots from beyond the arena");
        // Two refused hits must have sent two out_of_reach lines to the archer, one per hit.
        helper.assertValueEqual(archer.bar("quasium.sultan.out_of_reach").size(), 2,
                "lines telling the archer the hits do not count");

        // At (2, 2, 6) the fighter is 4 blocks along z from home, well inside any arena wider than
        // that.
        ServerPlayer fighter = SmokelandsTestKit.player(helper, 2, 2, 6); // inside, 4 blocks off
        sultan.hurt(helper.getLevel().damageSources().playerAttack(fighter), 10);
        // Only a drop in health is checked here, not its size.
        helper.assertTrue(sultan.getHealth() < health, "a blow from inside the arena lands");
        sultan.discard();
        helper.succeed();
    }

    /** Dew gives nothing while the crown still burns; once out, one douse stuns him,
     *  takes DOUSE_DEW_ML from the bottle, and while stunned all damage is multiplied. */
    @GameTest(template = TEMPLATE)
    public static void dewInTheBurnoutWindowStunsAndDoublesDamage(GameTestHelper helper) {
        SultanOfSmoke sultan = sultan(helper);
        ServerPlayer player = SmokelandsTestKit.player(helper, 2, 2, 4);
        // The bottle holds 16 ml of dew, enough for at least one douse as long as DOUSE_DEW_ML is
        // 16 or less.
        player.setItemInHand(InteractionHand.MAIN_HAND, EssenceBottleItem.of(NoteType.DEW.id(), 16));

        // The first douse comes before burnout, while the crown still burns, and must leave him
        // unstunned.
        sultan.interact(player, InteractionHand.MAIN_HAND);
        helper.assertFalse(sultan.fight().stunned(), "dew does nothing while the crown burns");

        reachBurnout(sultan);
        sultan.interact(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(sultan.fight().stunned(), "dew on a burnt out crown stuns the Sultan");
        // After one douse the bottle keeps 16 minus DOUSE_DEW_ML; with a douse of 4 ml, 12 ml
        // would remain.
        helper.assertValueEqual(EssenceBottleItem.amountOf(player.getMainHandItem()),
                16 - SmokelandsConfig.DOUSE_DEW_ML.get(),
                "one douse pours " + SmokelandsConfig.DOUSE_DEW_ML.get() + " ml");

        float before = sultan.getHealth();
        // Magic damage of 10 is dealt while stunned; the expected loss is 10 times the multiplier
        // cut to an int, so a multiplier of 2 expects 20.
        sultan.hurt(helper.getLevel().damageSources().magic(), 10);
        helper.assertValueEqual(before - sultan.getHealth(),
                10f * (int) SmokelandsConfig.STUN_DAMAGE_MULTIPLIER.get(),
                "damage while stunned");
        sultan.discard();
        helper.succeed();
    }

    /** Each attack does what it is mapped to do. */
    @GameTest(template = TEMPLATE)
    public static void attacksHitWhatTheyShould(GameTestHelper helper) {
        SultanOfSmoke sultan = sultan(helper);

        // blast: damages in range and pushes away; untouched outside the radius
        Villager near = helper.spawn(EntityType.VILLAGER, 4, 2, 2);
        // The far villager is spawned at the same spot, then moved BLAST_RADIUS plus 4 blocks
        // along x from the Sultan, keeping its height.
        Villager far = helper.spawn(EntityType.VILLAGER, 2, 2, 2);
        far.moveTo(sultan.getX() + SmokelandsConfig.BLAST_RADIUS.get() + 4, far.getY(), sultan.getZ());
        // blast() is given its targets directly, so the test decides who is checked instead of the
        // attack searching the area.
        SultanAttacks.blast(sultan, List.of(near, far));
        // Health lost must equal BLAST_DAMAGE exactly, which holds only while that damage is below
        // the villager's max health.
        helper.assertValueEqual(near.getMaxHealth() - near.getHealth(),
                SmokelandsConfig.BLAST_DAMAGE.get().floatValue(), "blast damage");
        // A horizontal speed above 0.5 blocks per tick after the blast shows the knockback.
        helper.assertTrue(near.getDeltaMovement().horizontalDistance() > 0.5, "the blast throws back");
        helper.assertValueEqual(far.getHealth(), far.getMaxHealth(),
                "the blast stops at " + SmokelandsConfig.BLAST_RADIUS.get() + " blocks");

        // cloud: damages and poisons
        Villager breather = helper.spawn(EntityType.VILLAGER, 3, 2, 3);
        // The cloud is centred on the breather and returned, so its radius can be read straight
        // off the entity.
        AreaEffectCloud cloud = SultanAttacks.cloud(sultan, breather.position(), List.of(breather));
        helper.assertValueEqual(breather.getMaxHealth() - breather.getHealth(),
                SmokelandsConfig.CLOUD_DAMAGE.get().floatValue(), "cloud damage");
        // The radius is compared with ==, so it must match the configured value exactly.
        helper.assertTrue(breather.hasEffect(MobEffects.POISON)
                        && cloud.getRadius() == SmokelandsConfig.CLOUD_RADIUS.get(),
                "a poison cloud of radius " + SmokelandsConfig.CLOUD_RADIUS.get());

        // inhale: drains the kaif of those caught in range
        ServerPlayer player = SmokelandsTestKit.player(helper, 2, 2, 6);
        // Starting the kaif at 50 leaves room for one drain; one inhale() call must remove exactly
        // one second's worth, so a rate of 5 leaves 45.
        PlayerKaifData.setKaifValue(player, 50);
        SultanAttacks.inhale(sultan, List.of(player));
        helper.assertValueEqual(PlayerKaifData.getKaifValue(player),
                50 - SmokelandsConfig.INHALE_KAIF_PER_SECOND.get(), "inhale drains kaif");

        // rings: a volley of rings flying at the planned speed
        SultanAttacks.rings(sultan, player);
        // Rings are collected within 4 blocks of the Sultan's box, so the count relies on them not
        // having moved before the check.
        List<SultanRing> rings = helper.getLevel().getEntitiesOfClass(SultanRing.class,
                sultan.getBoundingBox().inflate(4));
        helper.assertValueEqual(rings.size(), (int) SmokelandsConfig.RINGS_PER_VOLLEY.get(),
                "rings in a volley");
        // Only the first ring's speed is checked; its velocity length must be within 0.001 of
        // RING_SPEED.
        Vec3 speed = rings.get(0).getDeltaMovement();
        helper.assertTrue(Math.abs(speed.length() - (double) SmokelandsConfig.RING_SPEED.get()) < 1e-3,
                "rings fly at the planned speed");
        // The rings are discarded so they do not outlive the test in the shared level.
        rings.forEach(Entity::discard);

        sultan.discard();
        helper.succeed();
    }

    /** The loot: a flask unless someone already keeps one, dream quartz with more per vow,
     *  eternal coal, and ash of time for every vow. */
    @GameTest(template = TEMPLATE)
    public static void sultanPaysWithRitualArtifacts(GameTestHelper helper) {
        // With no fighters and no vows, the loot must hold one flask, REWARD_DREAM_QUARTZ dream
        // quartz and one eternal coal.
        List<ItemStack> loot = SultanRewards.loot(List.of(), Set.of());
        helper.assertValueEqual(count(loot, RitualRegistry.BOTTOMLESS_FLASK.get()), 1, "bottomless flasks in the loot");
        helper.assertValueEqual(count(loot, RitualRegistry.DREAM_QUARTZ.get()),
                (int) SmokelandsConfig.REWARD_DREAM_QUARTZ.get(), "dream quartz in the loot");
        helper.assertValueEqual(count(loot, RitualRegistry.ETERNAL_COAL.get()), 1, "eternal coals in the loot");

        // A player holding a bottomless flask among the fighters must stop the loot from adding
        // another.
        ServerPlayer keeper = SmokelandsTestKit.player(helper, 2, 2, 2);
        keeper.getInventory().add(new ItemStack(RitualRegistry.BOTTOMLESS_FLASK.get()));
        helper.assertValueEqual(count(SultanRewards.loot(List.of(keeper), Set.of()),
                RitualRegistry.BOTTOMLESS_FLASK.get()), 0, "flasks for a keeper of one");

        // a Sultan of two vows: extra dream quartz and one ash of time per vow
        List<ItemStack> vowed = SultanRewards.loot(List.of(), EnumSet.of(SultanVows.Vow.QUARTZ, SultanVows.Vow.ASH));
        // The two vows each add VOW_DREAM_QUARTZ to the base count; with a base of 3 and 2 per
        // vow, 7 are expected.
        helper.assertValueEqual(count(vowed, RitualRegistry.DREAM_QUARTZ.get()),
                (int) SmokelandsConfig.REWARD_DREAM_QUARTZ.get()
                        + 2 * (int) SmokelandsConfig.VOW_DREAM_QUARTZ.get(),
                "dream quartz from a Sultan of two vows");
        // Each vow adds one ash of time, so two vows give 2.
        helper.assertValueEqual(count(vowed, SmokelandsItems.ASH_OF_TIME.get()), 2,
                "ash of time from a Sultan of two vows");
        helper.succeed();
    }

    /**
     * Sums the counts of matching stacks, so an item split across several stacks is counted in
     * full and an empty list gives 0.
     */
    private static int count(List<ItemStack> loot, Item item) {
        return loot.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** In the second phase he calls Dymniks of the Smog to the arena. */
    @GameTest(template = TEMPLATE)
    public static void secondPhaseCallsDymniksOfTheSmog(GameTestHelper helper) {
        SultanOfSmoke sultan = sultan(helper);
        // summon() is called directly, outside any phase check, and its Dymniks are counted within
        // 12 blocks of the Sultan's box.
        SultanAttacks.summon(sultan);
        List<DymnikEntity> called = helper.getLevel().getEntitiesOfClass(DymnikEntity.class,
                sultan.getBoundingBox().inflate(12));
        helper.assertValueEqual(called.size(), (int) SmokelandsConfig.SUMMON_COUNT.get(),
                "dymniks called by the Sultan");
        called.forEach(Entity::discard);
        sultan.discard();
        helper.succeed();
    }

    /** The brazier knows the respawn ritual: no result, no infusion, ash of time as its catalyst. */
    @GameTest(template = TEMPLATE)
    public static void respawnRitualRunsOnTheBrazier(GameTestHelper helper) {
        // Looks the recipe up by the same id SultanEvents posts with the ritual.
        RitualRecipe respawn = RitualRecipes.get(SultanEvents.RESPAWN_RITUAL);
        helper.assertTrue(respawn != null, "the brazier does not know " + SultanEvents.RESPAWN_RITUAL);
        // An empty result and an empty infusion mean the ritual yields no item and only fires its
        // event.
        helper.assertTrue(respawn.result().isEmpty() && respawn.infuse().isEmpty(),
                "the respawn ritual should only post its event");
        helper.assertTrue(respawn.takesCatalyst(new ItemStack(SmokelandsItems.ASH_OF_TIME.get())),
                "ash of time starts the respawn ritual");
        helper.succeed();
    }

    /** Dew is read from an essence bottle holding at least one douse of it. */
    @GameTest(template = TEMPLATE)
    public static void dewIsReadFromTheBottle(GameTestHelper helper) {
        // 16 ml of dew is enough for a douse when DOUSE_DEW_ML is 16 or less.
        helper.assertTrue(SultanEvents.isDew(EssenceBottleItem.of(NoteType.DEW.id(), 16)), "a dew bottle counts as dew");
        // One ml short of a douse must not count, so isDew weighs the amount as well as the note
        // type.
        helper.assertFalse(SultanEvents.isDew(EssenceBottleItem.of(NoteType.DEW.id(),
                SmokelandsConfig.DOUSE_DEW_ML.get() - 1)), "less dew than one douse is not enough");
        // A full bottle of another note, menthol, must not count.
        helper.assertFalse(SultanEvents.isDew(EssenceBottleItem.of(NoteType.MENTHOL.id(), 64)), "menthol is not dew");
        // An item that is not an essence bottle is refused as well.
        helper.assertFalse(SultanEvents.isDew(new ItemStack(SmokelandsItems.ASH_OF_TIME.get())),
                "ash is not dew");
        helper.succeed();
    }

    /** The Sultan's vows on the free pedestals are listed in the brazier's report and burn when
     *  the ritual calls him back, leaving the ring's items alone; the called Sultan comes back
     *  wearing them. */
    @GameTest(template = TEMPLATE)
    public static void respawnRitualBurnsTheVowsOnFreePedestals(GameTestHelper helper) {
        // The throne position is only recorded through the arena; no throne block is placed in
        // this test.
        BlockPos throne = helper.absolutePos(new BlockPos(1, 1, 1));
        SmokelandsTestKit.withChunksAround(helper, throne, () -> burnVows(helper, throne));
    }

    /**
     * Sets a defeat, builds a brazier with four ritual pedestals and four vow pedestals, then
     * checks the report, the call, the burned vows and the vowed Sultan who rises.
     */
    private static void burnVows(GameTestHelper helper, BlockPos throne) {
        ServerLevel level = helper.getLevel();
        SultanArena arena = SultanArena.of(level);
        // Recording the defeat at the current tick starts the respawn wait now, so the call later
        // made at now plus the wait is allowed.
        arena.defeated(throne, level.getGameTime());

        BlockPos brazierPos = new BlockPos(5, 2, 5);
        helper.setBlock(brazierPos, RitualRegistry.RITUAL_BRAZIER.get());
        var brazier = (RitualBrazierBlockEntity) helper.getBlockEntity(brazierPos);
        // Ash of time is placed as the catalyst, as the respawn recipe expects.
        brazier.setCatalyst(new ItemStack(SmokelandsItems.ASH_OF_TIME.get()));

        List<RitualPedestalBlockEntity> smoke = new ArrayList<>();
        // The four pedestals two blocks along each axis from the brazier hold petrified smoke, the
        // ritual's own items that must survive the call.
        for (BlockPos pos : List.of(new BlockPos(3, 2, 5), new BlockPos(7, 2, 5),
                new BlockPos(5, 2, 3), new BlockPos(5, 2, 7))) {
            smoke.add(pedestal(helper, pos, new ItemStack(SmokelandsBlocks.PETRIFIED_SMOKE.get())));
        }
        // The four diagonal corners are the free pedestals where vows are placed.
        List<BlockPos> free = List.of(new BlockPos(3, 2, 3), new BlockPos(7, 2, 7),
                new BlockPos(3, 2, 7), new BlockPos(7, 2, 3));
        List<RitualPedestalBlockEntity> vows = new ArrayList<>();
        for (SultanVows.Vow vow : SultanVows.Vow.values()) {
            // Each vow's ordinal picks its corner, so this works only while there are at most four
            // vows; a fifth would run past the list.
            vows.add(pedestal(helper, free.get(vow.ordinal()), new ItemStack(vow.item())));
        }

        // The report is checked for a line by its translation key, so the test does not depend on
        // the translated wording.
        helper.assertTrue(RitualReport.of(level, brazier).stream().anyMatch(line -> {
            var contents = line.getContents();
            return contents instanceof TranslatableContents tc
                    && tc.getKey().equals("quasium.ritual.report.vows");
        }), "the brazier report lists the vows on the free pedestals");

        // Now plus the full wait, the same inclusive boundary the throne test showed to be CALLED.
        long later = level.getGameTime() + SmokelandsConfig.RESPAWN_DAYS.get() * 24000L;
        // callBack is given the brazier's position and the later time directly, and returns the
        // answer shown to the caller.
        Component answer = SultanEvents.callBack(level, brazier.getBlockPos(), later);
        helper.assertTrue(answer.getContents() instanceof TranslatableContents tc
                && tc.getKey().equals("quasium.sultan.ritual.called_vows"),
                "the ritual answer names the burned vows");

        // Every vow pedestal must be emptied by the call.
        helper.assertTrue(vows.stream().allMatch(pedestal -> pedestal.item().isEmpty()),
                "the vows burn on their pedestals");
        // No smoke pedestal may be emptied.
        helper.assertTrue(smoke.stream().noneMatch(pedestal -> pedestal.item().isEmpty()),
                "the vows leave the ritual items alone");

        Optional<SultanOfSmoke> called = arena.rise(level, throne);
        // The Sultan who rises must carry exactly the set of all vows.
        helper.assertTrue(called.isPresent() && called.get().vows().equals(EnumSet.allOf(SultanVows.Vow.class)),
                "the called Sultan took all four vows");
        // With all four vows, his boss bar must be red.
        helper.assertTrue(called.get().bossBar().getColor() == BossEvent.BossBarColor.RED,
                "four vows turn his bar red");
        called.get().discard();
    }

    /** A second call before the Sultan rises keeps the vows burned by the first one. Once he has
     *  risen and fallen again, a call without vows brings him back without the old ones. */
    @GameTest(template = TEMPLATE)
    public static void secondCallBeforeHeRisesAddsItsVowsToTheFirst(GameTestHelper helper) {
        BlockPos throne = helper.absolutePos(new BlockPos(1, 1, 1));
        SmokelandsTestKit.withChunksAround(helper, throne, () -> callTwice(helper, throne));
    }

    /**
     * Calls twice before the Sultan rises, then once more after a second defeat, checking that
     * pending vows add up and are cleared once he has risen.
     */
    private static void callTwice(GameTestHelper helper, BlockPos throne) {
        ServerLevel level = helper.getLevel();
        SultanArena arena = SultanArena.of(level);
        arena.defeated(throne, level.getGameTime());
        // Like burnVows, the time used for every call is now plus the full wait after the defeat.
        long later = level.getGameTime() + SmokelandsConfig.RESPAWN_DAYS.get() * 24000L;
        // callBack takes a world position, so the brazier's relative spot is converted here, while
        // pedestal() takes relative positions and converts them itself through the helper; no
        // brazier block is placed in this test.
        BlockPos brazier = helper.absolutePos(new BlockPos(5, 2, 5));

        RitualPedestalBlockEntity quartz = pedestal(helper, new BlockPos(3, 2, 3),
                new ItemStack(SultanVows.Vow.QUARTZ.item()));
        RitualPedestalBlockEntity coal = pedestal(helper, new BlockPos(7, 2, 7),
                new ItemStack(SultanVows.Vow.COAL.item()));
        // The first call must take the quartz and coal vows from their pedestals.
        SultanEvents.callBack(level, brazier, later);
        helper.assertTrue(quartz.item().isEmpty() && coal.item().isEmpty(),
                "the first call burns quartz and coal");

        // The other two vows go on the remaining corners before a second call to the same defeated
        // throne.
        pedestal(helper, new BlockPos(3, 2, 7), new ItemStack(SultanVows.Vow.ASH.item()));
        pedestal(helper, new BlockPos(7, 2, 3), new ItemStack(SultanVows.Vow.SEAL.item()));
        SultanEvents.callBack(level, brazier, later);
        // Rising after both calls must give all four vows, the first call's two joined with the
        // second's.
        Optional<SultanOfSmoke> called = arena.rise(level, throne);
        helper.assertTrue(called.isPresent() && called.get().vows().equals(EnumSet.allOf(SultanVows.Vow.class)),
                "a second call before he rises keeps the vows burned by the first, he took "
                        + called.map(SultanOfSmoke::vows));
        called.get().discard();

        // after he has risen and fallen, a call takes whatever is lying on the free pedestals
        arena.defeated(throne, level.getGameTime());
        // The vow pedestals are empty by now, so this call carries no vows.
        SultanEvents.callBack(level, brazier, later);
        Optional<SultanOfSmoke> next = arena.rise(level, throne);
        helper.assertTrue(next.isPresent() && next.get().vows().isEmpty(),
                "after his fall a call without vows brings him back without the old ones");
        next.get().discard();
    }

    /**
     * Places a pedestal at a test-relative position and puts the item on it; the cast assumes the
     * placed block's entity is a RitualPedestalBlockEntity.
     */
    private static RitualPedestalBlockEntity pedestal(GameTestHelper helper, BlockPos pos, ItemStack item) {
        helper.setBlock(pos, RitualRegistry.RITUAL_PEDESTAL.get());
        var pedestal = (RitualPedestalBlockEntity) helper.getBlockEntity(pos);
        pedestal.setItem(item);
        return pedestal;
    }
}
