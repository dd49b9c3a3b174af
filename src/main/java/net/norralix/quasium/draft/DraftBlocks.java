/*
 * Registers the draft network's blocks, block items and block-entity types under the "quasium"
 * namespace through three deferred registers. Every entry is a supplier, so block, item and
 * entity-type objects are only built when the game fills its registries. The items and
 * block-entity types refer to the deferred blocks above them and resolve them with get() at that
 * time. The register method must be given the mod event bus during setup, or none of these holders
 * is ever filled.
 */
package net.norralix.quasium.draft;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The draft network's blocks, their block-entity types, and their items.
 */
public final class DraftBlocks {

    /**
     * All three registers share the same namespace, so every id below becomes quasium:<name>.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");

    // ---- Pipes ----------------------------------------------------------------

    public static final DeferredBlock<SmokePipeBlock> CLAY_PIPE = BLOCKS.register("clay_pipe",
            () -> new SmokePipeBlock(PipeTier.CLAY, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE).instrument(NoteBlockInstrument.BASEDRUM)
                    .strength(1.0f).noOcclusion().forceSolidOn()));

    /**
     * The copper and quasium pipes, valve, filter and splitter all take their properties from
     * metal(), differing only in map colour and hardness; the clay and glass pipes build their
     * own, each still with noOcclusion and forceSolidOn.
     */
    public static final DeferredBlock<SmokePipeBlock> COPPER_PIPE = BLOCKS.register("copper_pipe",
            () -> new SmokePipeBlock(PipeTier.COPPER, metal(MapColor.COLOR_ORANGE, 2.5f)));

    public static final DeferredBlock<SmokePipeBlock> GLASS_PIPE = BLOCKS.register("glass_pipe",
            () -> new SmokePipeBlock(PipeTier.GLASS, BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                    .strength(0.6f).noOcclusion().forceSolidOn()));

    public static final DeferredBlock<SmokePipeBlock> QUASIUM_PIPE = BLOCKS.register("quasium_pipe",
            () -> new SmokePipeBlock(PipeTier.QUASIUM, metal(MapColor.COLOR_PURPLE, 4.0f)));

    /**
     * The valve, filter and splitter are each given PipeTier.QUASIUM as their tier, the same tier
     * as the quasium pipe.
     */
    public static final DeferredBlock<SmokeValveBlock> SMOKE_VALVE = BLOCKS.register("smoke_valve",
            () -> new SmokeValveBlock(PipeTier.QUASIUM, metal(MapColor.COLOR_ORANGE, 2.5f)));

    public static final DeferredBlock<SmokeFilterBlock> NOTE_FILTER = BLOCKS.register("note_filter",
            () -> new SmokeFilterBlock(PipeTier.QUASIUM, metal(MapColor.COLOR_ORANGE, 2.5f)));

    public static final DeferredBlock<SmokeSplitterBlock> SMOKE_SPLITTER = BLOCKS.register("smoke_splitter",
            () -> new SmokeSplitterBlock(PipeTier.QUASIUM, metal(MapColor.COLOR_ORANGE, 2.5f)));

    /**
     * Unlike the pipes and fittings above, the sorter takes no PipeTier and copies glass without
     * noOcclusion or forceSolidOn.
     */
    public static final DeferredBlock<SmokeSorterBlock> SMOKE_SORTER = BLOCKS.register("smoke_sorter",
            () -> new SmokeSorterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                    .strength(1.0f).sound(SoundType.GLASS)));

    /**
     * Blast resistance of 6.0 matches metal(), and it drops only when mined with the correct tool.
     */
    public static final DeferredBlock<AutoDistillerBlock> AUTO_DISTILLER = BLOCKS.register("auto_distiller",
            () -> new AutoDistillerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE)
                    .strength(3.0f, 6.0f).sound(SoundType.COPPER).requiresCorrectToolForDrops()));

    public static final DeferredBlock<BellowsBlock> BELLOWS = BLOCKS.register("bellows",
            () -> new BellowsBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
                    .strength(1.5f).sound(SoundType.WOOD).ignitedByLava().noOcclusion()));

    // ---- Items ----------------------------------------------------------------

    public static final DeferredItem<BlockItem> CLAY_PIPE_ITEM = ITEMS.registerSimpleBlockItem(CLAY_PIPE);
    /**
     * Each block item wraps its deferred block with default item properties; the block itself is
     * only looked up when items are registered.
     */
    public static final DeferredItem<BlockItem> COPPER_PIPE_ITEM = ITEMS.registerSimpleBlockItem(COPPER_PIPE);
    public static final DeferredItem<BlockItem> GLASS_PIPE_ITEM = ITEMS.registerSimpleBlockItem(GLASS_PIPE);
    public static final DeferredItem<BlockItem> QUASIUM_PIPE_ITEM = ITEMS.registerSimpleBlockItem(QUASIUM_PIPE);
    public static final DeferredItem<BlockItem> SMOKE_VALVE_ITEM = ITEMS.registerSimpleBlockItem(SMOKE_VALVE);
    public static final DeferredItem<BlockItem> NOTE_FILTER_ITEM = ITEMS.registerSimpleBlockItem(NOTE_FILTER);
    public static final DeferredItem<BlockItem> SMOKE_SPLITTER_ITEM = ITEMS.registerSimpleBlockItem(SMOKE_SPLITTER);
    public static final DeferredItem<BlockItem> SMOKE_SORTER_ITEM = ITEMS.registerSimpleBlockItem(SMOKE_SORTER);
    public static final DeferredItem<BlockItem> AUTO_DISTILLER_ITEM = ITEMS.registerSimpleBlockItem(AUTO_DISTILLER);
    public static final DeferredItem<BlockItem> BELLOWS_ITEM = ITEMS.registerSimpleBlockItem(BELLOWS);

    // ---- Block entities -------------------------------------------------------

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmokeSorterBlockEntity>> SMOKE_SORTER_BE = BLOCK_ENTITIES.register("smoke_sorter_be",
            () -> BlockEntityType.Builder.of(SmokeSorterBlockEntity::new, SMOKE_SORTER.get()).build(null));

    /**
     * Each block-entity type is valid only on the single block passed to Builder.of, and
     * build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BellowsBlockEntity>> BELLOWS_BE = BLOCK_ENTITIES.register("bellows_be",
            () -> BlockEntityType.Builder.of(BellowsBlockEntity::new, BELLOWS.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AutoDistillerBlockEntity>> AUTO_DISTILLER_BE = BLOCK_ENTITIES.register("auto_distiller_be",
            () -> BlockEntityType.Builder.of(AutoDistillerBlockEntity::new, AUTO_DISTILLER.get()).build(null));

    /**
     * Holder for static registry fields only; never instantiated.
     */
    private DraftBlocks() {
    }

    /**
     * Shared metal properties: the hardness argument varies, while blast resistance stays at 6.0
     * with copper sounds and a correct-tool requirement; noOcclusion lets neighbouring faces
     * render through the partial model, and forceSolidOn keeps the block counted as solid despite
     * that.
     */
    private static BlockBehaviour.Properties metal(MapColor color, float hardness) {
        return BlockBehaviour.Properties.of().mapColor(color)
                .strength(hardness, 6.0f).sound(SoundType.COPPER).requiresCorrectToolForDrops().noOcclusion()
                .forceSolidOn();
    }

    /**
     * Attaches all three registers to the mod event bus so their entries are added when the
     * registry events fire; call it once during mod construction.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
