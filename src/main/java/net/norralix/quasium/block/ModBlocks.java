/*
 * Declares the mod's blocks in the "quasium" namespace on a deferred block register, and block
 * items for many of them on ModItems.ITEMS. Every entry is built by a supplier when its registry
 * fills, not when the class loads. Helper methods give families of blocks (hookah bulbs, tobacco
 * crops, poles, essence crops) a shared id pattern and property set, and the matching item helpers
 * reuse those ids. Static fields initialize top to bottom, so BLOCKS has to come first and aliases
 * have to follow their targets. register attaches the block register to the event bus, while the
 * item entries are added to ModItems.ITEMS as soon as this class initializes.
 */
package net.norralix.quasium.block;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.hookah.HookahBulbVariant;
import net.norralix.quasium.item.HookahBulbItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.SmokeJarItem;

/**
 * Holds only static registry handles; each DeferredBlock or DeferredItem field yields its real
 * object through get() only after its registry has been populated.
 */
public class ModBlocks {

    /**
     * Must stay the first field, because every later initializer calls BLOCKS.register and a field
     * declared above it would see null. The string is the namespace of every id registered here,
     * e.g. "hookah_block" becomes quasium:hookah_block.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");

    /**
     * Uses the shared stand properties with wood sound, so it also gets their light level of 1 in
     * every state.
     */
    public static final DeferredBlock<Block> HOOKAH_BLOCK =
            BLOCKS.register("hookah_block", () -> new HookahBlock(standProperties().sound(SoundType.WOOD)));

    /**
     * Eight color variants share one helper; each registers as modular_hookah_<color>, e.g.
     * "amber" becomes modular_hookah_amber, an id the bulb items further down reuse as their own.
     */
    public static final DeferredBlock<Block> MODULAR_HOOKAH_WHITE = registerModularHookah("white");

    public static final DeferredBlock<Block> MODULAR_HOOKAH_BLACK = registerModularHookah("black");

    public static final DeferredBlock<Block> MODULAR_HOOKAH_RED = registerModularHookah("red");

    public static final DeferredBlock<Block> MODULAR_HOOKAH_BLUE = registerModularHookah("blue");

    public static final DeferredBlock<Block> MODULAR_HOOKAH_AMBER = registerModularHookah("amber");

    public static final DeferredBlock<Block> MODULAR_HOOKAH_JADE = registerModularHookah("jade");

    public static final DeferredBlock<Block> MODULAR_HOOKAH_VIOLET = registerModularHookah("violet");

    public static final DeferredBlock<Block> MODULAR_HOOKAH_GOLD = registerModularHookah("gold");

    /**
     * Builds a ModularHookahBlock on glass-sounding stand properties; forceSolidOn makes the block
     * report itself as solid even though standProperties turns occlusion off.
     */
    private static DeferredBlock<Block> registerModularHookah(String color) {
        return BLOCKS.register("modular_hookah_" + color,
                () -> new ModularHookahBlock(standProperties().sound(SoundType.GLASS).forceSolidOn()));
    }

