/*
 * JUnit 5 tests that drive one shared server level through the Kit helper: each test places blocks
 * near a Kit.spot() position, adds players or entities, uses items or ticks the world, and then
 * reads the result back through the mod's static helpers such as TobaccoVarieties,
 * HybridCollection, LeafQuality, SecretMix, CaravanSpawner and HutPools. The @BeforeAll hook runs
 * first, so every test starts on a level at least 20 game ticks old. The chestIn and pack helpers
 * build fixtures for the structure and caravan tests.
 */
package net.norralix.quasium.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.phys.AABB;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.block.entity.TobaccoPoleBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.selection.genetics.HybridCollection;
import net.norralix.quasium.selection.genetics.Lineage;
import net.norralix.quasium.selection.quality.LeafQuality;
import net.norralix.quasium.selection.quality.SecretMix;
import net.norralix.quasium.selection.trade.CaravanLlamas;
import net.norralix.quasium.selection.trade.CaravanSpawner;
import net.norralix.quasium.selection.trade.HutPools;
import net.norralix.quasium.selection.trade.SmokeCaravanTrader;
import net.norralix.quasium.smokelands.item.LorePageItem;
import net.norralix.quasium.smokelands.item.SmokelandsItems;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SelectionJobsTest {

    /** A world that has run a second, as any world a player clicks in has. */
    @BeforeAll
    static void settle() {
        // The level is only advanced when it is younger than 20 ticks, so a level that is already
        // older gets no extra ticks; 20 ticks is one second at the standard 20 ticks per second.
        if (Kit.level().getGameTime() < 20) {
            Kit.tick(20);
        }
    }

    /** Job 46: varieties come from the tobacco_variety datapack; taking a finished hybrid from the pole enters it in the player's and the world's collection; echo muffle hides the planting from a warden. */
    @Test
    void hybridFromPoleJoinsCollection() {
        // The comparison is against a List, so the wild varieties must come back in exactly this
        // alphabetical order.
        assertEquals(List.of("bolotnik", "dikar", "ledyanoy", "peschanik"), TobaccoVarieties.wild());
        assertEquals(4, TobaccoVarieties.strength("peschanik"));

        BlockPos pole = Kit.spot();
        Kit.place(pole, ModBlocks.DIAMOND_TOBACCO_POLE.get());
        ItemStack hybrid = new ItemStack(ModItems.HYBRID_TOBACCO_SEEDS.get());
        Lineage.apply(hybrid, List.of("peschanik", "dikar"));
        // This tag imitates a pole that has finished breeding (matured true, cloned false, the
        // saved hybrid as result), and loadCustomOnly writes it straight into the block entity so
        // no growing time is needed.
        CompoundTag finished = new CompoundTag();
        finished.putBoolean("matured", true);
        finished.putBoolean("cloned", false);
        finished.put("result", hybrid.save(Kit.level().registryAccess()));
        ((TobaccoPoleBlockEntity) Kit.level().getBlockEntity(pole)).loadCustomOnly(finished, Kit.level().registryAccess());

        // The player stands two blocks south so the pole is within reach, and using it with an
        // empty hand takes the result.
        ServerPlayer breeder = Kit.player(pole.south(2));
        Kit.use(breeder, pole, ItemStack.EMPTY);
        assertEquals(1, breeder.getInventory().countItem(ModItems.HYBRID_TOBACCO_SEEDS.get()));
        // The lineage was applied as peschanik, dikar, but both collections are expected to key
        // the pair as "dikar+peschanik", with the names in alphabetical order joined by '+'.
        assertTrue(HybridCollection.of(breeder).contains("dikar+peschanik"));
        assertTrue(HybridCollection.world(Kit.level()).contains("dikar+peschanik"));

        // The 200-tick muffle must still be active when the planting happens a few lines below.
        breeder.addEffect(new MobEffectInstance(ModEffects.ECHO_MUFFLE, 200));
        Warden warden = new Warden(null, Kit.level());
        // The warden stands four blocks north of the pole's centre (z minus 3.5 against a centre
        // at z plus 0.5), close enough to notice the planting.
        warden.moveTo(pole.getX() + 0.5, pole.getY(), pole.getZ() - 3.5, 0, 0);
        Kit.level().addFreshEntity(warden);
        Kit.place(pole.east(2).below(), Blocks.FARMLAND);
        // The farmland block itself is the use target, and a copy is planted so the hybrid stack
        // stays intact.
        Kit.use(breeder, pole.east(2).below(), hybrid.copy());
        // The warden is removed before the check so it does not stay in the level shared with
        // later tests.
        warden.discard();
        // The stored tick must equal the current game time, which means the muffled planting was
        // recorded on this very tick.
        assertEquals(Kit.level().getGameTime(), breeder.getPersistentData().getLong("quasium_echo_warden_at"), "the muffled planting fooled the warden");
    }

    /** Job 47: leaves sheared at exact maturity from wet soil carry three stars; a carried secret recipe reads the world's pair. */
    @Test
    void leafStarsAtHarvestAndSecretRecipe() {
        BlockPos bush = Kit.spot();
        // Moisture 7 is the highest FarmBlock.MOISTURE value, so the soil counts as fully wet.
        Kit.level().setBlockAndUpdate(bush.below(), Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7));
        Kit.level().setBlockAndUpdate(bush, ModBlocks.DIKAR_CROP.get().defaultBlockState().setValue(TobaccoCropBlock.AGE, 3));
        // The state is read back from the level so that growCrops acts on the block as it was
        // stored, moving it on from age 3.
        BlockState state = Kit.level().getBlockState(bush);
        ((TobaccoCropBlock) state.getBlock()).growCrops(Kit.level(), bush, state);
        ServerPlayer farmer = Kit.player(bush.south(2));
        Kit.use(farmer, bush, new ItemStack(Items.SHEARS));
        // Dropped leaves are searched for within two blocks of the bush, and only the first stack
        // found has its stars checked.
        List<ItemEntity> leaves = Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(bush).inflate(2),
                e -> e.getItem().is(ModItems.DIKAR_LEAVES.get()));
        assertFalse(leaves.isEmpty(), "shearing gave no leaves");
        assertEquals(3, LeafQuality.of(leaves.get(0).getItem()));

        ItemStack recipe = new ItemStack(SelectionRegistry.SECRET_RECIPE.get());
        // Slot 9 is the first main-inventory slot above the nine hotbar slots, and one tick gives
        // the inventory tick a chance to write the mix onto the recipe.
        farmer.getInventory().setItem(9, recipe);
        Kit.tick(1);
        // The expected flavours are computed from the world seed, so two worlds with the same seed
        // yield the same pair.
        assertEquals(SecretMix.flavors(Kit.level().getSeed()), farmer.getInventory().getItem(9).get(SelectionRegistry.SECRET_MIX.get()));
    }

    /** Job 48: a smoke caravan arrives with two hookah llamas on leads and buys a good self-mixed pack, not a poor one. */
    @Test
    void caravanArrivesAndBuysSelfMix() {
        BlockPos pos = Kit.spot();
        // A 25 by 25 stone floor, one block below pos, gives the caravan and its llamas ground to
        // stand on.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                Kit.place(pos.offset(x, -1, z), Blocks.STONE);
            }
        }
        // The last argument matches the two leashed llamas asserted below, and a null return means
        // no ground was found.
        SmokeCaravanTrader caravan = CaravanSpawner.arrive(Kit.level(), pos.below(), 2);
        assertNotNull(caravan, "no ground for the caravan");
        List<TraderLlama> llamas = Kit.level().getEntitiesOfClass(TraderLlama.class, new AABB(pos).inflate(16),
                llama -> llama.getLeashHolder() == caravan);
        assertEquals(2, llamas.size());
        assertTrue(llamas.stream().allMatch(CaravanLlamas::carriesHookahs));
        MerchantOffer buy = caravan.getOffers().stream()
                .filter(offer -> offer.getCostA().is(ModItems.SELF_MIXED_TOBACCO.get())).findFirst().orElseThrow();
        // pack(4, 8) sits exactly on both limits; pack(3, 30) falls one star short and pack(5, 7)
        // one gram short, so each limit is tested from both sides.
        assertTrue(buy.satisfiedBy(pack(4, 8), ItemStack.EMPTY));
        assertFalse(buy.satisfiedBy(pack(3, 30), ItemStack.EMPTY) || buy.satisfiedBy(pack(5, 7), ItemStack.EMPTY),
                "packs under four stars or eight grams are refused");
        assertTrue(buy.getResult().is(Items.EMERALD));
        // The spawned llamas and trader are discarded so they do not stay in the shared level.
        llamas.forEach(llama -> llama.discard());
        caravan.discard();
    }

    /** Job 49: the hookah master gets trades at every level, and its first level sells tobacco for emeralds; the start put his hut twice in each village's houses pool. */
    @Test
    void hookahMasterHasTradesAtEveryLevel() {
        // The trade map is keyed by villager level, and the loop checks levels 1 to 5.
        Int2ObjectMap<VillagerTrades.ItemListing[]> trades = VillagerTrades.TRADES.get(SelectionRegistry.HOOKAH_MASTER.get());
        for (int level = 1; level <= 5; level++) {
            assertTrue(trades.get(level).length > 0, "no trades at level " + level);
        }
        // The trader is only the entity argument that getOffer needs and is never added to the
        // level; the seeded random (seed 1) keeps the offers repeatable.
        SmokeCaravanTrader trader = SelectionRegistry.SMOKE_CARAVAN.get().create(Kit.level());
        boolean sellsForEmeralds = Arrays.stream(trades.get(1))
                .map(listing -> listing.getOffer(trader, RandomSource.create(1)))
                .anyMatch(offer -> offer != null && offer.getCostA().is(Items.EMERALD) && !offer.getResult().isEmpty());
        assertTrue(sellsForEmeralds);
        Registry<StructureTemplatePool> pools = Kit.host().server.registryAccess().registryOrThrow(Registries.TEMPLATE_POOL);
        // For each village in HUT_BY_VILLAGE, exactly two SinglePoolElements in that village's
        // houses pool must point at the hut template for its wood; the village name is the
        // assertion message.
        HutPools.HUT_BY_VILLAGE.forEach((village, wood) -> assertEquals(2, pools.get(ResourceLocation.withDefaultNamespace("village/" + village + "/houses"))
                .templates.stream().filter(hut -> hut instanceof SinglePoolElement single
                        && single.getTemplateLocation().toString().equals(HutPools.hutTemplate(wood))).count(), village));
    }

    /** Job 49: a hookah hut laid out from the plains houses pool brings a hookah master, his essence press and a chest that, opened, holds note bottles, one wild species' seeds and the fixed hybrid seed; the abandoned lounge's chest, opened, holds diary pages 1 and 5. */
    @Test
    void hutBringsItsMasterAndLoungeChestHoldsPages() {
        // The first oak hut element of the plains houses pool is used as the template to lay out.
        StructurePoolElement hut = Kit.host().server.registryAccess().registryOrThrow(Registries.TEMPLATE_POOL)
                .get(ResourceLocation.withDefaultNamespace("village/plains/houses")).templates.stream()
                .filter(element -> element instanceof SinglePoolElement single && single.getTemplateLocation().toString().equals(HutPools.hutTemplate("oak")))
                .findFirst().orElseThrow();
        BlockPos corner = Kit.spot().offset(-3, -1, -3);
        // The box is computed from the same corner and rotation that place uses, and it is also
        // passed as the placement bounds, so the whole hut is placed.
        BoundingBox box = hut.getBoundingBox(Kit.level().getStructureManager(), corner, Rotation.NONE);
        hut.place(Kit.level().getStructureManager(), Kit.level(), corner, Rotation.NONE, box);
        List<Villager> villagers = Kit.level().getEntitiesOfClass(Villager.class, AABB.of(box));
        assertEquals(1, villagers.size());
        assertEquals(SelectionRegistry.HOOKAH_MASTER.get(), villagers.get(0).getVillagerData().getProfession());
        // Every position in the box is checked for a POI of the hookah master's type, which the
        // essence press provides.
        assertTrue(BlockPos.betweenClosedStream(box).anyMatch(pos -> Kit.level().getPoiManager().getType(pos)
                .filter(type -> type.is(SelectionRegistry.HOOKAH_MASTER_POI.getKey())).isPresent()), "no essence press, the master's job site");
        ChestBlockEntity hutChest = chestIn(box);
        ServerPlayer guest = Kit.player(hutChest.getBlockPos().north());
        // Opening the chest with an empty hand generates its loot; the first 27 menu slots are the
        // chest's own, and the player's inventory slots follow them.
        Kit.use(guest, hutChest.getBlockPos(), ItemStack.EMPTY);
        List<ItemStack> loot = guest.containerMenu.slots.stream().limit(27).map(Slot::getItem).filter(stack -> !stack.isEmpty()).toList();
        assertTrue(loot.stream().anyMatch(stack -> stack.is(ModItems.ESSENCE_BOTTLE.get())), "no note bottle");
        List<ItemStack> wild = loot.stream().filter(stack -> List.of(ModItems.DIKAR_SEEDS.get(), ModItems.PESCHANIK_SEEDS.get(),
                ModItems.BOLOTNIK_SEEDS.get(), ModItems.LEDYANOY_SEEDS.get()).contains(stack.getItem())).toList();
        // Exactly one of the four wild seed types may appear, in a stack of 2 to 4.
        assertTrue(wild.size() == 1 && wild.get(0).getCount() >= 2 && wild.get(0).getCount() <= 4, "wild seeds " + wild);
        ItemStack hybrid = loot.stream().filter(stack -> stack.is(ModItems.HYBRID_TOBACCO_SEEDS.get())).findFirst().orElseThrow();
        // Arrays.asList tolerates null component values, so a missing component fails the list
        // comparison instead of throwing; the order is strength, yield, quality, lineage.
        assertEquals(Arrays.asList(4, 3, 3, List.of("dikar", "peschanik")), Arrays.asList(hybrid.get(ModDataComponents.TOBACCO_STRENGTH_STARS.get()),
                hybrid.get(ModDataComponents.TOBACCO_YIELD_STARS.get()), hybrid.get(ModDataComponents.TOBACCO_QUALITY_STARS.get()),
                hybrid.get(SelectionRegistry.TOBACCO_LINEAGE.get())));

        StructureStart lounge = Kit.layOut(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("quasium", "abandoned_lounge")), -200, -200);
        ChestBlockEntity chest = chestIn(lounge.getBoundingBox());
        ServerPlayer finder = Kit.player(chest.getBlockPos().north());
        finder.openMenu(chest);
        // Page numbers are sorted, so slot order does not matter, but any page other than 1 and 5
        // fails the check.
        assertEquals(List.of(1, 5), finder.containerMenu.slots.stream().limit(27).map(Slot::getItem)
                .filter(stack -> stack.is(SmokelandsItems.LORE_PAGE)).map(LorePageItem::number).sorted().toList());
    }

    /** Job 50: budding quasium grows its buds into quasium clusters on random ticks. */
    @Test
    void buddingQuasiumGrowsClusters() {
        BlockPos budding = Kit.spot().above(2);
        Kit.place(budding, SelectionRegistry.BUDDING_QUASIUM.get());
        // Seed 42 makes the 400 direct randomTick calls repeatable, independent of the world's
        // random tick speed.
        RandomSource random = RandomSource.create(42);
        for (int tick = 0; tick < 400; tick++) {
            Kit.level().getBlockState(budding).randomTick(Kit.level(), budding, random);
        }
        boolean cluster = false;
        // All six neighbours are checked, since a cluster may grow on any face.
        for (Direction side : Direction.values()) {
            cluster |= Kit.level().getBlockState(budding.relative(side)).is(SelectionRegistry.QUASIUM_CLUSTER.get());
        }
        assertTrue(cluster, "400 random ticks grew no cluster");
    }

    /** A known pair is not new again and a single variety is no hybrid; all six pairs of the four wild varieties are needed for the full set. */
    @Test
    void hybridDiscoveryRules() {
        ServerPlayer player = Kit.player(Kit.spot());
        assertTrue(HybridCollection.discover(player, List.of("bolotnik", "ledyanoy")));
        // Reversing the names still yields the known pair, so pairs do not depend on order, and
        // only a new pair returns true.
        assertFalse(HybridCollection.discover(player, List.of("ledyanoy", "bolotnik")), "a known pair counted again");
        assertFalse(HybridCollection.discover(player, List.of("dikar")), "a single variety counted as a hybrid");
        // The four wild varieties give six pairs (4 choose 2); with five, the set is incomplete,
        // and adding ledyanoy+peschanik completes it.
        java.util.Set<String> five = new java.util.HashSet<>(java.util.Set.of("bolotnik+dikar", "bolotnik+ledyanoy",
                "bolotnik+peschanik", "dikar+ledyanoy", "dikar+peschanik"));
        assertFalse(HybridCollection.knowsAllWildPairs(five));
        five.add("ledyanoy+peschanik");
        assertTrue(HybridCollection.knowsAllWildPairs(five));
    }

    /** The first chest in the box. */
    static ChestBlockEntity chestIn(BoundingBox box) {
        // Blocks without a block entity give null, which isInstance rejects; the first chest in
        // iteration order wins, and orElseThrow fails when the box holds none.
        return (ChestBlockEntity) BlockPos.betweenClosedStream(box).map(Kit.level()::getBlockEntity)
                .filter(ChestBlockEntity.class::isInstance).findFirst().orElseThrow();
    }

    /**
     * Builds a self-mixed pack with LEAF_QUALITY set to stars and TOBACCO_WEIGHT set to grams, as
     * offered to the caravan's buy trade.
     */
    static ItemStack pack(int stars, int grams) {
        ItemStack pack = new ItemStack(ModItems.SELF_MIXED_TOBACCO.get());
        pack.set(SelectionRegistry.LEAF_QUALITY.get(), stars);
        pack.set(ModDataComponents.TOBACCO_WEIGHT.get(), grams);
        return pack;
    }
}
