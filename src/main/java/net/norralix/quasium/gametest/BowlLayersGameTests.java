package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.component.ModDataComponents.BowlTobaccoGroup;
import net.norralix.quasium.component.ModDataComponents.CalloudData;
import net.norralix.quasium.component.ModDataComponents.CharcoalData;
import net.norralix.quasium.component.ModDataComponents.CharcoalSize;
import net.norralix.quasium.component.ModDataComponents.HookahBowlContents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.hookah.BowlLayers;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.screen.HookahBowlMenu;
import net.norralix.quasium.util.SmokeColorUtil;

/**
 * Templates are not prefixed with the class name, so every test here loads the shared "empty"
 * structure under the quasium namespace.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class BowlLayersGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * Relative to the test structure; the Vec3(2.5, 2.0, 2.5) points used below sit on the centre
     * of this block's top face.
     */
    private static final BlockPos HOOKAH = new BlockPos(2, 1, 2);
    /**
     * Burn amounts are in these units, one slot holding one gram, so 5 * GRAM is one full row of
     * five slots.
     */
    private static final int GRAM = 250;

    private static final BowlTobaccoGroup MINT =
            new BowlTobaccoGroup("regular", "mint", "regular", 0.0F, List.of());
    private static final BowlTobaccoGroup BERRY =
            new BowlTobaccoGroup("regular", "berry", "regular", 0.0F, List.of());
    private static final BowlTobaccoGroup ASHEN =
            new BowlTobaccoGroup("self_mixed", "ashen", "ashen", 0.5F, List.of());
    private static final BowlTobaccoGroup MOLASSES =
            new BowlTobaccoGroup("self_mixed", "", "dikar", 0.5F, List.of());
    private static final BowlTobaccoGroup MENTHOL =
            new BowlTobaccoGroup("self_mixed", "menthol", "dikar", 0.5F, List.of());
    private static final BowlTobaccoGroup STRONG_MINT =
            new BowlTobaccoGroup("self_mixed", "mint", "dikar", 2.0F, List.of());
    private static final BowlTobaccoGroup STRONG_BERRY =
            new BowlTobaccoGroup("self_mixed", "berry", "dikar", 2.0F, List.of());

    private BowlLayersGameTests() {}

    // Five grams of `lower` in slots 10-14, five of `upper` in slots 15-19 above them.
    private static HookahBowlContents rows(BowlTobaccoGroup lower, BowlTobaccoGroup upper) {
        // Slots run 0-19 in rows of five; 15-19 is the top row and burns first, 0-4 the bottom row
        // and burns last.
        var bowl = HookahBowlContents.cleared();
        for (int slot = 10; slot < 15; slot++) bowl = bowl.addSlot(slot, lower);
        for (int slot = 15; slot < 20; slot++) bowl = bowl.addSlot(slot, upper);
        return bowl;
    }

    // A full row of `lower` under exactly one gram of `top`.
    private static HookahBowlContents oneGramOn(BowlTobaccoGroup lower, BowlTobaccoGroup top) {
        var bowl = HookahBowlContents.cleared();
        for (int slot = 10; slot < 15; slot++) bowl = bowl.addSlot(slot, lower);
        return bowl.addSlot(15, top);
    }

    private static BowlLayers layered(HookahBowlContents bowl) {
        var layers = new BowlLayers();
        // Each call builds its own tracker, so burns asserted on one never show on another.
        layers.reset(bowl);
        return layers;
    }

    private static HookahBlockEntity hookah(GameTestHelper helper, HookahBowlContents contents) {
        helper.setBlock(HOOKAH, ModBlocks.HOOKAH_BLOCK.get());
        var hookah = (HookahBlockEntity) helper.getBlockEntity(HOOKAH);
        var bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), contents);
        // Slot 1 holds the bowl; tests that need heat put a calloud in slot 0.
        hookah.getItemHandler().setStackInSlot(1, bowl);
        return hookah;
    }

    // A calloud holding one unburnt MM_27 charcoal.
    private static ItemStack hotCalloud() {
        var calloud = new ItemStack(ModItems.CALLOUD.get());
        // The charcoal starts at its size's max ticks, so it has not burnt at all yet.
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new CalloudData(
                List.of(new CharcoalData(CharcoalSize.MM_27, CharcoalSize.MM_27.getMaxTicks(), 100.0F)),
                List.of()));
        return calloud;
    }

    private static int puff(GameTestHelper helper, HookahBlockEntity hookah, ServerPlayer player, int ticks) {
        // A new hose each call, tied to this player and to the hookah's absolute position.
        var hose = new HookahConnectionEntity(helper.getLevel(), player.getUUID(), helper.absolutePos(HOOKAH));
        // Full air before every puff, so each call starts from the same player state.
        player.setAirSupply(player.getMaxAirSupply());
        hookah.startPuffing(hose);
        int puffed = 0;
        while (puffed < ticks && hookah.tryPuff(player)) puffed++;
        // Runs even when the hookah refused the first tick, so no hose is left puffing.
        hookah.stopPuffing(hose, player);
        return puffed;
    }

    // ---- top means first -------------------------------------------------

    // A new fake player with a random id for each test.
    private static ServerPlayer smoker(GameTestHelper helper) {
        // FakePlayerFactory caches players by profile; a random id keeps tolerance and preference
        // data from leaking between tests.
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "layer-smoker"));
    }

    /** The top row of the bowl screen must be the row that burns first. */
    @GameTest(template = TEMPLATE)
    public static void theTopRowOnScreenBurnsFirst(GameTestHelper helper) {
        var player = smoker(helper);
        var bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), rows(MINT, BERRY));
        player.setItemInHand(InteractionHand.MAIN_HAND, bowl);

        var menu = new HookahBowlMenu(0, player.getInventory(), InteractionHand.MAIN_HAND,
                rows(MINT, BERRY));
        // The first 20 menu slots are the bowl grid; the smallest y is the top row on screen.
        var grid = menu.slots.subList(0, 20);
        int top = grid.stream().mapToInt(slot -> slot.y).min().orElseThrow();
        var layers = layered(rows(MINT, BERRY));
        // The weight passed is what is left in the bowl: 10 grams left in a 10-gram bowl is the
        // row that burns first.
        var first = layers.burning(10 * GRAM).slotAssignments().keySet();
        helper.assertTrue(grid.stream().filter(slot -> slot.y == top)
                        .allMatch(slot -> first.contains(slot.getContainerSlot())),
                "the top row on screen should hold the grams that burn first");

        helper.assertTrue("berry".equals(BowlLayers.flavor(layers.burning(10 * GRAM))),
                "the upper berry row should burn first");
        helper.assertTrue("mint".equals(BowlLayers.flavor(layers.burning(5 * GRAM))),
                "mint should burn once the berry row is ash");
        helper.succeed();
    }

    // ---- burn progress ---------------------------------------------------

    /** The burning row gives tolerance for what burnt and scents the zone. */
    @GameTest(template = TEMPLATE)
    public static void theBurningRowGrowsToleranceAndScentsTheZone(GameTestHelper helper) {
        var hookah = hookah(helper, rows(MINT, BERRY));
        var player = smoker(helper);
        helper.assertTrue("berry".equals(hookah.zoneFlavor()),
                "the burning berry row should scent the zone, got " + hookah.zoneFlavor());

        hookah.burnForCast(player, 5 * GRAM);

        // Integer division runs first: with 5 session grams and 3 per session this is 3, but with
        // 10 session grams it is 0.
        int grams = 5 / MindConfig.TOLERANCE_SESSION_GRAMS.getAsInt()
                * MindConfig.TOLERANCE_PER_SESSION.getAsInt();
        helper.assertTrue(PlayerTobaccoData.tolerance(player, "berry") == grams,
                "a burnt berry row should give berry tolerance " + grams
                        + ", got " + PlayerTobaccoData.tolerance(player, "berry"));
        helper.assertTrue(PlayerTobaccoData.tolerance(player, "mint") == 0,
                "unburnt mint got tolerance " + PlayerTobaccoData.tolerance(player, "mint"));
        helper.assertTrue("mint".equals(hookah.zoneFlavor()),
                "the zone should smell of mint after the berry row, got " + hookah.zoneFlavor());
        helper.succeed();
    }

    /** One gram on top is a whole row: it burns alone, then berry ends and mint starts behind it. */
    @GameTest(template = TEMPLATE)
    public static void aOneGramTopRowBurnsInItsOwnRow(GameTestHelper helper) {
        var hookah = hookah(helper, oneGramOn(MINT, BERRY));
        var player = smoker(helper);

        // 1 + (GRAM - 2) + 1 burns exactly one gram, so the flavor must switch only on the last
        // unit.
        hookah.burnForCast(player, 1);
        helper.assertTrue("berry".equals(hookah.zoneFlavor()),
                "the one berry gram on top should burn as its own row, got " + hookah.zoneFlavor());

        hookah.burnForCast(player, GRAM - 2);
        helper.assertTrue("berry".equals(hookah.zoneFlavor()),
                "the berry gram is not burnt out yet, got " + hookah.zoneFlavor());

        hookah.burnForCast(player, 1);
        helper.assertTrue("mint".equals(hookah.zoneFlavor()),
                "mint should start right after the whole berry gram, got " + hookah.zoneFlavor());
        helper.succeed();
    }

    /** A rare variety in a one-gram top row takes effect while that row burns. */
    @GameTest(template = TEMPLATE)
    public static void aOneGramRareRowOnTopStillBreathesFire(GameTestHelper helper) {
        var hookah = hookah(helper, oneGramOn(MINT, ASHEN));
        hookah.getItemHandler().setStackInSlot(0, hotCalloud());
        var player = smoker(helper);

        int puffed = puff(helper, hookah, player, 20);
        helper.assertTrue(puffed == 20, "the hot hookah should draw, it drew " + puffed + " ticks");
        helper.assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE),
                "a lone ashen gram on top should breathe fire while it burns");
        helper.succeed();
    }

    /** …and only from the row being burnt: ashen down below does nothing while mint burns above. */
    @GameTest(template = TEMPLATE)
    public static void aRareVarietyWorksOnlyFromTheBurningRow(GameTestHelper helper) {
        // Mint on top; the ashen gram sits in a lower row, not burning yet.
        var hookah = hookah(helper, rows(MINT, MINT).addSlot(0, ASHEN));
        hookah.getItemHandler().setStackInSlot(0, hotCalloud());
        var player = smoker(helper);

        int puffed = puff(helper, hookah, player, 20);
        helper.assertTrue(puffed == 20, "the hot hookah should draw, it drew " + puffed + " ticks");
        helper.assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE),
                "an ashen gram in the bottom row breathed fire while mint burned on top");
        helper.succeed();
    }

    // ---- row flavor ------------------------------------------------------

    /** A mixed row tastes of its main flavor until the whole row is burnt. */
    @GameTest(template = TEMPLATE)
    public static void aMixedRowKeepsOneFlavorWhileItBurns(GameTestHelper helper) {
        // Top row: 3 g mint + 2 g berry, over a bottom row of berry.
        var bowl = rows(BERRY, MINT).addSlot(15, BERRY).addSlot(16, BERRY);
        var hookah = hookah(helper, bowl);
        var player = smoker(helper);
        helper.assertTrue("mint".equals(hookah.zoneFlavor()),
                "3 g of mint over 2 g of berry should taste of mint, got " + hookah.zoneFlavor());

        // Three grams burnt: the row's last grams are berry, but the row keeps its flavor.
        hookah.burnForCast(player, 3 * GRAM);
        helper.assertTrue("mint".equals(hookah.zoneFlavor()),
                "the row keeps its flavor while its last berry grams burn, got " + hookah.zoneFlavor());

        // Once the top row is ash, the berry row below takes over.
        hookah.burnForCast(player, 2 * GRAM);
        helper.assertTrue("berry".equals(hookah.zoneFlavor()),
                "the berry row below should take over, got " + hookah.zoneFlavor());

        var top = helper.absoluteVec(new Vec3(2.5, 2.0, 2.5));
        var layers = layered(bowl);
        // Weight left: one unit of the top row remains, so the row has not ended.
        layers.burned(player, top, 5 * GRAM + 1);
        helper.assertFalse(layers.fresh(), "the mixed row is still burning");
        // Exactly 5 grams left is the row boundary, where the mint-to-berry change counts.
        layers.burned(player, top, 5 * GRAM);
        helper.assertTrue(layers.fresh(), "the change from the mint row to the berry row should count");

        // Two berry and two mint grams: a tie.
        var tie = HookahBowlContents.cleared().addSlot(19, BERRY)
                .addSlot(18, BERRY).addSlot(17, MINT).addSlot(16, MINT);
        var tied = layered(tie);
        helper.assertTrue(SmokeColorUtil.colorForContents(tied.burning(4 * GRAM))
                        == SmokeColorUtil.colorForFlavor(BowlLayers.flavor(tied.burning(4 * GRAM))),
                "the smoke color and the row flavor should break a tie the same way");
        helper.succeed();
    }

    /** A row of a new flavor skips tolerance for the first few pulls. */
    @GameTest(template = TEMPLATE)
    public static void aNewRowFlavorSkipsToleranceForAFewPulls(GameTestHelper helper) {
        // Mint on top, berry in the three rows below.
        var bowl = HookahBowlContents.cleared();
        for (int slot = 0; slot < 15; slot++) bowl = bowl.addSlot(slot, STRONG_BERRY);
        for (int slot = 15; slot < 20; slot++) bowl = bowl.addSlot(slot, STRONG_MINT);
        var hookah = hookah(helper, bowl);
        hookah.getItemHandler().setStackInSlot(0, hotCalloud());
        var player = smoker(helper);

        // Mint and berry preferred at 2, berry tolerance 50; warm up, then burn until
        // only the last milligram of the mint row is left.
        var kaif = new CompoundTag();
        // Every flavor is zeroed first, so only mint and berry carry a preference.
        PlayerFlavorPreferenceData.FLAVORS.forEach(flavor -> kaif.putInt(flavor, 0));
        kaif.putInt("mint", 2);
        kaif.putInt("berry", 2);
        player.getPersistentData().put("QuasiumFlavorPreferences", kaif);
        PlayerTobaccoData.addTolerance(player, "berry", 50);
        for (int warmup = 0; warmup < 10; warmup++) puff(helper, hookah, player, 10);
        // Measured after the warm-up, so whatever the warm-up burned, exactly 15 grams plus one
        // unit are left: the last unit of the mint row.
        hookah.burnForCast(player, hookah.getTotalTobaccoWeight() - (15 * GRAM + 1));

        // The first pull into the new berry row: preference only, no tolerance.
        PlayerKaifData.setKaifValue(player, 0);
        puff(helper, hookah, player, 20);
        var freshScores = PlayerKaifData.getKaifValue(player);

        // Pull through the rest of the configured fresh puffs…
        for (int pull = 1; pull < Config.ROW_FRESH_PUFFS.getAsInt(); pull++) {
            puff(helper, hookah, player, 10);
        }

        // …after which the berry tolerance applies again.
        PlayerKaifData.setKaifValue(player, 0);
        puff(helper, hookah, player, 20);
        var tiredScores = PlayerKaifData.getKaifValue(player);

        // Both expected values follow from the preferences, the tolerance of 50 and the 2.0 groups
        // set above; the gap between them is the tolerance.
        helper.assertTrue(freshScores == 4,
                "the first pull of the new berry row should skip the berry tolerance, kaif " + freshScores);
        helper.assertTrue(tiredScores == 2,
                "after the fresh pulls tolerance 50 should halve the berry kaif, kaif " + tiredScores);

        // A second row of the same flavor is not a change.
        var top = helper.absoluteVec(new Vec3(2.5, 2.0, 2.5));
        var layers = layered(rows(MINT, MINT));
        // 5 grams left in this 10-gram bowl is the start of the second mint row.
        layers.burned(player, top, 5 * GRAM);
        helper.assertFalse(layers.fresh(), "a second mint row is not a new flavor");
        helper.succeed();
    }

    /** Rows without a tobacco flavor do not count as a flavor change. */
    @GameTest(template = TEMPLATE)
    public static void aRowWithoutAFlavorChangesNothing(GameTestHelper helper) {
        var player = smoker(helper);
        var top = helper.absoluteVec(new Vec3(2.5, 2.0, 2.5));
        // From the top: mint, molasses, menthol, berry.
        var bowl = rows(MOLASSES, MINT);
        for (int slot = 0; slot < 5; slot++) bowl = bowl.addSlot(slot, BERRY);
        for (int slot = 5; slot < 10; slot++) bowl = bowl.addSlot(slot, MENTHOL);
        var layers = layered(bowl);

        // The counts are the weight left in this 20-gram bowl, one row per 5 grams.
        layers.burned(player, top, 15 * GRAM);  // molasses only: no flavor
        helper.assertFalse(layers.fresh(), "a molasses-only row has no flavor to change to");

        layers.burned(player, top, 10 * GRAM);  // menthol row
        helper.assertFalse(layers.fresh(), "a menthol row is not a tobacco flavor either");

        // The change is measured against the last flavored row, mint, not against the flavorless
        // rows in between.
        layers.burned(player, top, 5 * GRAM);   // berry after a flavorless run is a real change
        helper.assertTrue(layers.fresh(), "berry after the flavorless rows is a change from the mint before them");
        helper.succeed();
    }
}