    /**
     * Returns a fresh Properties object on each call, so the .sound or .forceSolidOn a caller
     * chains on never leaks into another block. Strength 0.5 sets both hardness and blast
     * resistance, the light function ignores the state and gives 1 for all states, and noOcclusion
     * stops neighboring faces from being culled against it.
     */
    private static BlockBehaviour.Properties standProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(0.5F)
                .lightLevel(state -> 1)
                .noOcclusion();
    }

    /**
     * Seed and leaf lookups are wrapped in lambdas so the ModItems fields are read only when the
     * crop block calls the supplier, not while this class initializes.
     */
    public static final DeferredBlock<Block> DIKAR_CROP =
            registerTobaccoCrop("dikar", () -> ModItems.DIKAR_SEEDS.get(), () -> ModItems.DIKAR_LEAVES.get());

    public static final DeferredBlock<Block> PESCHANIK_CROP =
            registerTobaccoCrop("peschanik", () -> ModItems.PESCHANIK_SEEDS.get(), () -> ModItems.PESCHANIK_LEAVES.get());

    public static final DeferredBlock<Block> BOLOTNIK_CROP =
            registerTobaccoCrop("bolotnik", () -> ModItems.BOLOTNIK_SEEDS.get(), () -> ModItems.BOLOTNIK_LEAVES.get());

    public static final DeferredBlock<Block> LEDYANOY_CROP =
            registerTobaccoCrop("ledyanoy", () -> ModItems.LEDYANOY_SEEDS.get(), () -> ModItems.LEDYANOY_LEAVES.get());

    /**
     * Registers as hybrid_tobacco_crop but passes the variety "hybrid", the one crop whose variety
     * differs from its id prefix; the wheat properties given here are the same as the default
     * overload would supply.
     */
    public static final DeferredBlock<Block> HYBRID_TOBACCO_CROP = registerTobaccoCrop(
            "hybrid_tobacco",
            "hybrid",
            () -> ModItems.HYBRID_TOBACCO_SEEDS.get(),
            () -> ModItems.HYBRID_TOBACCO_LEAVES.get(),
            BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT)
    );

    /**
     * Copies wheat but glows at light 4 only in the state whose AGE is exactly 4; every other age
     * emits 0.
     */
    public static final DeferredBlock<Block> ECHO_CROP = registerTobaccoCrop(
            "echo",
            () -> ModItems.ECHO_SEEDS.get(),
            () -> ModItems.ECHO_LEAVES.get(),
            BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT)
                    .lightLevel(state -> state.getValue(TobaccoCropBlock.AGE) == 4 ? 4 : 0)
    );

    public static final DeferredBlock<Block> ASHEN_CROP =
            registerTobaccoCrop("ashen", () -> ModItems.ASHEN_SEEDS.get(), () -> ModItems.ASHEN_LEAVES.get());

    public static final DeferredBlock<Block> CHORUS_CROP =
            registerTobaccoCrop("chorus", () -> ModItems.CHORUS_SEEDS.get(), () -> ModItems.CHORUS_LEAVES.get());

    public static final DeferredBlock<Block> PRIMORDIAL_CROP =
            registerTobaccoCrop("primordial", () -> ModItems.PRIMORDIAL_SEEDS.get(), () -> ModItems.PRIMORDIAL_LEAVES.get());

    // Alias for the dikar crop.
    public static final DeferredBlock<Block> TOBACCO_CROP = DIKAR_CROP;

    /**
     * Shortest overload: defaults to a full copy of wheat properties and falls through to the
     * overload that uses the name as the variety.
     */
    private static DeferredBlock<Block> registerTobaccoCrop(
            String name,
            Supplier<Item> seeds,
            Supplier<Item> leaves
    ) {
        return registerTobaccoCrop(name, seeds, leaves, BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT));
    }

    /**
     * Uses the name as the variety, so "dikar" registers as dikar_crop with variety "dikar".
     */
    private static DeferredBlock<Block> registerTobaccoCrop(
            String name,
            Supplier<Item> seeds,
            Supplier<Item> leaves,
            BlockBehaviour.Properties properties
    ) {
        return registerTobaccoCrop(name, name, seeds, leaves, properties);
    }

    /**
     * Appends "_crop" to form the registry id; seeds, leaves, variety and properties are captured
     * and handed unchanged to VarietyTobaccoCropBlock when the supplier runs.
     */
    private static DeferredBlock<Block> registerTobaccoCrop(
            String name,
            String variety,
            Supplier<Item> seeds,
            Supplier<Item> leaves,
            BlockBehaviour.Properties properties
    ) {
        return BLOCKS.register(name + "_crop",
                () -> new VarietyTobaccoCropBlock(seeds, leaves, variety, properties));
    }

    /**
     * The success and mutation values go unchanged to TobaccoPoleBlock; across the four tiers both
     * rise, from 0.70 and 0.05 for wood to 1.0 and 0.15 for diamond.
     */
    public static final DeferredBlock<Block> WOODEN_TOBACCO_POLE =
            registerPole("wooden_tobacco_pole", 0.70F, 0.05F);

    public static final DeferredBlock<Block> REINFORCED_TOBACCO_POLE =
            registerPole("reinforced_tobacco_pole", 0.85F, 0.08F);

    public static final DeferredBlock<Block> GOLDEN_TOBACCO_POLE =
            registerPole("golden_tobacco_pole", 0.95F, 0.13F);

    public static final DeferredBlock<Block> DIAMOND_TOBACCO_POLE =
            registerPole("diamond_tobacco_pole", 1.0F, 0.15F);

    /**
     * Starts from bamboo's properties but sets offsetType NONE so the pole stays centered instead
     * of taking bamboo's per-position offset; noOcclusion keeps neighboring faces rendered.
     */
    private static DeferredBlock<Block> registerPole(String name, float success, float mutation) {
        return BLOCKS.register(name, () -> new TobaccoPoleBlock(
                success,
                mutation,
                BlockBehaviour.Properties.ofFullCopy(Blocks.BAMBOO)
                        .noOcclusion()
                        .offsetType(BlockBehaviour.OffsetType.NONE)
        ));
    }

    /**
     * Unlike the tobacco crops, these DeferredItem handles are read as arguments during class
     * initialization, while their get() is deferred through method references.
     */
    public static final DeferredBlock<Block> MINT_CROP =
            registerEssenceCrop("mint_crop", ModItems.MINT_CROP_SEEDS, ModItems.MINT_LEAVES);

    public static final DeferredBlock<Block> ANISE_CROP =
            registerEssenceCrop("anise_crop", ModItems.ANISE_SEEDS, ModItems.ANISE);

    /**
     * Flower pot copy with noOcclusion and forceSolidOn, the same solid-but-non-occluding pairing
     * used for the hookah bulbs.
     */
    public static final DeferredBlock<Block> BONSAI_POT = BLOCKS.register("bonsai_pot",
            () -> new BonsaiPotBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.FLOWER_POT)
                    .noOcclusion()
                    .forceSolidOn()));

    /**
     * Barrel copy with noOcclusion added, whereas the fermentation barrel and essence press keep
     * the barrel's occlusion.
     */
    public static final DeferredBlock<Block> DRYING_SHELF = BLOCKS.register("drying_shelf",
            () -> new DryingShelfBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BARREL)
                    .noOcclusion()));

    public static final DeferredBlock<Block> FERMENTATION_BARREL = BLOCKS.register("fermentation_barrel",
            () -> new FermentationBarrelBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BARREL)));

    /**
     * Shares the stand properties with the hookahs but chains no .sound, so it keeps the default
     * sound those properties start with.
     */
    public static final DeferredBlock<Block> SOAKING_BOWL = BLOCKS.register("soaking_bowl",
            () -> new SoakingBowlBlock(standProperties().forceSolidOn()));

    public static final DeferredBlock<Block> ESSENCE_PRESS = BLOCKS.register("essence_press",
            () -> new EssencePressBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BARREL)));

    /**
     * Takes every property of deepslate iron ore, including its hardness and its need for the
     * correct tool to drop.
     */
    public static final DeferredBlock<Block> DEEPSLATE_QUASIUM_ORE = BLOCKS.register("deepslate_quasium_ore",
            () -> new QuasiumOreBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE)));

    /**
     * Plain Block instances with no custom behavior; both quasium blocks copy iron block
     * properties.
     */
    public static final DeferredBlock<Block> UNDRIED_QUASIUM_BLOCK = BLOCKS.register("undried_quasium_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)));

    public static final DeferredBlock<Block> QUASIUM_BLOCK = BLOCKS.register("quasium_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)));

    /**
     * Hardness 5 and blast resistance 1200; requiresCorrectToolForDrops means breaking it without
     * the proper tool yields no drop.
     */
    public static final DeferredBlock<Block> QUASIUM_ANVIL = BLOCKS.register("quasium_anvil",
            () -> new QuasiumAnvilBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(5.0F, 1200.0F)
                    .sound(SoundType.ANVIL)
                    .noOcclusion()));

    /**
     * Hardness 3.5 and blast resistance 1200, with the same tool requirement for drops as the
     * anvil.
     */
    public static final DeferredBlock<Block> HEATER = BLOCKS.register("heater",
            () -> new HeaterBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(3.5F, 1200.0F)
                    .sound(SoundType.METAL)));

    /**
     * Light follows the LIT property, 11 when true and 0 otherwise, so DistillationCubeBlock's
     * state definition must include LIT or getValue throws.
     */
    public static final DeferredBlock<Block> DISTILLATION_CUBE = BLOCKS.register("distillation_cube",
            () -> new DistillationCubeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BRICKS)
                    .lightLevel(state -> state.getValue(DistillationCubeBlock.LIT) ? 11 : 0)));

    /**
     * Glass copy with strength lowered to 0.5 for both hardness and resistance.
     */
    public static final DeferredBlock<Block> NOTE_JAR = BLOCKS.register("note_jar",
            () -> new NoteJarBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                            .strength(0.5F)
                            .forceSolidOn()
            ));

    /**
     * Emits a constant light of 5 in every state and breaks at strength 0.3.
     */
    public static final DeferredBlock<Block> SMOKE_JAR = BLOCKS.register("smoke_jar",
            () -> new SmokeJarBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                            .strength(0.3F)
                            .lightLevel(state -> 5)
                            .forceSolidOn()
            ));

    /**
     * Item ids match their block ids. SMOKE_JAR.get() runs inside the supplier, only when items
     * register, which comes after the block registry is filled. Stacks hold at most 16.
     */
    public static final DeferredItem<BlockItem> SMOKE_JAR_ITEM =
            ModItems.ITEMS.register(
                    "smoke_jar",
                    () -> new SmokeJarItem(
                            SMOKE_JAR.get(),
                            new Item.Properties().stacksTo(16)
                    )
            );

    /**
     * Plain BlockItem with default item properties.
     */
    public static final DeferredItem<BlockItem> DISTILLATION_CUBE_ITEM =
            ModItems.ITEMS.register("distillation_cube",
                    () -> new BlockItem(DISTILLATION_CUBE.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> NOTE_JAR_ITEM =
            ModItems.ITEMS.register("note_jar",
                    () -> new BlockItem(NOTE_JAR.get(),
                            new Item.Properties().stacksTo(16)));

    public static final DeferredItem<BlockItem> WOODEN_TOBACCO_POLE_ITEM =
            registerPoleItem("wooden_tobacco_pole", WOODEN_TOBACCO_POLE);

    public static final DeferredItem<BlockItem> REINFORCED_TOBACCO_POLE_ITEM =
            registerPoleItem("reinforced_tobacco_pole", REINFORCED_TOBACCO_POLE);

    public static final DeferredItem<BlockItem> GOLDEN_TOBACCO_POLE_ITEM =
            registerPoleItem("golden_tobacco_pole", GOLDEN_TOBACCO_POLE);

    public static final DeferredItem<BlockItem> DIAMOND_TOBACCO_POLE_ITEM =
            registerPoleItem("diamond_tobacco_pole", DIAMOND_TOBACCO_POLE);

    /**
     * Each pole item shares its block's id; the helper takes the DeferredBlock handle rather than
     * the Block so get() waits until the supplier runs.
     */
    private static DeferredItem<BlockItem> registerPoleItem(String name, DeferredBlock<Block> block) {
        return ModItems.ITEMS.register(name,
                () -> new BlockItem(block.get(), new Item.Properties()));
    }

    public static final DeferredItem<BlockItem> HOOKAH_BLOCK_ITEM =
            ModItems.ITEMS.register("hookah_block",
                    () -> new BlockItem(HOOKAH_BLOCK.get(), new Item.Properties()));

    /**
     * Each color's item uses the same id as its block and pairs it with the matching variant, e.g.
     * "gold" with MODULAR_HOOKAH_GOLD and HookahBulbVariant.GOLD.
     */
    public static final DeferredItem<BlockItem> MODULAR_HOOKAH_WHITE_ITEM =
            registerBulbItem("white", MODULAR_HOOKAH_WHITE, HookahBulbVariant.WHITE);

    public static final DeferredItem<BlockItem> MODULAR_HOOKAH_BLACK_ITEM =
            registerBulbItem("black", MODULAR_HOOKAH_BLACK, HookahBulbVariant.BLACK);

    public static final DeferredItem<BlockItem> MODULAR_HOOKAH_RED_ITEM =
            registerBulbItem("red", MODULAR_HOOKAH_RED, HookahBulbVariant.RED);

    public static final DeferredItem<BlockItem> MODULAR_HOOKAH_BLUE_ITEM =
            registerBulbItem("blue", MODULAR_HOOKAH_BLUE, HookahBulbVariant.BLUE);

    public static final DeferredItem<BlockItem> MODULAR_HOOKAH_AMBER_ITEM =
            registerBulbItem("amber", MODULAR_HOOKAH_AMBER, HookahBulbVariant.AMBER);

    public static final DeferredItem<BlockItem> MODULAR_HOOKAH_JADE_ITEM =
            registerBulbItem("jade", MODULAR_HOOKAH_JADE, HookahBulbVariant.JADE);

    public static final DeferredItem<BlockItem> MODULAR_HOOKAH_VIOLET_ITEM =
            registerBulbItem("violet", MODULAR_HOOKAH_VIOLET, HookahBulbVariant.VIOLET);

    public static final DeferredItem<BlockItem> MODULAR_HOOKAH_GOLD_ITEM =
            registerBulbItem("gold", MODULAR_HOOKAH_GOLD, HookahBulbVariant.GOLD);

    /**
     * The color string must equal the one passed to registerModularHookah, since both build
     * modular_hookah_<color>; a mismatch would give the item an id different from its block.
     */
    private static DeferredItem<BlockItem> registerBulbItem(
            String color,
            DeferredBlock<Block> block,
            HookahBulbVariant variant
    ) {
        return ModItems.ITEMS.register("modular_hookah_" + color,
                () -> new HookahBulbItem(block.get(), variant, new Item.Properties()));
    }

    public static final DeferredItem<BlockItem> BONSAI_POT_ITEM =
            ModItems.ITEMS.register("bonsai_pot",
                    () -> new BlockItem(BONSAI_POT.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> DRYING_SHELF_ITEM =
            ModItems.ITEMS.register("drying_shelf",
                    () -> new BlockItem(DRYING_SHELF.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> FERMENTATION_BARREL_ITEM =
            ModItems.ITEMS.register("fermentation_barrel",
                    () -> new BlockItem(FERMENTATION_BARREL.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> SOAKING_BOWL_ITEM =
            ModItems.ITEMS.register("soaking_bowl",
                    () -> new BlockItem(SOAKING_BOWL.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> ESSENCE_PRESS_ITEM =
            ModItems.ITEMS.register("essence_press",
                    () -> new BlockItem(ESSENCE_PRESS.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> DEEPSLATE_QUASIUM_ORE_ITEM =
            ModItems.ITEMS.register("deepslate_quasium_ore",
                    () -> new BlockItem(DEEPSLATE_QUASIUM_ORE.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> UNDRIED_QUASIUM_BLOCK_ITEM =
            ModItems.ITEMS.register("undried_quasium_block",
                    () -> new BlockItem(UNDRIED_QUASIUM_BLOCK.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> QUASIUM_BLOCK_ITEM =
            ModItems.ITEMS.register("quasium_block",
                    () -> new BlockItem(QUASIUM_BLOCK.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> QUASIUM_ANVIL_ITEM =
            ModItems.ITEMS.register("quasium_anvil",
                    () -> new BlockItem(QUASIUM_ANVIL.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> HEATER_ITEM =
            ModItems.ITEMS.register("heater",
                    () -> new BlockItem(HEATER.get(), new Item.Properties()));

    /**
     * Registers under the name exactly as given, with no "_crop" suffix appended as
     * registerTobaccoCrop does. The item handles become method references so the items are
     * resolved only when the block asks for them.
     */
    private static DeferredBlock<Block> registerEssenceCrop(
            String name,
            DeferredItem<Item> seeds,
            DeferredItem<Item> output
    ) {
        return BLOCKS.register(name,
                () -> new EssenceCropBlock(
                        seeds::get,
                        output::get,
                        BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT)
                )
        );
    }

    /**
     * Attaches BLOCKS to the given bus so the block suppliers above run when the block registry
     * fires. Calling it also initializes this class, which is what adds the item entries to
     * ModItems.ITEMS.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
