/*
 * Checks that the smoke portal advancement is carried over at login to saves that already show
 * dried quasium, and that it is not handed to new players. Two real players are made: one with a
 * prior advancement completed and one with none. SmokePortalUnlock.carryOver is then run on both.
 */
package net.norralix.quasium.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.smokelands.world.SmokePortalUnlock;

/**
 * Uses the shared "empty" template without a class-name prefix.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokePortalUnlockGameTests {
    private static final String TEMPLATE = "empty";
    /**
     * Advancement id that both players are checked against.
     */
    private static final String SMOKE_PORTAL = "progression/smoke_portal";

    private SmokePortalUnlockGameTests() {}

    /**
     * The carry-over on login gives the smoke portal article to a save where quasium was
     * already dried, and not to a newcomer's.
     */
    @GameTest(template = TEMPLATE)
    public static void oldSavesWithDriedQuasiumKeepTheSmokePortalArticleOnLogin(GameTestHelper helper) {
        ServerPlayer veteran = AdvancementTestKit.realPlayer(helper, "dried-quasium-veteran");
        // the veteran's save already holds this advancement
        AdvancementTestKit.complete(veteran, "progression/obtained_anvil");
        ServerPlayer newcomer = AdvancementTestKit.realPlayer(helper, "portal-newcomer");
        // Confirms that the setup alone did not grant the article, so the later pass can only come
        // from carryOver.
        helper.assertFalse(AdvancementTestKit.earned(veteran, SMOKE_PORTAL),
                "the veteran knew the smoke portal before logging in");
        SmokePortalUnlock.carryOver(veteran);
        // Run on the newcomer too, so the test shows that carryOver itself leaves him without the
        // article.
        SmokePortalUnlock.carryOver(newcomer);
        helper.assertTrue(AdvancementTestKit.earned(veteran, SMOKE_PORTAL),
                "a save with dried quasium lost the smoke portal article");
        helper.assertFalse(AdvancementTestKit.earned(newcomer, SMOKE_PORTAL),
                "a newcomer without dried quasium got the smoke portal article");
        helper.succeed();
    }
}
