/*
 * Creates the "quasium" deferred registers for blocks, items, block entity types and data
 * components, and fills them with five smoke mark blocks, the golem feeder, their block items, the
 * golem staff, two block entity types and two staff components. register(IEventBus) attaches all
 * four registers and SmokeMarks to the mod bus and exposes the feeder's food inventory as an item
 * handler capability. item(MarkType) maps each mark type to the item that places it.
 */
package net.norralix.quasium.golem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.golem.program.ProgramBlocks;

/** Marks, feeder, golem staff. */
public final class MarkBlocks {

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private MarkBlocks() {}

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "quasium");

    /**
     * Static fields initialise top to bottom, so the marks must be declared before the block items
     * that take their holders, or those calls would see null.
     */
    public static final DeferredBlock<SmokeMarkBlock> HARVEST_MARK = mark(MarkType.HARVEST);
    public static final DeferredBlock<SmokeMarkBlock> FILL_MARK = mark(MarkType.FILL);
    public static final DeferredBlock<SmokeMarkBlock> GUARD_MARK = mark(MarkType.GUARD);
    public static final DeferredBlock<SmokeMarkBlock> HEAT_MARK = mark(MarkType.HEAT);
    public static final DeferredBlock<SmokeMarkBlock> ZONE_MARK = mark(MarkType.ZONE);

    public static final DeferredBlock<GolemFeederBlock> GOLEM_FEEDER = BLOCKS.register("golem_feeder", () ->
            new GolemFeederBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2).sound(SoundType.WOOD)
                    .noOcclusion().ignitedByLava()));

    /**
     * Each block gets a plain BlockItem registered under the block's own name.
     */
    public static final DeferredItem<BlockItem> HARVEST_MARK_ITEM =
            ITEMS.registerSimpleBlockItem(HARVEST_MARK);
    public static final DeferredItem<BlockItem> FILL_MARK_ITEM =
            ITEMS.registerSimpleBlockItem(FILL_MARK);
    public static final DeferredItem<BlockItem> GUARD_MARK_ITEM =
            ITEMS.registerSimpleBlockItem(GUARD_MARK);
    public static final DeferredItem<BlockItem> HEAT_MARK_ITEM =
            ITEMS.registerSimpleBlockItem(HEAT_MARK);
    public static final DeferredItem<BlockItem> ZONE_MARK_ITEM =
            ITEMS.registerSimpleBlockItem(ZONE_MARK);
    public static final DeferredItem<BlockItem> GOLEM_FEEDER_ITEM =
            ITEMS.registerSimpleBlockItem(GOLEM_FEEDER);
    public static final DeferredItem<Item> GOLEM_STAFF =
            ITEMS.register("golem_staff", () -> new GolemStaffItem(new Item.Properties().stacksTo(1)));

    /**
     * One block entity type serves all five mark blocks; the supplier runs during registration,
     * after the blocks exist, so the get() calls resolve. build(null) passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmokeMarkBlockEntity>>
            MARK_BE = BLOCK_ENTITIES.register("smoke_mark", () ->
            BlockEntityType.Builder.of(SmokeMarkBlockEntity::new,
                    HARVEST_MARK.get(), FILL_MARK.get(), GUARD_MARK.get(), HEAT_MARK.get(),
                    ZONE_MARK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GolemFeederBlockEntity>>
            FEEDER_BE = BLOCK_ENTITIES.register("golem_feeder", () ->
            BlockEntityType.Builder.of(GolemFeederBlockEntity::new, GOLEM_FEEDER.get()).build(null));

    /**
     * Stores a UUID on the staff stack, saved with UUIDUtil.CODEC and sent to clients with its
     * stream codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> STAFF_GOLEM =
            COMPONENTS.registerComponentType("staff_golem", b -> b.persistent(UUIDUtil.CODEC)
                    .networkSynchronized(UUIDUtil.STREAM_CODEC));
    /**
     * Stores a block position on the staff stack, saved and synced the same way as staff_golem.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> STAFF_MARK =
            COMPONENTS.registerComponentType("staff_mark", b -> b.persistent(BlockPos.CODEC)
                    .networkSynchronized(BlockPos.STREAM_CODEC));

    /**
     * The switch has no default, so a new MarkType stops compiling until it is mapped here; FEED
     * and PROGRAM map to the feeder and program table items rather than to smoke marks.
     */
    public static Item item(MarkType type) {
        return switch (type) {
            case HARVEST -> HARVEST_MARK_ITEM.get();
            case FILL -> FILL_MARK_ITEM.get();
            case GUARD -> GUARD_MARK_ITEM.get();
            case HEAT -> HEAT_MARK_ITEM.get();
            case ZONE -> ZONE_MARK_ITEM.get();
            case FEED -> GOLEM_FEEDER_ITEM.get();
            case PROGRAM -> ProgramBlocks.PROGRAM_TABLE_ITEM.get();
        };
    }

    /**
     * Each mark is registered as the type's id plus "_mark"; marks have no collision, break
     * instantly, are destroyed when pushed and give light level 3 in every state.
     */
    private static DeferredBlock<SmokeMarkBlock> mark(MarkType type) {
        return BLOCKS.register(type.id() + "_mark", () ->
                new SmokeMarkBlock(type, BlockBehaviour.Properties.of()
                        .noCollission().instabreak().sound(SoundType.WOOL)
                        .noOcclusion().pushReaction(PushReaction.DESTROY).lightLevel(s -> 3)));
    }

    /**
     * Must run while the mod bus is being set up, before the registry events these registers
     * listen for are fired.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        COMPONENTS.register(bus);
        SmokeMarks.register(bus);

        // The feeder exposes the same food handler on every side; the side argument is ignored.
        bus.addListener(RegisterCapabilitiesEvent.class, event ->
                event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, FEEDER_BE.get(),
                        (be, side) -> be.food()));
    }
}
