/*
 * Declares deferred registers in the "quasium" namespace for blocks, items, block entity types and
 * data components, and adds entries to them: the program table and its block item, the place
 * marker and program card items, the table's block entity type, and two item data components.
 * MARKED_PLACE carries a MarkedPlace on an item, and PROGRAM carries a Program. The suppliers run
 * only once register has attached the registers to the mod event bus, and the holders resolve only
 * after that.
 */
package net.norralix.quasium.golem.program;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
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

/** Registers the program table, its items, block entity and data components. */
public final class ProgramBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "quasium");

    public static final DeferredBlock<ProgramTableBlock> PROGRAM_TABLE = BLOCKS.register("program_table",
            () -> new ProgramTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()));

    public static final DeferredItem<BlockItem> PROGRAM_TABLE_ITEM =
            ITEMS.registerSimpleBlockItem(PROGRAM_TABLE);

    public static final DeferredItem<Item> PLACE_MARKER = ITEMS.register("place_marker",
            () -> new PlaceMarkerItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> PROGRAM_CARD = ITEMS.register("program_card",
            () -> new ProgramCardItem(new Item.Properties().stacksTo(1)));

    /**
     * PROGRAM_TABLE.get() is called inside the supplier, so the block is looked up only when the
     * block entity type is built during registration.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProgramTableBlockEntity>> PROGRAM_TABLE_BE =
            BLOCK_ENTITIES.register("program_table",
                    () -> BlockEntityType.Builder.of(ProgramTableBlockEntity::new, PROGRAM_TABLE.get()).build(null));

    /**
     * Persistent makes the component save with the item stack, and networkSynchronized sends it to
     * clients using the stream codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MarkedPlace>> MARKED_PLACE =
            COMPONENTS.registerComponentType("marked_place", b -> b
                    .persistent(MarkedPlace.CODEC)
                    .networkSynchronized(MarkedPlace.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Program>> PROGRAM =
            COMPONENTS.registerComponentType("program", b -> b
                    .persistent(Program.CODEC)
                    .networkSynchronized(Program.STREAM_CODEC));

    private ProgramBlocks() {
    }

    /**
     * Each register is attached once; without this call none of the entries above are created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        COMPONENTS.register(modBus);
    }
}
