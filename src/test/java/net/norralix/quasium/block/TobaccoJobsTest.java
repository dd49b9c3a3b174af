/*
 * Walks the tobacco chain through server-side play: grass seeds, the watered crop and its growth,
 * shearing and bone meal, pole crossing, the drying shelf, the fermentation barrel, the soaking
 * bowl, the bonsai and essence press, kaif-gated ore drops and the quasium anvil, then a rules
 * test per station for refused and limit cases. Each test takes a fresh stone spot and new players
 * from Kit. It reads results from block states, block entities, the inventory via count and find,
 * or nearby item entities via dropsAt. Growth is forced with direct randomTick calls, or Kit.tick
 * for timed stations.
 */
package net.norralix.quasium.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.entity.FermentationBarrelBlockEntity;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.block.entity.TobaccoCropBlockEntity;
import net.norralix.quasium.block.entity.TobaccoPoleBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOreLuckData;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.quality.LeafQuality;

import org.junit.jupiter.api.Test;

class TobaccoJobsTest {

    /** Every stack lying as an item entity within two blocks of pos. */
    static List<ItemStack> dropsAt(BlockPos pos) {
        // The box is the block's cell grown by two each way, 5 x 5 x 5; the list is empty if
        // nothing lies there.
        return Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> true)
                .stream().map(ItemEntity::getItem).toList();
    }

    /**
     * Sums the item over every inventory slot.
     */
    static int count(ServerPlayer player, Item item) {
        return player.getInventory().countItem(item);
    }

    /**
     * Returns the stack in the first matching slot, or ItemStack.EMPTY; later stacks of the item
     * are not looked at.
     */
    static ItemStack find(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                return player.getInventory().getItem(i);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Job 10: grass now and then drops dikar seeds; a watered dikar crop grows to maturity on random ticks and shears into
     * graded leaves; bone meal ripens it again; leaves compost.
     */
    @Test
    void plantGrowAndShearTobacco() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos.north());
        BlockPos grass = pos.east(3);
        // Seeds drop only now and then, so grass is placed and broken up to 200 times, stopping
        // once a dikar seed lies there.
        for (int i = 0; i < 200 && dropsAt(grass).stream().noneMatch(s -> s.is(ModItems.DIKAR_SEEDS.get())); i++) {
            Kit.place(grass, Blocks.SHORT_GRASS);
            player.gameMode.destroyBlock(grass);
        }
        assertTrue(dropsAt(grass).stream().anyMatch(s -> s.is(ModItems.DIKAR_SEEDS.get())), "the global loot modifier adds seeds to grass drops");

        // The crop needs farmland beneath it.
        Kit.place(pos.below(), Blocks.FARMLAND);
        Kit.place(pos, ModBlocks.DIKAR_CROP.get());

        // Kit.use puts the bucket in the main hand, where the emptied bucket is then read.
        Kit.use(player, pos, new ItemStack(Items.WATER_BUCKET));
        assertTrue(Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.WATERED), "the bucket should water the crop");
        assertTrue(player.getMainHandItem().is(Items.BUCKET), "the water bucket should come back empty");

        // randomTick is called directly, up to 2000 times, until age 4, so growth does not wait on
        // the world's random tick rate.
        for (int i = 0; i < 2000 && Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.AGE) < 4; i++) {
            Kit.level().getBlockState(pos).randomTick(Kit.level(), pos, Kit.level().random);
        }
        assertEquals(4, Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.AGE), "random ticks should ripen the crop");

        // Shearing at age 4 drops leaves and sets the crop back to 3; the stars component defaults
        // to 0 here, so a positive value shows the crop set it.
        Kit.use(player, pos, new ItemStack(Items.SHEARS));
        ItemStack leaves = dropsAt(pos).stream().filter(s -> s.is(ModItems.DIKAR_LEAVES.get())).findFirst().orElse(ItemStack.EMPTY);
        assertFalse(leaves.isEmpty(), "shearing a ripe crop should drop dikar leaves");
        assertTrue(leaves.getOrDefault(ModDataComponents.TOBACCO_QUALITY_STARS.get(), 0) > 0, "leaves carry the plant's stars");
        assertEquals(3, Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.AGE), "a sheared crop drops back to age 3");
        ItemStack boneMeal = new ItemStack(Items.BONE_MEAL, 8);
        // Bone meal goes on one use at a time until age 4 or all eight are spent; Kit.use keeps
        // handing over the same stack, which shrinks with each use.
        while (Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.AGE) < 4 && !boneMeal.isEmpty()) {
            Kit.use(player, pos, boneMeal);
        }
        assertEquals(4, Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.AGE), "bone meal should ripen the crop");

        Kit.place(pos.east(2), Blocks.COMPOSTER);
        // The sheared leaves go into the composter; its LEVEL rising from 0 to 1 shows they were
        // taken.
        Kit.use(player, pos.east(2), leaves);
        assertEquals(1, Kit.level().getBlockState(pos.east(2)).getValue(ComposterBlock.LEVEL), "common setup makes leaves compostable");
    }

    /** Job 11: a diamond pole between two ripe strains crosses them; an empty hand takes the seed. */
    @Test
    void tobaccoPoleCrossesTwoStrains() {
        BlockPos pole = Kit.spot();
        Kit.place(pole.west().below(), Blocks.FARMLAND);
        Kit.place(pole.east().below(), Blocks.FARMLAND);
        Kit.place(pole, ModBlocks.DIAMOND_TOBACCO_POLE.get());
        // Both parents are set straight to age 4, one strain on each side of the pole.
        Kit.level().setBlockAndUpdate(pole.west(), ModBlocks.DIKAR_CROP.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 4));
        Kit.level().setBlockAndUpdate(pole.east(), ModBlocks.PESCHANIK_CROP.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 4));
        TobaccoPoleBlockEntity entity = (TobaccoPoleBlockEntity) Kit.level().getBlockEntity(pole);

        // After 21 ticks the pole is crossing and has set the west parent back to age 3.
        Kit.tick(21);
        assertTrue(entity.isCrossing(), "two ripe strains should start a crossing");
        assertEquals(3, Kit.level().getBlockState(pole.west()).getValue(TobaccoCropBlock.AGE), "parents drop back to age 3");
        // 2401 more ticks cover the 2400-tick crossing with one tick to spare.
        Kit.tick(2401);
        assertTrue(entity.isMatured(), "the crossing should finish within 2400 ticks");

        ServerPlayer player = Kit.player(pole.north());
        Kit.use(player, pole, ItemStack.EMPTY);
        // Which seed comes out is not fixed, so any of the hybrid or the two parents' seeds
        // counts, as long as exactly one is taken.
        boolean seed = count(player, ModItems.HYBRID_TOBACCO_SEEDS.get()) + count(player, ModItems.DIKAR_SEEDS.get())
                + count(player, ModItems.PESCHANIK_SEEDS.get()) == 1;
        assertTrue(seed, "the player should take one seed from the pole");
        assertFalse(entity.isMatured(), "taking the seed frees the pole");
    }

    /** Job 12: a leaf on the drying shelf dries to stage 2 after 1200 ticks and an empty hand takes it back. */
    @Test
    void dryingShelfDriesLeaves() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.DRYING_SHELF.get());
        ServerPlayer player = Kit.player(pos.north());
        ItemStack held = new ItemStack(ModItems.DIKAR_LEAVES.get(), 3);
        // held is the stack placed in the hand, so the shelf taking one leaf leaves 2 in it.
        Kit.use(player, pos, held);
        assertEquals(2, held.getCount(), "the shelf takes one leaf");

        // 1201 ticks give the 1200-tick drying one tick of slack.
        Kit.tick(1201);
        Kit.use(player, pos, ItemStack.EMPTY);
        ItemStack dried = find(player, ModItems.DIKAR_LEAVES.get());
        assertTrue(dried.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0) == 2 && dried.getCount() == 1,
                "a leaf dried 1200 ticks should come back at stage 2");

        BlockPos meatShelf = pos.east(2);
        Kit.place(meatShelf, ModBlocks.DRYING_SHELF.get());
        // Raw beef on the shelf turns into jerky whose DRYING_PROGRESS reads 100 after 2400 ticks.
        Kit.use(player, meatShelf, new ItemStack(Items.BEEF));
        Kit.tick(2400);
        Kit.use(player, meatShelf, ItemStack.EMPTY);
        assertEquals(100, find(player, ModItems.BEEF_JERKY.get()).get(ModDataComponents.DRYING_PROGRESS.get()),
                "raw beef becomes jerky and dries to 100% in 2400 ticks");
    }

    /** Job 13: dried leaves ferment in the barrel in 1200 ticks and come out fermented. */
    @Test
    void fermentationBarrelFermentsDriedLeaves() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.FERMENTATION_BARREL.get());
        ServerPlayer player = Kit.player(pos.north());
        ItemStack dried = new ItemStack(ModItems.DIKAR_LEAVES.get(), 4);
        // Stage 2 marks the leaves dried and LEAF_QUALITY 3 gives them three stars before
        // fermenting.
        dried.set(ModDataComponents.DRYING_STAGE.get(), 2);
        dried.set(SelectionRegistry.LEAF_QUALITY.get(), 3);
        Kit.use(player, pos, dried);
        // All four go in with one click, unlike the shelf, which takes one.
        assertTrue(dried.isEmpty(), "the barrel takes all four dried leaves");

        // An empty hand on a filled barrel starts it and sets FERMENTING on the block state.
        Kit.use(player, pos, ItemStack.EMPTY);
        assertTrue(Kit.level().getBlockState(pos).getValue(FermentationBarrelBlock.FERMENTING), "an empty hand starts fermenting");
        Kit.tick(1201);
        Kit.use(player, pos, ItemStack.EMPTY);
        ItemStack out = find(player, ModItems.DIKAR_LEAVES.get());
        assertEquals(4, out.getCount(), "all four leaves come out");
        assertTrue(out.has(ModDataComponents.FERMENTED.get()), "the leaves come out fermented");
        // A clean ferment raises the quality from 3 to 4.
        assertEquals(4, LeafQuality.of(out), "a clean ferment adds a star");
        assertFalse(Kit.level().getBlockState(pos).getValue(FermentationBarrelBlock.FERMENTING));
    }

    /** Job 14: a fermented leaf soaked with molasses and mint essence becomes self-mixed tobacco, split gram by gram. */
    @Test
    void soakingBowlMakesSelfMixedTobacco() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.SOAKING_BOWL.get());
        ServerPlayer player = Kit.player(pos.north());
        // The leaf is marked fermented and dried by hand; molasses and 5 ml of mint essence are
        // added next.
        ItemStack leaf = new ItemStack(ModItems.DIKAR_LEAVES.get());
        leaf.set(ModDataComponents.FERMENTED.get(), true);
        leaf.set(ModDataComponents.DRYING_STAGE.get(), 2);
        Kit.use(player, pos, leaf);
        Kit.use(player, pos, new ItemStack(ModItems.MOLASSES_BOTTLE.get()));
        ItemStack essence = new ItemStack(ModItems.ESSENCE_BOTTLE.get());
        essence.set(ModDataComponents.ESSENCE_TYPE.get(), "mint");
        essence.set(ModDataComponents.ESSENCE_AMOUNT.get(), 5);
        Kit.use(player, pos, essence);
        // The stick starts the soak, 601 ticks cover it, and the bowl scoops out the result.
        Kit.use(player, pos, new ItemStack(Items.STICK));
        Kit.tick(601);
        Kit.use(player, pos, new ItemStack(Items.BOWL));

        ItemStack pack = find(player, ModItems.SELF_MIXED_TOBACCO.get());
        assertFalse(pack.isEmpty(), "a bowl should scoop out the self-mixed tobacco");
        assertEquals("mint", pack.get(ModDataComponents.ESSENCE_TYPE.get()));
        // The pack weighs 30 grams; one use splits off a gram, leaving 29 in the main hand and the
        // gram, with the pack's essence, elsewhere in the inventory.
        assertEquals(30, pack.get(ModDataComponents.TOBACCO_WEIGHT.get()));

        // Kit.useItem puts the copy in the main hand, where the 29-gram remainder is read.
        Kit.useItem(player, pack.copy());
        assertEquals(29, player.getMainHandItem().get(ModDataComponents.TOBACCO_WEIGHT.get()), "a use splits off one gram");
        assertEquals("mint", find(player, ModItems.ONE_GRAM_SELF_MIXED_TOBACCO.get()).get(ModDataComponents.ESSENCE_TYPE.get()),
                "the gram keeps the pack's essence");
    }

    /** Job 15: a lemon bonsai fruits in its pot and four lemons press into a lemon essence bottle. */
    @Test
    void bonsaiFruitPressesIntoEssence() {
        BlockPos pot = Kit.spot();
        BlockPos press = pot.east(2);
        Kit.place(pot, ModBlocks.BONSAI_POT.get());
        Kit.place(press, ModBlocks.ESSENCE_PRESS.get());
        ServerPlayer player = Kit.player(pot.north());

        // The sapling fruits within 2000 ticks and an empty-hand click picks exactly one lemon.
        Kit.use(player, pot, new ItemStack(ModItems.LEMON_SAPLING.get()));
        Kit.tick(2000);
        Kit.use(player, pot, ItemStack.EMPTY);
        assertEquals(1, count(player, ModItems.LEMON.get()), "a grown lemon bonsai gives a lemon");

        ItemStack lemons = new ItemStack(ModItems.LEMON.get(), 4);
        // The press takes one lemon per click, so four clicks with the same stack empty it.
        for (int i = 0; i < 4; i++) {
            Kit.use(player, press, lemons);
        }
        assertTrue(lemons.isEmpty(), "the press takes four lemons");
        // A glass bottle draws the essence out, tagged lemon with a positive ml amount.
        Kit.use(player, press, new ItemStack(Items.GLASS_BOTTLE));
        ItemStack bottle = find(player, ModItems.ESSENCE_BOTTLE.get());
        assertEquals("lemon", bottle.get(ModDataComponents.ESSENCE_TYPE.get()), "the bottle holds lemon essence");
        assertTrue(bottle.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 0) > 0);

        // The brewing mix is asked directly, with no brewing stand: tallow with bottled ghast acid
        // must give glycerin.
        assertTrue(Kit.host().brewing.mix(new ItemStack(ModItems.TALLOW.get()), new ItemStack(ModItems.BOTTLED_GHAST_ACID.get()))
                .is(ModItems.GLYCERIN_BOTTLE.get()), "tallow brews ghast acid into glycerin");
    }

    /** Job 16: quasium ore drops raw quasium only for a player with enough kaif, and records the ore luck. */
    @Test
    void quasiumOreDropsByKaif() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos.north());
        // The diamond pickaxe mines deepslate with drops, so drops here depend on kaif alone.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));

        Kit.place(pos, ModBlocks.DEEPSLATE_QUASIUM_ORE.get());
        PlayerKaifData.setKaifValue(player, 0);
        player.gameMode.destroyBlock(pos);
        assertTrue(dropsAt(pos).stream().noneMatch(s -> s.is(ModItems.RAWQUASIUM.get())), "no kaif, no raw quasium");

        // Drops from the first break still lie here, but none was raw quasium, so the sum below
        // counts this break alone.
        Kit.place(pos, ModBlocks.DEEPSLATE_QUASIUM_ORE.get());
        PlayerKaifData.setKaifValue(player, 100);
        player.gameMode.destroyBlock(pos);
        int raw = dropsAt(pos).stream().filter(s -> s.is(ModItems.RAWQUASIUM.get())).mapToInt(ItemStack::getCount).sum();
        assertTrue(raw >= 1 && raw <= 4, "kaif 100 drops one to four raw quasium, got " + raw);
        assertTrue(PlayerOreLuckData.getAchievedFortuneLevels(player).contains(3), "kaif 100 reaches ore luck 3");
    }

    /** Job 17: hookah and leather struck five times with the hammer at kaif 50 forge a backpack hookah. */
    @Test
    void anvilForgesBackpackHookah() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.QUASIUM_ANVIL.get());
        ServerPlayer player = Kit.player(pos.north());
        // Kaif 50 meets the backpack's threshold; anvilRules shows 49 falls short.
        PlayerKaifData.setKaifValue(player, 50);
        Kit.use(player, pos, new ItemStack(ModBlocks.HOOKAH_BLOCK_ITEM.get()));
        Kit.use(player, pos, new ItemStack(Items.LEATHER));

        ItemStack hammer = new ItemStack(ModItems.NETHERITE_HAMMER.get());
        // Five strikes with the same hammer stack finish the forge, each adding wear.
        for (int hit = 0; hit < 5; hit++) {
            Kit.use(player, pos, hammer);
        }
        assertEquals(1, count(player, ModItems.BACKPACK_HOOKAH.get()), "five strikes forge the backpack hookah");
        assertTrue(hammer.getDamageValue() > 0, "each strike wears the hammer");
    }
    /** Crop rules: no watering of a ripe crop, no leaves from an unripe one, no cross of one strain, double yield doubles. */
    @Test
    void cropAndPoleRules() {
        BlockPos pos = Kit.spot();
        Kit.place(pos.below(), Blocks.FARMLAND);
        Kit.level().setBlockAndUpdate(pos, ModBlocks.DIKAR_CROP.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 4));
        ServerPlayer player = Kit.player(pos.north());
        // A ripe crop refuses water: WATERED stays false and the bucket stays full.
        Kit.use(player, pos, new ItemStack(Items.WATER_BUCKET));
        assertFalse(Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.WATERED), "a ripe crop takes no water");
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET), "the bucket stays full");

        Kit.level().setBlockAndUpdate(pos, ModBlocks.DIKAR_CROP.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 2));
        Kit.use(player, pos, new ItemStack(Items.SHEARS));
        assertTrue(dropsAt(pos).stream().noneMatch(s -> s.is(ModItems.DIKAR_LEAVES.get())), "an unripe crop gives no leaves");

        BlockState ripe = ModBlocks.DIKAR_CROP.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 4);
        // The double_yield mutation is set on the block state through its numeric code.
        Kit.level().setBlockAndUpdate(pos, ripe.setValue(TobaccoCropBlock.MUTATION, TobaccoCropBlock.mutationCode("double_yield")));
        TobaccoCropBlockEntity crop = (TobaccoCropBlockEntity) Kit.level().getBlockEntity(pos);
        // shearLeaves is called directly and its first stack compared with the block entity's
        // yield stars, e.g. 3 stars allow 6 or 7 leaves.
        int leaves = ((TobaccoCropBlock) ripe.getBlock()).shearLeaves(Kit.level().getBlockState(pos), Kit.level(), pos).getFirst().getCount();
        assertTrue(leaves == 2 * crop.getYieldStars() || leaves == 2 * crop.getYieldStars() + 1, "double yield doubles the leaves, got " + leaves);

        BlockPos pole = Kit.spot();
        Kit.place(pole.west().below(), Blocks.FARMLAND);
        Kit.place(pole.east().below(), Blocks.FARMLAND);
        Kit.place(pole, ModBlocks.DIAMOND_TOBACCO_POLE.get());
        // Both sides get the same ripe dikar state, so after 40 ticks the pole has not started
        // crossing and reports sameParentsOnly.
        Kit.level().setBlockAndUpdate(pole.west(), ripe);
        Kit.level().setBlockAndUpdate(pole.east(), ripe);
        Kit.tick(40);
        TobaccoPoleBlockEntity entity = (TobaccoPoleBlockEntity) Kit.level().getBlockEntity(pole);
        assertFalse(entity.isCrossing(), "two bushes of one strain do not cross");
        assertTrue(entity.sameParentsOnly());
    }

    /** Aphid rules: an infested bush grows slower; ember smoke clears aphids for its ml, menthol does not. */
    @Test
    void aphidRules() {
        BlockPos pos = Kit.spot();
        Kit.place(pos.below(), Blocks.FARMLAND);
        TobaccoCropBlock crop = (TobaccoCropBlock) ModBlocks.DIKAR_CROP.get();
        BlockState infested = crop.defaultBlockState().setValue(TobaccoCropBlock.AGE, 2).setValue(TobaccoCropBlock.APHIDS, true);
        Kit.level().setBlockAndUpdate(pos, infested);
        // growthPct is a percentage: a clean age-2 bush gives 100, an infested one the configured
        // APHID_GROWTH_PCT.
        assertEquals(100, crop.growthPct(infested.setValue(TobaccoCropBlock.APHIDS, false), Kit.level()), "a clean bush grows at full speed");
        assertEquals(SelectionConfig.APHID_GROWTH_PCT.get(), crop.growthPct(infested, Kit.level()), "aphids slow the growth");

        ServerPlayer player = Kit.player(pos.north());
        // The 5 ml menthol bottle leaves APHIDS set; the 5 ml ember bottle clears it and keeps 5
        // minus APHID_CURE_EMBER_ML, e.g. 3 ml if the cure costs 2.
        Kit.use(player, pos, EssenceBottleItem.of(NoteType.MENTHOL.id(), 5));
        assertTrue(Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.APHIDS), "menthol does not cure aphids");
        Kit.use(player, pos, EssenceBottleItem.of(NoteType.EMBER.id(), 5));
        assertFalse(Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.APHIDS), "ember smoke clears the aphids");
        assertEquals(5 - SelectionConfig.APHID_CURE_EMBER_ML.get(), EssenceBottleItem.amountOf(player.getMainHandItem()),
                "the cure spends its ml");
    }

    /** Curing rules: fresh leaves stay out of the barrel, sugar needs leaves and shortens the ferment, at most three times. */
    @Test
    void barrelRules() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.FERMENTATION_BARREL.get());
        ServerPlayer player = Kit.player(pos.north());
        var barrel = (FermentationBarrelBlockEntity) Kit.level().getBlockEntity(pos);
        ItemStack fresh = new ItemStack(ModItems.DIKAR_LEAVES.get(), 4);
        // Undried leaves and sugar into an empty barrel are both refused, leaving the stacks at 4
        // and 5.
        Kit.use(player, pos, fresh);
        assertEquals(4, fresh.getCount(), "undried leaves are refused");
        ItemStack sugar = new ItemStack(Items.SUGAR, 5);
        Kit.use(player, pos, sugar);
        assertEquals(5, sugar.getCount(), "sugar in an empty barrel is refused");

        ItemStack dried = new ItemStack(ModItems.DIKAR_LEAVES.get(), 20);
        dried.set(ModDataComponents.DRYING_STAGE.get(), 2);
        // Of 20 dried leaves offered at once 16 go in and 4 stay in the stack.
        Kit.use(player, pos, dried);
        assertEquals(4, dried.getCount(), "the barrel takes at most 16 leaves");
        // Sneaking with an empty hand takes back a batch that has not started; shift is reset at
        // once so later clicks are ordinary.
        player.setShiftKeyDown(true);
        Kit.use(player, pos, ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        assertEquals(16, count(player, ModItems.DIKAR_LEAVES.get()), "sneaking takes an unstarted batch back");
        ItemStack fewer = new ItemStack(ModItems.DIKAR_LEAVES.get(), 4);
        fewer.set(ModDataComponents.DRYING_STAGE.get(), 2);
        ItemStack better = fewer.copyWithCount(5);
        better.set(SelectionRegistry.LEAF_QUALITY.get(), 4);
        // A batch shares one quality: the 4 leaves of default quality go in, the 5 at quality 4
        // are refused.
        Kit.use(player, pos, fewer);
        Kit.use(player, pos, better);
        assertEquals(5, better.getCount(), "leaves of another quality are another batch");
        // Four sugar clicks take only three, leaving 2 of 5; starting then gives a 600-tick
        // ferment against the 1200 seen earlier.
        for (int i = 0; i < 4; i++) {
            Kit.use(player, pos, sugar);
        }
        assertEquals(2, sugar.getCount(), "only three sugars are taken");
        Kit.use(player, pos, ItemStack.EMPTY);
        assertEquals(600, barrel.getFermentationTotalTime(), "three sugars cut the ferment to 600 ticks");

        BlockPos shelf = pos.east(2);
        Kit.place(shelf, ModBlocks.DRYING_SHELF.get());
        ItemStack stone = new ItemStack(Items.COBBLESTONE);
        // Cobblestone cannot dry, so it stays in the stack.
        Kit.use(player, shelf, stone);
        assertEquals(1, stone.getCount(), "the shelf takes nothing that cannot dry");
        ItemStack jerky = new ItemStack(ModItems.BEEF_JERKY.get());
        // Jerky at 140% dries on for 2400 ticks but stops at 150.
        jerky.set(ModDataComponents.DRYING_PROGRESS.get(), 140);
        Kit.use(player, shelf, jerky);
        Kit.tick(2400);
        Kit.use(player, shelf, ItemStack.EMPTY);
        assertEquals(150, find(player, ModItems.BEEF_JERKY.get()).get(ModDataComponents.DRYING_PROGRESS.get()), "jerky stops at 150%");
    }

    /** Soaking rules: only sound fermented leaves go in, a stick needs liquid, a bowl waits for the result. */
    @Test
    void soakingRules() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.SOAKING_BOWL.get());
        ServerPlayer player = Kit.player(pos.north());
        var bowl = (SoakingBowlBlockEntity) Kit.level().getBlockEntity(pos);
        ItemStack unfermented = new ItemStack(ModItems.DIKAR_LEAVES.get());
        unfermented.set(ModDataComponents.DRYING_STAGE.get(), 2);
        // Both the unfermented leaf and the fermented but spoiled copy are refused, so the bowl
        // holds 0 grams.
        Kit.use(player, pos, unfermented);
        ItemStack spoiled = unfermented.copy();
        spoiled.set(ModDataComponents.FERMENTED.get(), true);
        spoiled.set(ModDataComponents.SPOILED.get(), true);
        Kit.use(player, pos, spoiled);
        assertEquals(0, bowl.getTobaccoGrams(), "unfermented and spoiled leaves are refused");

        ItemStack leaf = unfermented.copy();
        leaf.set(ModDataComponents.FERMENTED.get(), true);
        // A sound fermented leaf goes in, but with no molasses or essence the stick does not start
        // a soak.
        Kit.use(player, pos, leaf);
        Kit.use(player, pos, new ItemStack(Items.STICK));
        assertFalse(bowl.isSoaking(), "a dry leaf cannot be stirred into soaking");
        ItemStack emptyBowl = new ItemStack(Items.BOWL);
        // A bowl before any result stays unused and no tobacco reaches the inventory.
        Kit.use(player, pos, emptyBowl);
        assertEquals(1, emptyBowl.getCount(), "nothing to scoop before the soak is done");
        assertTrue(find(player, ModItems.SELF_MIXED_TOBACCO.get()).isEmpty());
    }

    /** Anvil rules: too little kaif forges nothing, and a stack recipe wants its exact count. */
    @Test
    void anvilRules() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.QUASIUM_ANVIL.get());
        ServerPlayer player = Kit.player(pos.north());
        // At kaif 49 the same hookah-and-leather recipe turns down all five strikes and the hammer
        // takes no wear.
        PlayerKaifData.setKaifValue(player, 49);
        Kit.use(player, pos, new ItemStack(ModBlocks.HOOKAH_BLOCK_ITEM.get()));
        Kit.use(player, pos, new ItemStack(Items.LEATHER));
        ItemStack hammer = new ItemStack(ModItems.NETHERITE_HAMMER.get());
        for (int hit = 0; hit < 5; hit++) {
            Kit.use(player, pos, hammer);
        }
        assertEquals(0, count(player, ModItems.BACKPACK_HOOKAH.get()), "kaif 49 is below the backpack's 50");
        assertEquals(0, hammer.getDamageValue(), "a refused strike does not wear the hammer");
        // Two empty-hand clicks clear the hookah and leather before the next recipe.
        Kit.use(player, pos, ItemStack.EMPTY);
        Kit.use(player, pos, ItemStack.EMPTY);

        PlayerKaifData.setKaifValue(player, 100);
        // Six ingots go on one per click; the helmet wants exactly five, so the strikes forge
        // nothing.
        ItemStack ingots = new ItemStack(ModItems.QUASIUMINGOT.get(), 6);
        for (int i = 0; i < 6; i++) {
            Kit.use(player, pos, ingots);
        }
        for (int hit = 0; hit < 5; hit++) {
            Kit.use(player, pos, hammer);
        }
        assertEquals(0, count(player, ModItems.QUASIUM_HELMET.get()), "six ingots are not the helmet's five");
        Kit.use(player, pos, ItemStack.EMPTY);
        // One empty-hand click returns all six ingots.
        assertEquals(6, count(player, ModItems.QUASIUMINGOT.get()), "an empty hand takes the ingots back");
        // copyWithCount gives a separate 5-ingot stack, while the inventory keeps its six.
        ItemStack five = find(player, ModItems.QUASIUMINGOT.get()).copyWithCount(5);
        for (int i = 0; i < 5; i++) {
            Kit.use(player, pos, five);
        }
        for (int hit = 0; hit < 5; hit++) {
            Kit.use(player, pos, hammer);
        }
        assertEquals(1, count(player, ModItems.QUASIUM_HELMET.get()), "five ingots and five strikes forge the helmet");
    }
}
