/*
 * Game tests that build one-note soak pages with different forms and tops, cast them in the test
 * room and check what lands in the world. Most tests compile a page and cast it through
 * SpellCaster with no bowl, so only the form's behaviour is checked and not its cost. The echo
 * test instead writes the page to a tetrad and casts it by pulling and releasing smoke, so it can
 * also check the bowl. The helpers build the room (wall), place husks that do not move (husk) and
 * bound entity counts to the test area (room).
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.SpellActions;
import net.norralix.quasium.magic.SpellCaster;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SmokeBoltEntity;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.form.SmokeVeilEntity;

/**
 * Spell page forms and tops: the veil, the ring, the lurking bolt, pierce and echo, each with a soak page.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("quasium")
public class PageFormGameTests {

    /**
     * Every test uses this one template name; each test places any wall it needs at run time.
     */
    private static final String TEMPLATE = "empty";

    /**
     * The pages differ only in form and tops, so each test checks either the SOAKED effect on a
     * husk or an entity that the form leaves behind.
     */
    private static final SpellPage SOAK_VEIL = page("veil", List.of());
    private static final SpellPage SOAK_RING = page("ring", List.of());
    private static final SpellPage LURKING_BOLT = page("bolt", List.of("lurk"));
    private static final SpellPage PIERCING_BEAM = page("beam", List.of("pierce"));
    private static final SpellPage ECHO_BEAM = page("beam", List.of("echo"));

    private static SpellPage page(String form, List<String> tops) {
        // The soak note is fixed and the given tops keep their order; the first string and the
        // last two are left empty.
        return new SpellPage("", form, List.of("soak"), tops, "", "");
    }

    /** Compiles the page and casts the compiled spell directly, without the bowl. */
    static void cast(ServerPlayer player, SpellPage page) {
        // orElseThrow fails the test with an exception if the page does not compile at slot 0 with
        // a null third argument, instead of quietly casting nothing.
        CompiledPage compiled = PageCompiler.compile(page, 0, null).orElseThrow();
        SpellCaster.cast(player, compiled.id(), compiled.spell(), 1f);
    }

    /**
     * A stone wall across the test room at the given z.
     */
    static void wall(GameTestHelper helper, int z) {
        // The wall fills relative x 0 to 8 and y 1 to 5, a nine by five slab; wall(helper, 8)
        // closes the row behind husks standing as far out as z 6.5.
        for (int x = 0; x < 9; x++) {
            for (int y = 1; y < 6; y++) {
                // setBlock takes coordinates relative to the test, so the wall moves with the test
                // structure.
                helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
            }
        }
    }

    private static Husk husk(GameTestHelper helper, float z) {
        // Husks without free will stay where they are placed, so their positions along z at x 4.5
        // hold for the whole test.
        return helper.spawnWithNoFreeWill(EntityType.HUSK, 4.5F, 1.0F, z);
    }

    private static AABB room(GameTestHelper helper) {
        // The box runs from the test's origin block, stretched 9 along x, 6 along y and 9 along z,
        // so entity counts ignore anything outside this test.
        return new AABB(helper.absolutePos(BlockPos.ZERO)).expandTowards(9, 6, 9);
    }

    // ----------------------------------------------------------------------- the forms

    /**
     * A veil makes the husk behind it drop the player and refuse to target them again; a player in front
     * of it is not hidden, a player standing inside it is.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aVeilMakesTheHuskBehindItLoseThePlayerAndHidesThePlayerInside(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
        Husk husk = husk(helper, 7.5F);
        // The target is set by hand first, so the later null check shows that the veil cleared it,
        // not that the husk never had one.
        husk.setTarget(player);
        helper.assertTrue(husk.getTarget() == player, "the husk should see the player before the veil");
        cast(player, SOAK_VEIL);
        // Exactly one veil must exist in the same tick as the cast.
        helper.assertValueEqual(helper.getLevel()
                .getEntitiesOfClass(SmokeVeilEntity.class, room(helper)).size(), 1, "veils in the room");
        // Ten ticks give the veil time to act on the husk's target.
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(husk.getTarget() == null, "the husk behind the veil still targets the player");
            // Setting the target again and still reading null shows that targeting stays blocked,
            // not just dropped once.
            husk.setTarget(player);
            helper.assertTrue(husk.getTarget() == null, "the husk took the player as a target through the veil");
            helper.assertFalse(SpellActions.hiddenBySmoke(player), "the player in front of the veil is not hidden");
            // Relative (4.5, 1, 4.5) lies between the player and the husk at z 7.5.
            Vec3 inside = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5));
            player.moveTo(inside.x, inside.y, inside.z);
            helper.assertTrue(SpellActions.hiddenBySmoke(player), "the player inside the veil should be hidden");
            helper.succeed();
        });
    }

    /**
     * An arrow flying into a veil slows to a crawl.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void anArrowFlyingIntoAVeilBogsDown(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
        cast(player, SOAK_VEIL);
        Arrow arrow = EntityType.ARROW.create(helper.getLevel());
        // The arrow starts three blocks up at z 7.5 and moves -2 a tick along z, toward the player
        // and through the veil.
        Vec3 start = helper.absoluteVec(new Vec3(4.5, 3.0, 7.5));
        arrow.moveTo(start.x, start.y, start.z);
        arrow.setDeltaMovement(0, 0, -2.0);
        helper.getLevel().addFreshEntity(arrow);
        helper.runAfterDelay(6, () -> {
            double speed = arrow.getDeltaMovement().horizontalDistance();
            // The limit of 0.5 is a quarter of the launch speed of 2.
            helper.assertTrue(speed < 0.5, "an arrow in the veil should crawl, speed " + speed);
            // Discarding the arrow before succeeding keeps it from lingering after the test.
            arrow.discard();
            helper.succeed();
        });
    }

    /**
     * A ring page soaks every husk on its way and leaves the player where they stood.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aRingPageSoaksEveryHuskOnItsWayAndLeavesThePlayerInPlace(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 0, 0.0F);
        // The wall at z 8 stops the ring's travel behind the farthest husk at z 6.5.
        wall(helper, 8);
        // Position is compared with equals, so any movement at all fails the test.
        Vec3 standing = player.position();
        List<Husk> husks = Stream.of(2.5F, 4.5F, 6.5F).map(z -> husk(helper, z)).toList();
        cast(player, SOAK_RING);
        // succeedWhen retries until every husk is soaked or the 100 ticks run out.
        helper.succeedWhen(() -> {
            husks.forEach(h -> helper.assertTrue(h.hasEffect(PageRegistry.SOAKED),
                    "a husk on the ring's way stayed dry"));
            helper.assertTrue(player.position().equals(standing), "a ring page must not carry the player");
        });
    }

    /**
     * A lurking bolt waits at the wall and strikes a husk that comes near afterwards.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 160)
    public static void aLurkingBoltWaitsAtTheWallAndStrikesTheHuskThatComesNear(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 0, 0.0F);
        // The wall at z 6 gives the bolt a place to stop and wait.
        wall(helper, 6);
        cast(player, LURKING_BOLT);
        helper.runAfterDelay(20, () -> {
            // After 20 ticks, one bolt still in the room shows that it waited rather than
            // vanishing.
            helper.assertValueEqual(helper.getLevel()
                    .getEntitiesOfClass(SmokeBoltEntity.class, room(helper)).size(), 1, "the bolt should wait at the wall");
            // The husk is spawned only now, at z 4.5, so its soak can only come from the waiting
            // bolt.
            Husk husk = husk(helper, 4.5F);
            helper.succeedWhen(() -> helper.assertTrue(husk.hasEffect(PageRegistry.SOAKED),
                    "the lurking bolt did not strike the husk"));
        });
    }

    // ----------------------------------------------------------------------- the tops

    /**
     * A piercing beam soaks three husks in a row but not the fourth.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void aPiercingBeamSoaksThreeHusksInARowButNotTheFourth(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 0, 0.0F);
        wall(helper, 8);
        // The husks stand 1.5 blocks apart at z 2, 3.5, 5 and 6.5, with the wall at 8 behind them.
        List<Husk> husks = Stream.of(2F, 3.5F, 5F, 6.5F).map(z -> husk(helper, z)).toList();
        cast(player, PIERCING_BEAM);
        // These checks run in the same tick as the cast, so the beam must soak its targets at
        // once.
        for (int i = 0; i < 3; i++) {
            helper.assertTrue(husks.get(i).hasEffect(PageRegistry.SOAKED),
                    "husk " + (i + 1) + " stayed dry");
        }
        // The fourth husk staying dry sets the upper bound: the beam passes through two husks and
        // stops at the third.
        helper.assertFalse(husks.get(3).hasEffect(PageRegistry.SOAKED),
                "pierce 2 lets the beam through two husks, not three");
        helper.succeed();
    }

    /**
     * An echo page casts again after the exhale and soaks a second husk without drinking more dew.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 120)
    public static void anEchoPageExhalesAgainASecondLaterForFree(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 0, 0.0F);
        Vec3 floor = helper.absoluteVec(new Vec3(4.5, 0.0, 0.5));
        // With yaw 0 the player faces +z, toward the husk and the wall; the husks here stand at y
        // 0 to match the floor.
        player.moveTo(floor.x, floor.y, floor.z, 0f, 0f);
        wall(helper, 8);
        ItemStack tetrad = new ItemStack(PageRegistry.SPELL_TETRAD.get());
        // Slot 0 is both filled and made active before the tetrad goes into the inventory.
        SpellTetradItem.store(tetrad, SpellTetradItem.contents(tetrad).with(0, ECHO_BEAM).withActive(0));
        player.getInventory().add(tetrad);

        Husk first = helper.spawnWithNoFreeWill(EntityType.HUSK, 4.5F, 0.0F, 4.5F);
        SmokecraftGameTests.TestSource trailer = new SmokecraftGameTests.TestSource(10, "dew");
        SmokecraftGameTests.pull(player, trailer, 56);
        SmokeCasting.release(player, trailer);

        helper.assertTrue(first.hasEffect(PageRegistry.SOAKED), "the exhale should soak the first husk");
        // After the first exhale 19 ml of dew remains; the echo check compares against this same
        // value.
        helper.assertValueEqual(Spells.focusOf(trailer.smokeBowl()).get(0).ml(), 19, "dew after the exhale");

        SmokeCasting.forget(player.getUUID());
        // The first husk is removed and a fresh one spawned at the same spot, so a soak on the
        // second can only come from a later cast.
        first.discard();
        Husk second = helper.spawnWithNoFreeWill(EntityType.HUSK, 4.5F, 0.0F, 4.5F);
        helper.succeedWhen(() -> {
            helper.assertTrue(second.hasEffect(PageRegistry.SOAKED), "the echo did not come");
            // The dew level is checked again on every retry, so an echo that drank dew would fail.
            helper.assertValueEqual(Spells.focusOf(trailer.smokeBowl()).get(0).ml(), 19, "the echo must not drink dew");
        });
    }
}
