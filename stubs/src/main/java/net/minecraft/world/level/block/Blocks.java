// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks quasium names, registered into the block registry under their vanilla ids. */
public class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block VOID_AIR = register("void_air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block CAVE_AIR = register("cave_air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block ACACIA_LEAVES = register("acacia_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * A plain Block here, so bamboo neither grows nor has a thin shape or age state, unlike
     * Minecraft's bamboo stalk.
     */
    public static final Block BAMBOO = register("bamboo", new Block(Properties.of().mapColor(MapColor.PLANT).forceSolidOn().randomTicks().instabreak().strength(1.0F).sound(SoundType.BAMBOO).noOcclusion().dynamicShape().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * A plain Block with no block entity or facing, unlike Minecraft's barrel, which stores items.
     */
    public static final Block BARREL = register("barrel", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block BEEHIVE = register("beehive", new BeehiveBlock(Properties.of().mapColor(MapColor.WOOD).strength(0.6F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(Properties.of().mapColor(MapColor.SAND).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BIRCH_SAPLING = register("birch_sapling", new SaplingBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().mapColor(MapColor.ICE).strength(2.8F).friction(0.989F).sound(SoundType.GLASS)));
    /**
     * A plain Block with no block entity, so nothing brews here, unlike Minecraft's brewing stand.
     */
    public static final Block BREWING_STAND = register("brewing_stand", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(0.5F).lightLevel(state -> 1).noOcclusion()));
    public static final Block BRICKS = register("bricks", new Block(Properties.of().mapColor(MapColor.COLOR_RED).strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CALCITE = register("calcite", new Block(Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(0.75F).requiresCorrectToolForDrops().sound(SoundType.CALCITE)));
    public static final Block CARROTS = register("carrots", new CropBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.DESTROY)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of().mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * Uses the short-grass class, so it survives only on dirt-tagged blocks or farmland, not on
     * sand or terracotta as in Minecraft.
     */
    public static final Block DEAD_BUSH = register("dead_bush", new TallGrassBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE)));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block END_ROD = register("end_rod", new EndRodBlock(Properties.of().forceSolidOff().instabreak().lightLevel(state -> 14).sound(SoundType.WOOD).noOcclusion()));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block FERN = register("fern", new TallGrassBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * A plain Block with no pot shape and no planting on use, unlike Minecraft's flower pot.
     */
    public static final Block FLOWER_POT = register("flower_pot", new Block(Properties.of().instabreak().noOcclusion().pushReaction(PushReaction.DESTROY)));
    /**
     * A plain Block, so random ticks never age or melt it, unlike Minecraft's frosted ice.
     */
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(Properties.of().mapColor(MapColor.ICE).friction(0.98F).randomTicks().strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
    /**
     * Holds a furnace block entity but has no facing or lit state, unlike Minecraft's furnace.
     */
    public static final Block FURNACE = register("furnace", new EntityHoldingBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F), net.minecraft.world.level.block.entity.FurnaceBlockEntity::new));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    /**
     * Random ticks do nothing on this plain Block, so grass never spreads or decays to dirt as it
     * does in Minecraft.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).randomTicks().strength(0.6F).sound(SoundType.GRASS)));
    /**
     * A full cube with no facing or enabled state, unlike Minecraft's hopper.
     */
    public static final Block HOPPER = register("hopper", new EntityHoldingBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 4.8F).sound(SoundType.METAL).noOcclusion(), net.minecraft.world.level.block.entity.HopperBlockEntity::new));
    /**
     * A plain Block, so this ice does not melt near light, unlike Minecraft.
     */
    public static final Block ICE = register("ice", new Block(Properties.of().mapColor(MapColor.ICE).friction(0.98F).randomTicks().strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockSetType.IRON, Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F).requiresCorrectToolForDrops()));
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(Properties.of().mapColor(MapColor.DIRT).strength(2.0F, 6.0F)));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.DIRT).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5F).sound(SoundType.STONE).pushReaction(PushReaction.DESTROY)));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).requiresCorrectToolForDrops().strength(1.8F)));
    public static final Block MANGROVE_LEAVES = register("mangrove_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block MUD = register("mud", new MudBlock(Properties.of().mapColor(MapColor.TERRACOTTA_ORANGE).strength(0.5F).sound(SoundType.MUD)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * A plain full block with no connection states, unlike Minecraft's fence, which links to its
     * neighbours.
     */
    public static final Block OAK_FENCE = register("oak_fence", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(WoodType.OAK, Properties.of().mapColor(MapColor.WOOD).forceSolidOn().strength(2.0F, 3.0F).ignitedByLava()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), Properties.ofLegacyCopy(OAK_PLANKS)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(BlockSetType.OAK, Properties.of().mapColor(MapColor.WOOD).strength(3.0F).noOcclusion().ignitedByLava()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS)));
    public static final Block PISTON = register("piston", new net.minecraft.world.level.block.piston.PistonBaseBlock(false, Properties.of().mapColor(MapColor.STONE).strength(1.5F).pushReaction(PushReaction.BLOCK)));
    /**
     * A plain full block with no facing, type or short state, unlike Minecraft's piston head.
     */
    public static final Block PISTON_HEAD = register("piston_head", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F).noLootTable().pushReaction(PushReaction.BLOCK)));
    /**
     * Also a plain block, not Minecraft's flower pot holding a fern.
     */
    public static final Block POTTED_FERN = register("potted_fern", new Block(Properties.of().instabreak().noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block RAIL = register("rail", new BaseRailBlock(Properties.of().noCollission().strength(0.7F).sound(SoundType.METAL)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().mapColor(MapColor.FIRE).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)) {
        // A block of redstone powers every side at full strength.
        @Override
        protected boolean isSignalSource(net.minecraft.world.level.block.state.BlockState state) {
            return true;
        }

        @Override
        protected int getSignal(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
            return 15;
        }
    });
    /**
     * Always light level 0 with no lit state, so power never turns it on, unlike Minecraft's lamp,
     * which gives 15 while powered.
     */
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block(Properties.of().lightLevel(state -> 0).strength(0.3F).sound(SoundType.GLASS)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().mapColor(MapColor.COLOR_RED).sound(SoundType.WOOD).strength(0.2F).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * A full-height plain block, unlike Minecraft's carpet, which is one sixteenth tall and needs
     * a block below it.
     */
    public static final Block RED_CARPET = register("red_carpet", new Block(Properties.of().mapColor(MapColor.COLOR_RED).strength(0.1F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block SHORT_GRASS = register("short_grass", new TallGrassBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * A plain full block with no slab type state, so it is never a half slab, unlike Minecraft.
     */
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().mapColor(MapColor.SNOW).replaceable().forceSolidOff().randomTicks().strength(0.1F).requiresCorrectToolForDrops().sound(SoundType.SNOW).pushReaction(PushReaction.DESTROY)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(0.2F).sound(SoundType.SNOW)));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Properties.of().mapColor(MapColor.PODZOL).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(BlockSetType.STONE, 20, Properties.of().noCollission().strength(0.5F).pushReaction(PushReaction.DESTROY)));
    public static final Block STONE_STAIRS = register("stone_stairs", new StairBlock(STONE.defaultBlockState(), Properties.ofLegacyCopy(STONE)));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().instabreak().sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block VINE = register("vine", new VineBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().randomTicks().strength(0.2F).sound(SoundType.VINE).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block WATER = register("water", new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.DESTROY)));
    /**
     * A full-height plain block, like the red carpet here.
     */
    public static final Block WHITE_CARPET = register("white_carpet", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.1F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of().mapColor(MapColor.SNOW).requiresCorrectToolForDrops().strength(1.8F)));
    public static final Block FIRE = register("fire", new BaseFireBlock(Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().instabreak().lightLevel(state -> 15).sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY)));
    public static final Block LAVA = register("lava", new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().randomTicks().strength(100.0F).lightLevel(state -> 15).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    public static final Block COMPOSTER = register("composter", new ComposterBlock(Properties.of().mapColor(MapColor.WOOD).strength(0.6F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * Built from the same rail class as RAIL, unlike Minecraft, where the powered rail has its own
     * class with a powered state.
     */
    public static final Block POWERED_RAIL = register("powered_rail", new BaseRailBlock(Properties.of().noCollission().strength(0.7F).sound(SoundType.METAL)));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    /** Air: no shape at all. */
    private static final class AirBlock extends Block {
        AirBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level,
                net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
            return net.minecraft.world.phys.shapes.Shapes.empty();
        }

        @Override
        protected RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) {
            return RenderShape.INVISIBLE;
        }
    }

    /** Short grass, fern, dead bush: a plant on dirt that breaks when its ground goes. */
    private static final class TallGrassBlock extends BushBlock {
        TallGrassBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected com.mojang.serialization.MapCodec<? extends BushBlock> codec() {
            return simpleCodec(TallGrassBlock::new);
        }

        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level,
                net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
            return Block.box(2.0, 0.0, 2.0, 14.0, 13.0, 14.0);
        }
    }

    /** Furnace, hopper: a plain block that holds its block entity. */
    private static final class EntityHoldingBlock extends BaseEntityBlock {
        private final net.minecraft.world.level.block.entity.BlockEntityType.BlockEntitySupplier<?> factory;

        EntityHoldingBlock(Properties properties, net.minecraft.world.level.block.entity.BlockEntityType.BlockEntitySupplier<?> factory) {
            super(properties);
            this.factory = factory;
        }

        @Override
        protected com.mojang.serialization.MapCodec<? extends BaseEntityBlock> codec() {
            return simpleCodec(p -> new EntityHoldingBlock(p, this.factory));
        }

        @Override
        protected RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            return this.factory.create(pos, state);
        }
    }
}
