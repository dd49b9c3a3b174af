/*
 * Game tests for aphids on the dikar crop. Each test places its bushes directly into an empty
 * structure and then reads block state properties back. The bush and smoke helpers set up a bush
 * at age 2 on farmland and right-click it with a bottle held by a fake player. The tests cover
 * ember fumigation and its ml cost, the growth percentage of infested and clean bushes, and growth
 * by bone meal and by the sprout spell, checking that aphids, water and mutation survive.
 * Positions are relative to the test structure and are turned into absolute ones only for calls
 * that take world coordinates.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.SpellActions;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.selection.SelectionConfig;

/**
 * Aphids end to end: the ember smoke cure, the growth loss, and the rule that growing keeps the
 * aphids and the mutation.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class AphidGameTests {

    /**
     * Every test uses the empty structure, so all blocks that matter are placed by the test
     * itself.
     */
    private static final String TEMPLATE = "empty";

    private AphidGameTests() {}

    /**
     * Farmland is set first so the crop is placed onto it. The state returned is the one read back
     * from the level, not the one built here.
     */
    private static BlockState bush(GameTestHelper helper, BlockPos pos, boolean aphids) {
        // A dikar bush at age 2 on farmland, with or without aphids.
        helper.setBlock(pos.below(), Blocks.FARMLAND);
        helper.setBlock(pos, ModBlocks.DIKAR_CROP.get().defaultBlockState()
                .setValue(TobaccoCropBlock.AGE, 2)
                .setValue(TobaccoCropBlock.APHIDS, aphids));
        return helper.getBlockState(pos);
    }

    /**
     * Replaces whatever the player held in the main hand. After the use, the main hand holds what
     * the interaction left behind, which the callers then inspect.
     */
    private static void smoke(GameTestHelper helper, ServerPlayer player, BlockPos pos, ItemStack bottle) {
        player.setItemInHand(InteractionHand.MAIN_HAND, bottle);
        helper.useBlock(pos, player);
    }

    /** Ember smoke clears the aphids and spends exactly {@code aphid_cure_ember_ml}, another note does nothing. */
    @GameTest(template = TEMPLATE)
    public static void emberBottleSmokesAphidsOffForItsMl(GameTestHelper helper) {
        // A random UUID gives this test its own fake player profile.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "farmer"));
        // The cost comes from config at run time, so the assertions follow the configured value
        // rather than a fixed number.
        int cost = SelectionConfig.APHID_CURE_EMBER_ML.get();

        // Each case uses its own position, so each bush's state is read on its own.
        BlockPos wrongNote = new BlockPos(2, 1, 2);
        bush(helper, wrongNote, true);
        smoke(helper, player, wrongNote, EssenceBottleItem.of(NoteType.MENTHOL.id(), 5));
        helper.assertTrue(helper.getBlockState(wrongNote).getValue(TobaccoCropBlock.APHIDS),
                "menthol must not cure aphids");

        BlockPos cured = new BlockPos(4, 1, 2);
        bush(helper, cured, true);
        smoke(helper, player, cured, EssenceBottleItem.of(NoteType.EMBER.id(), 5));
        helper.assertFalse(helper.getBlockState(cured).getValue(TobaccoCropBlock.APHIDS),
                "ember smoke should clear the aphids");
        // The bottle started at 5 ml. If the configured cost were 2, it must now read 3.
        int left = EssenceBottleItem.amountOf(player.getMainHandItem());
        helper.assertTrue(left == 5 - cost, "fumigation should spend " + cost + " ml, the bottle has " + left);

        // A bottle holding exactly the cost empties, leaving a glass bottle in hand.
        BlockPos lastDrop = new BlockPos(6, 1, 2);
        bush(helper, lastDrop, true);
        // A bottle holding exactly the cost tests the edge where fumigation uses up the last ml.
        smoke(helper, player, lastDrop, EssenceBottleItem.of(NoteType.EMBER.id(), cost));
        helper.assertFalse(helper.getBlockState(lastDrop).getValue(TobaccoCropBlock.APHIDS),
                "the last ml still cures");
        helper.assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE),
                "the emptied bottle should become a glass bottle");
        helper.succeed();
    }

    /** An infested bush grows at the configured slower rate, a clean one at full speed. */
    @GameTest(template = TEMPLATE)
    public static void infestedBushGrowsAtHalfSpeed(GameTestHelper helper) {
        TobaccoCropBlock crop = (TobaccoCropBlock) ModBlocks.DIKAR_CROP.get();

        // Clean must be exactly 100, and infested must equal the configured percentage exactly,
        // not just be lower.
        int clean = crop.growthPct(bush(helper, new BlockPos(2, 1, 2), false), helper.getLevel());
        int infested = crop.growthPct(bush(helper, new BlockPos(4, 1, 2), true), helper.getLevel());
        helper.assertTrue(clean == 100, "a clean bush grows at 100%, got " + clean);
        helper.assertTrue(infested == SelectionConfig.APHID_GROWTH_PCT.get(),
                "an infested bush grows at " + infested + "%");
        helper.succeed();
    }

    /** Growing keeps aphids and mutation along with everything else. */
    @GameTest(template = TEMPLATE)
    public static void growthKeepsAphidsAndMutation(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos.below(), Blocks.FARMLAND);
        helper.setBlock(pos, ModBlocks.DIKAR_CROP.get().defaultBlockState()
                .setValue(TobaccoCropBlock.AGE, 1)
                .setValue(TobaccoCropBlock.APHIDS, true)
                .setValue(TobaccoCropBlock.MUTATION, TobaccoCropBlock.mutationCode("hardy")));
        // growCrops takes world coordinates, while the helper's getters and setters take relative
        // ones.
        BlockPos absolute = helper.absolutePos(pos);

        // Up to forty bone meals, stopping once the bush is ripe.
        TobaccoCropBlock crop = (TobaccoCropBlock) ModBlocks.DIKAR_CROP.get();
        // Age is checked before each call and the state is re-read every time, because growCrops
        // replaces the block. The cap of forty keeps the loop finite if growth stalls.
        for (int boneMeal = 0; boneMeal < 40
                && helper.getBlockState(pos).getValue(TobaccoCropBlock.AGE) < 4; boneMeal++) {
            crop.growCrops(helper.getLevel(), absolute, helper.getBlockState(pos));
        }

        BlockState grown = helper.getBlockState(pos);
        // The cap alone ends the loop without reaching age 4, so this check fails if growth
        // stalled.
        helper.assertTrue(grown.getValue(TobaccoCropBlock.AGE) == 4, "forty bone meals should ripen even an infested bush");
        helper.assertTrue(grown.getValue(TobaccoCropBlock.APHIDS), "growing must not shake the aphids off");
        // Mutation is stored as an integer code, so the same name must map to the same code before
        // and after growth.
        helper.assertTrue(grown.getValue(TobaccoCropBlock.MUTATION) == TobaccoCropBlock.mutationCode("hardy"),
                "growing must keep the mutation");
        helper.succeed();
    }

    /**
     * The sprout spell grows the bush it finds by one stage. It does not cure aphids, and it does
     * not touch the water or the mutation either.
     */
    @GameTest(template = TEMPLATE)
    public static void sproutSpellGrowsTheBushItFinds(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        // Kept in a local so the final check compares against the same code that was set.
        int mutation = TobaccoCropBlock.mutationCode("double_yield");
        helper.setBlock(pos.below(), Blocks.FARMLAND);
        helper.setBlock(pos, ModBlocks.DIKAR_CROP.get().defaultBlockState()
                .setValue(TobaccoCropBlock.AGE, 3)
                .setValue(TobaccoCropBlock.APHIDS, true)
                .setValue(TobaccoCropBlock.WATERED, true)
                .setValue(TobaccoCropBlock.MUTATION, mutation));

        ResourceLocation sprout = ResourceLocation.fromNamespaceAndPath("quasium", "sprout");
        BlockPos absolute = helper.absolutePos(pos);
        CastContext ctx = new CastContext(helper.getLevel(), null, sprout, Spells.get(sprout), 10.0F, null);
        // Calls the sprout action's block hit directly with the absolute position, so only the
        // action's effect on this one bush is tested.
        SpellActions.get("sprout").hitBlock(ctx, absolute);

        BlockState grown = helper.getBlockState(pos);
        // The bush started at age 3, so one stage brings it to 4.
        helper.assertTrue(grown.getValue(TobaccoCropBlock.AGE) == 4, "a strong sprout should grow the bush one stage");
        helper.assertTrue(grown.getValue(TobaccoCropBlock.APHIDS), "only ember smoke cures aphids, not the spell");
        helper.assertTrue(grown.getValue(TobaccoCropBlock.WATERED)
                && grown.getValue(TobaccoCropBlock.MUTATION) == mutation, "the spell must keep water and mutation");
        // Grown by the spell it reads as just ripe.
        helper.assertTrue(((TobaccoCropBlock) grown.getBlock()).isExactMature(helper.getLevel(), absolute),
                "a bush ripened by the spell should count as just ripe");
        helper.succeed();
    }
}
