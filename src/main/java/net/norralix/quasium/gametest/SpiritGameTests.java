/*
 * Game tests for spirit pages, where the player looks straight up and casts either directly
 * through SpellCaster or by pulling and releasing smoke from a test source whose hookah bowl holds
 * spirit mix. The tests then count the player's spirits through SpiritLaunch and watch spawned
 * mobs and arrows for damage, fire, healing or removal. Other tests check how spirit mix opens
 * through research, sprouts from a phantom membrane and reads its stars back from a burning bowl,
 * and that the abandoned lounge loot holds one pack. Tests that touch per-player SmokeCasting or
 * SpiritMix state clear it with forget calls.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.SelfMixedTobaccoItem;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.SpellCaster;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.magic.page.spirit.SpiritLaunch;
import net.norralix.quasium.magic.page.spirit.SpiritMix;
import net.norralix.quasium.magic.page.spirit.SpiritRegistry;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.screen.HookahBowlMenu;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.variety.SeedSoaking;
import net.norralix.quasium.selection.world.WorldLootProvider;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public class SpiritGameTests {

    /**
     * Structure shared by every test in this class.
     */
    private static final String TEMPLATE = "empty";
    /**
     * Spirit page whose only entry in its first list is "heat"; its spirit is expected to hurt and
     * ignite a husk but to leave a villager and a stranger's tamed dog alone.
     */
    private static final SpellPage EMBER_SPIRIT = new SpellPage("", "spirit", List.of("heat"), List.of(), "", "");

    /**
     * Builds the test caster and sets its pitch to -90 degrees, which points the view straight up,
     * before any cast happens.
     */
    private static ServerPlayer lookingUp(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 4, 0f);
        player.setXRot(-90f);
        return player;
    }

    /**
     * Casts a page without the smoke path: nothing is pulled or released, so tests that use it
     * need no bowl and no spirit mix, as the villager test shows by still expecting one spirit. If
     * the page fails to compile, orElseThrow fails the test at once.
     */
    private static void exhale(ServerPlayer player, SpellPage page) {
        CompiledPage compiled = PageCompiler.compile(page, 0, null).orElseThrow();

        SpellCaster.cast(player, compiled.id(), compiled.spell(), 1f);
    }

    /**
     * Counts the entries SpiritLaunch returns for this player; every spirit assertion compares
     * against this count.
     */
    private static int spirits(GameTestHelper helper, ServerPlayer player) {
        return SpiritLaunch.of(helper.getLevel(), player).size();
    }

    /**
     * Same page shape as EMBER_SPIRIT but with "healing"; its spirit is expected to raise the
     * health of a wounded dog owned by the player.
     */
    private static final SpellPage HEALING_SPIRIT = new SpellPage("", "spirit", List.of("healing"), List.of(), "", "");

    /**
     * Replaces whatever the source's bowl holds with cleared contents that have one gram of spirit
     * mix of the given stars in slot 0; the star count later reads back through SpiritMix.stars,
     * so 4 in gives 4 out.
     */
    private static void fillWithSpiritMix(SmokecraftGameTests.TestSource source, int stars) {
        ItemStack gram = SelfMixedTobaccoItem.createOneGram(SpiritMix.pack(stars));

        source.smokeBowl().set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                ModDataComponents.HookahBowlContents.cleared().addSlot(0, HookahBowlMenu.groupOf(gram)));
    }

    /**
     * The two tests that cast through the smoke path call this instead of exhale, placing the page
     * in slot 0 of a fresh tetrad in the player's inventory.
     */
    private static void giveTetrad(ServerPlayer player, SpellPage page) {
        ItemStack tetrad = new ItemStack(PageRegistry.SPELL_TETRAD.get());

        TetradContents contents = SpellTetradItem.contents(tetrad).with(0, page);
        SpellTetradItem.store(tetrad, contents);

        player.getInventory().add(tetrad);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 140)
    public static void aSpiritFromTheBowlFindsAHuskOnItsOwnAndBurnsIt(GameTestHelper helper) {
        // timeoutTicks 140 bounds how long succeedWhen keeps polling for the husk to be hurt and
        // burning.
        ServerPlayer player = lookingUp(helper);
        giveTetrad(player, EMBER_SPIRIT);
        // The husk has no AI, so it stays at this spot away from the player and the spirit has to
        // reach it on its own.
        Husk husk = helper.spawnWithNoFreeWill(EntityType.HUSK, 1.5f, 1f, 7.5f);
        // The source starts with 10 grams, the same amount the next test checks is left untouched.
        SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "ember");
        fillWithSpiritMix(source, 3);

        SmokecraftGameTests.pull(player, source, 56);

        helper.assertValueEqual(PageCasting.shownMissing(player), "", "nothing should be missing");

        // The spirit count is checked right after release, so the spirit must exist as soon as the
        // smoke is released, before any tick passes.
        SmokeCasting.release(player, source);
        SmokeCasting.forget(player.getUUID());

        // One exhale of a page with no "flock" entries yields exactly one spirit.
        helper.assertValueEqual(spirits(helper, player), 1, "spirits after one exhale");

        helper.succeedWhen(() -> {
            helper.assertTrue(husk.getHealth() < husk.getMaxHealth(), "the husk is not hurt");
            helper.assertTrue(husk.getRemainingFireTicks() > 0, "the husk is not burning");
        });
    }

    @GameTest(template = TEMPLATE)
    public static void withoutSpiritMixTheSpiritPageStaysSilentAndAsksForIt(GameTestHelper helper) {
        ServerPlayer player = lookingUp(helper);
        giveTetrad(player, EMBER_SPIRIT);
        SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "ember");

        // without the mix the page reports it missing, keeps the smoke and casts nothing
        SmokecraftGameTests.pull(player, source, 56);

        // With no mix in the bowl, the missing part the page shows is "spirit_mix".
        helper.assertValueEqual(PageCasting.shownMissing(player), "spirit_mix", "the missing part");

        SmokeCasting.release(player, source);

        helper.assertValueEqual(source.grams, 10f, "nothing should be cast");
        helper.assertValueEqual(spirits(helper, player), 0, "spirits without the mix");

        SmokeCasting.forget(player.getUUID());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aSpiritLeavesAVillagerAndAStrangersDogAlone(GameTestHelper helper) {
        ServerPlayer player = lookingUp(helper);
        Villager villager = helper.spawnWithNoFreeWill(EntityType.VILLAGER, 1.5f, 1f, 6.5f);
        // The dog stands apart from the villager so that each one is a separate possible target.
        Wolf dog = helper.spawnWithNoFreeWill(EntityType.WOLF, 6.5f, 1f, 6.5f);
        // a dog tamed by someone else
        dog.setTame(true, false);
        // A random owner UUID makes the dog tamed by someone other than the test player.
        dog.setOwnerUUID(UUID.randomUUID());

        exhale(player, EMBER_SPIRIT);

        // After 70 ticks, well inside the 100-tick timeout, both mobs must have full health and no
        // fire, and the spirit must still be there because it found no allowed target.
        helper.runAfterDelay(70, () -> {
            helper.assertTrue(villager.getHealth() == villager.getMaxHealth() && villager.getRemainingFireTicks() <= 0,
                    "the villager was hit");
            helper.assertTrue(dog.getHealth() == dog.getMaxHealth() && dog.getRemainingFireTicks() <= 0,
                    "the stranger's dog was hit");
            helper.assertValueEqual(spirits(helper, player), 1, "the spirit should still circle its player");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 120)
    public static void aHealingSpiritFliesToAWoundedDogOfItsPlayer(GameTestHelper helper) {
        ServerPlayer player = lookingUp(helper);
        // The dog is owned by the player and set to 6 health; succeedWhen passes once any healing
        // lifts it above 6.
        Wolf dog = helper.spawnWithNoFreeWill(EntityType.WOLF, 1.5f, 1f, 7.5f);
        dog.setTame(true, false);
        dog.setOwnerUUID(player.getUUID());
        dog.setHealth(6f);

        exhale(player, HEALING_SPIRIT);

        helper.succeedWhen(() -> helper.assertTrue(dog.getHealth() > 6f, "the dog is not healed"));
    }

    @GameTest(template = TEMPLATE)
    public static void aPlayerKeepsAtMostSixSpirits(GameTestHelper helper) {
        ServerPlayer player = lookingUp(helper);
        // Two "flock" entries give three spirits per cast, so three casts would make nine; the
        // assertion below expects the cap to hold the count at six.
        SpellPage threeSpirits = new SpellPage("", "spirit", List.of(), List.of("flock", "flock"), "", "");

        for (int cast = 0; cast < 3; cast++) exhale(player, threeSpirits);

        helper.assertValueEqual(spirits(helper, player), 6, "spirits after three casts of three");

        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void theFlockTopBreathesASecondSpirit(GameTestHelper helper) {
        ServerPlayer player = lookingUp(helper);

        // One "flock" entry adds one spirit to the base one, giving 2, which fits the three per
        // cast from two entries above.
        exhale(player, new SpellPage("", "spirit", List.of("heat"), List.of("flock"), "", ""));

        helper.assertValueEqual(spirits(helper, player), 2, "spirits from a flocked page");

        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aLoyalSpiritKnocksDownAnArrowAndPopsWithIt(GameTestHelper helper) {
        ServerPlayer player = lookingUp(helper);
        // A page with only "loyalty" in its second list produces a spirit that is expected to
        // intercept projectiles.
        exhale(player, new SpellPage("", "spirit", List.of(), List.of("loyalty"), "", ""));
        // The arrow is created now but enters the world only after the delay; the lambdas capture
        // this same instance.
        Arrow arrow = EntityType.ARROW.create(helper.getLevel());

        helper.runAfterDelay(15, () -> {
            Vec3 target = player.getBoundingBox().getCenter();
            // Places the arrow 3.5 blocks toward negative z from the player's center and shoots it
            // along positive z at speed 0.6 with zero inaccuracy, straight at the player.
            Vec3 from = target.add(0, 0, -3.5);
            arrow.moveTo(from.x, from.y, from.z);
            arrow.shoot(0, 0, 1, 0.6f, 0);
            helper.getLevel().addFreshEntity(arrow);
        });

        // Passes only when the arrow is gone and the spirit count has dropped to zero, so the
        // spirit must be spent along with the arrow.
        helper.succeedWhen(() -> {
            helper.assertTrue(arrow.isRemoved(), "the arrow is still flying");
            helper.assertValueEqual(spirits(helper, player), 0, "the loyal spirit should pop with the arrow");
        });
    }

    @GameTest(template = TEMPLATE)
    public static void spiritMixFromTheBowlKeepsTheLeafStarsAndWaitsForSpiritism(GameTestHelper helper) {
        ServerPlayer player = lookingUp(helper);
        ItemStack membrane = new ItemStack(Items.PHANTOM_MEMBRANE);

        // Before the research entry is added, the player does not know the membrane as a soaking
        // input.
        helper.assertFalse(SeedSoaking.knows(player, membrane), "the mix needs the spiritism node");

        MindData.add(player, "Research", SpiritMix.RESEARCH.toString());

        helper.assertTrue(SeedSoaking.knows(player, membrane), "spiritism should open the mix");
        // Sprouting with "dikar" must give an empty stack; only "ashen" turns the membrane into
        // spirit mix.
        helper.assertTrue(SeedSoaking.sprout(membrane, "dikar", 4).isEmpty(),
                "only the ashen leaf takes the membrane");

        ItemStack pack = SeedSoaking.sprout(membrane, "ashen", 4);

        helper.assertTrue(pack.is(SpiritRegistry.SPIRIT_MIX.get()), "the ashen leaf should give spirit mix, got " + pack);
        // The leaf stars passed to sprout, 4 here, are stored on the pack as LEAF_QUALITY.
        helper.assertValueEqual(pack.get(SelectionRegistry.LEAF_QUALITY.get()), 4, "the leaf stars on the pack");

        // the pack burns, the stars read back
        SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10);
        fillWithSpiritMix(source, 4);

        helper.assertTrue(SpiritMix.inhaled(player, source.smokeBowl()), "the bowl should burn spirit mix");
        helper.assertValueEqual(SpiritMix.stars(player), 4, "stars read back from the bowl");

        // Clears the per-player mix state that inhaled recorded.
        SpiritMix.forget(player.getUUID());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void theAbandonedLoungeHidesAPackOfSpiritMix(GameTestHelper helper) {
        LootTable table = helper.getLevel().getServer().reloadableRegistries()
                .getLootTable(WorldLootProvider.ABANDONED_LOUNGE);
        // Chest loot parameters with the origin at the center of the test's origin block.
        LootParams params = new LootParams.Builder(helper.getLevel())
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
                .create(LootContextParamSets.CHEST);

        List<ItemStack> loot = table.getRandomItems(params);

        // The assertion counts stacks, not items, so a single stack holding several packs would
        // also pass.
        helper.assertTrue(loot.stream().filter(stack -> stack.is(SpiritRegistry.SPIRIT_MIX.get())).count() == 1,
                "the lounge chest should hold one pack of spirit mix, got " + loot);

        helper.succeed();
    }
}
