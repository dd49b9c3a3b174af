package net.norralix.quasium.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.entity.TobaccoCropBlockEntity;
import net.norralix.quasium.block.entity.TobaccoPoleBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOreLuckData;
import net.norralix.quasium.item.ModItems;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TobaccoJobsTest {

    /** The mod's client click handler throttles clicks in the first ten ticks of a world. */
    @BeforeAll
    static void pastFirstTicks() {
        Kit.tick(10);
    }

    /** Every stack lying as an item entity within two blocks of pos. */
    static List<ItemStack> dropsAt(BlockPos pos) {
        return Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> true)
                .stream().map(ItemEntity::getItem).toList();
    }

    static int count(ServerPlayer player, Item item) {
        return player.getInventory().countItem(item);
    }

    static ItemStack find(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                return player.getInventory().getItem(i);
            }
        }
        return ItemStack.EMPTY;
    }

    /** Job 10: a watered dikar crop grows to maturity on random ticks and shears into graded leaves; leaves compost. */
    @Test
    void plantGrowAndShearTobacco() {
        BlockPos pos = Kit.spot();
        Kit.place(pos.below(), Blocks.FARMLAND);
        Kit.place(pos, ModBlocks.DIKAR_CROP.get());
        ServerPlayer player = Kit.player(pos.north());

        Kit.use(player, pos, new ItemStack(Items.WATER_BUCKET));
        assertTrue(Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.WATERED), "the bucket should water the crop");
        assertTrue(player.getMainHandItem().is(Items.BUCKET), "the water bucket should come back empty");

        for (int i = 0; i < 2000 && Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.AGE) < 4; i++) {
            Kit.level().getBlockState(pos).randomTick(Kit.level(), pos, Kit.level().random);
        }
        assertEquals(4, Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.AGE), "random ticks should ripen the crop");

        Kit.use(player, pos, new ItemStack(Items.SHEARS));
        ItemStack leaves = dropsAt(pos).stream().filter(s -> s.is(ModItems.DIKAR_LEAVES.get())).findFirst().orElse(ItemStack.EMPTY);
        assertFalse(leaves.isEmpty(), "shearing a ripe crop should drop dikar leaves");
        assertTrue(leaves.getOrDefault(ModDataComponents.TOBACCO_QUALITY_STARS.get(), 0) > 0, "leaves carry the plant's stars");
        assertEquals(3, Kit.level().getBlockState(pos).getValue(TobaccoCropBlock.AGE), "a sheared crop drops back to age 3");
        assertEquals(0.5F, ComposterBlock.COMPOSTABLES.getFloat(ModItems.DIKAR_LEAVES.get()), "common setup makes leaves compostable");
    }

    /** Job 11: a diamond pole between two ripe strains crosses them; an empty hand takes the seed. */
    @Test
    void tobaccoPoleCrossesTwoStrains() {
        BlockPos pole = Kit.spot();
        Kit.place(pole.west().below(), Blocks.FARMLAND);
        Kit.place(pole.east().below(), Blocks.FARMLAND);
        Kit.place(pole, ModBlocks.DIAMOND_TOBACCO_POLE.get());
        Kit.level().setBlockAndUpdate(pole.west(), ModBlocks.DIKAR_CROP.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 4));
        Kit.level().setBlockAndUpdate(pole.east(), ModBlocks.PESCHANIK_CROP.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 4));
        TobaccoPoleBlockEntity entity = (TobaccoPoleBlockEntity) Kit.level().getBlockEntity(pole);

        Kit.tick(21);
        assertTrue(entity.isCrossing(), "two ripe strains should start a crossing");
        assertEquals(3, Kit.level().getBlockState(pole.west()).getValue(TobaccoCropBlock.AGE), "parents drop back to age 3");
        Kit.tick(2401);
        assertTrue(entity.isMatured(), "the crossing should finish within 2400 ticks");

        ServerPlayer player = Kit.player(pole.north());
        Kit.use(player, pole, ItemStack.EMPTY);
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
        Kit.use(player, pos, held);
        assertEquals(2, held.getCount(), "the shelf takes one leaf");

        Kit.tick(1201);
        Kit.use(player, pos, ItemStack.EMPTY);
        ItemStack dried = find(player, ModItems.DIKAR_LEAVES.get());
        assertTrue(dried.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0) == 2 && dried.getCount() == 1,
                "a leaf dried 1200 ticks should come back at stage 2");
    }

    /** Job 13: dried leaves ferment in the barrel in 1200 ticks and come out fermented. */
    @Test
    void fermentationBarrelFermentsDriedLeaves() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.FERMENTATION_BARREL.get());
        ServerPlayer player = Kit.player(pos.north());
        ItemStack dried = new ItemStack(ModItems.DIKAR_LEAVES.get(), 4);
        dried.set(ModDataComponents.DRYING_STAGE.get(), 2);
        Kit.use(player, pos, dried);
        assertTrue(dried.isEmpty(), "the barrel takes all four dried leaves");

        Kit.use(player, pos, ItemStack.EMPTY);
        assertTrue(Kit.level().getBlockState(pos).getValue(FermentationBarrelBlock.FERMENTING), "an empty hand starts fermenting");
        Kit.tick(1201);
        Kit.use(player, pos, ItemStack.EMPTY);
        ItemStack out = find(player, ModItems.DIKAR_LEAVES.get());
        assertEquals(4, out.getCount(), "all four leaves come out");
        assertTrue(out.has(ModDataComponents.FERMENTED.get()), "the leaves come out fermented");
        assertFalse(Kit.level().getBlockState(pos).getValue(FermentationBarrelBlock.FERMENTING));
    }

    /** Job 14: a fermented leaf soaked with molasses and mint essence becomes self-mixed tobacco, split gram by gram. */
    @Test
    void soakingBowlMakesSelfMixedTobacco() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.SOAKING_BOWL.get());
        ServerPlayer player = Kit.player(pos.north());
        ItemStack leaf = new ItemStack(ModItems.DIKAR_LEAVES.get());
        leaf.set(ModDataComponents.FERMENTED.get(), true);
        leaf.set(ModDataComponents.DRYING_STAGE.get(), 2);
        Kit.use(player, pos, leaf);
        Kit.use(player, pos, new ItemStack(ModItems.MOLASSES_BOTTLE.get()));
        ItemStack essence = new ItemStack(ModItems.ESSENCE_BOTTLE.get());
        essence.set(ModDataComponents.ESSENCE_TYPE.get(), "mint");
        essence.set(ModDataComponents.ESSENCE_AMOUNT.get(), 5);
        Kit.use(player, pos, essence);
        Kit.use(player, pos, new ItemStack(Items.STICK));
        Kit.tick(601);
        Kit.use(player, pos, new ItemStack(Items.BOWL));

        ItemStack pack = find(player, ModItems.SELF_MIXED_TOBACCO.get());
        assertFalse(pack.isEmpty(), "a bowl should scoop out the self-mixed tobacco");
        assertEquals("mint", pack.get(ModDataComponents.ESSENCE_TYPE.get()));
        assertEquals(30, pack.get(ModDataComponents.TOBACCO_WEIGHT.get()));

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

        Kit.use(player, pot, new ItemStack(ModItems.LEMON_SAPLING.get()));
        Kit.tick(2000);
        Kit.use(player, pot, ItemStack.EMPTY);
        assertEquals(1, count(player, ModItems.LEMON.get()), "a grown lemon bonsai gives a lemon");

        ItemStack lemons = new ItemStack(ModItems.LEMON.get(), 4);
        for (int i = 0; i < 4; i++) {
            Kit.use(player, press, lemons);
        }
        assertTrue(lemons.isEmpty(), "the press takes four lemons");
        Kit.use(player, press, new ItemStack(Items.GLASS_BOTTLE));
        ItemStack bottle = find(player, ModItems.ESSENCE_BOTTLE.get());
        assertEquals("lemon", bottle.get(ModDataComponents.ESSENCE_TYPE.get()), "the bottle holds lemon essence");
        assertTrue(bottle.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 0) > 0);
    }

    /** Job 16: quasium ore drops raw quasium only for a player with enough kaif, and records the ore luck. */
    @Test
    void quasiumOreDropsByKaif() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos.north());
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));

        Kit.place(pos, ModBlocks.DEEPSLATE_QUASIUM_ORE.get());
        PlayerKaifData.setKaifValue(player, 0);
        player.gameMode.destroyBlock(pos);
        assertTrue(dropsAt(pos).stream().noneMatch(s -> s.is(ModItems.RAWQUASIUM.get())), "no kaif, no raw quasium");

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
        PlayerKaifData.setKaifValue(player, 50);
        Kit.use(player, pos, new ItemStack(ModBlocks.HOOKAH_BLOCK_ITEM.get()));
        Kit.use(player, pos, new ItemStack(Items.LEATHER));

        ItemStack hammer = new ItemStack(ModItems.NETHERITE_HAMMER.get());
        for (int hit = 0; hit < 5; hit++) {
            Kit.use(player, pos, hammer);
        }
        assertEquals(1, count(player, ModItems.BACKPACK_HOOKAH.get()), "five strikes forge the backpack hookah");
        assertNotNull(Kit.level().getBlockEntity(pos));
        assertTrue(hammer.getDamageValue() > 0, "each strike wears the hammer");
    }
}
