/*
 * Sets up the "quasium" registers for blocks, items, block entity types and entity types, and
 * fills them with a cushion, low table, aroma lamp, five coloured bulbs, their block items, two
 * block entity types and a seat entity type. Class loading only creates holders; each supplier
 * runs later, once register has attached the registers to the mod event bus and the game fires its
 * registration events. The block entity suppliers call LOW_TABLE.get() and AROMA_LAMP.get(), so
 * they rely on blocks being registered before block entity types.
 */
package net.norralix.quasium.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Lounge blocks: cushion, low table, aroma lamp, glowing bulbs, and the seat entity. */
public final class LoungeBlocks {

    /**
     * MixingBlocks builds its own registers in the same namespace, so registry names used here
     * must not repeat names registered there.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");

    /**
     * A single strength value sets both hardness and blast resistance to 0.8. noOcclusion keeps
     * neighbouring faces rendered next to this partial shape, and ignitedByLava lets nearby lava
     * set it alight.
     */
    public static final DeferredBlock<LoungeCushionBlock> LOUNGE_CUSHION = BLOCKS.registerBlock(
            "lounge_cushion",
            LoungeCushionBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(0.8F)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Hardness 2.0 and blast resistance 3.0 are set separately here.
     */
    public static final DeferredBlock<LowTableBlock> LOW_TABLE = BLOCKS.registerBlock(
            "low_table",
            LowTableBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.0F, 3.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()
    );

    /**
     * Light comes from the state, 10 when LIT is true and 0 otherwise. AromaLampBlock must add LIT
     * to its state definition, or getValue throws on every state.
     */
    public static final DeferredBlock<AromaLampBlock> AROMA_LAMP = BLOCKS.registerBlock(
            "aroma_lamp",
            AromaLampBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE)
                    .strength(1.0F)
                    .sound(SoundType.DECORATED_POT)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(AromaLampBlock.LIT) ? 10 : 0)
    );

    // --- Glowing Bulbs — one block per colour.
    public static final DeferredBlock<GlowingBulbBlock> GLOWING_BULB_WHITE = bulb("white");
    /**
     * Each bulb(...) call runs during static initialisation and reads BLOCKS. These fields must
     * therefore stay below the BLOCKS declaration, or BLOCKS is still null when they are set.
     */
    public static final DeferredBlock<GlowingBulbBlock> GLOWING_BULB_BLACK = bulb("black");
    public static final DeferredBlock<GlowingBulbBlock> GLOWING_BULB_RED   = bulb("red");
    public static final DeferredBlock<GlowingBulbBlock> GLOWING_BULB_BLUE  = bulb("blue");
    public static final DeferredBlock<GlowingBulbBlock> GLOWING_BULB_AMBER = bulb("amber");

    /**
     * registerSimpleBlockItem names each item after its block's id, so the item ids become
     * "lounge_cushion", "low_table" and "aroma_lamp", each with default item properties.
     */
    public static final DeferredItem<BlockItem> LOUNGE_CUSHION_ITEM =
            ITEMS.registerSimpleBlockItem(LOUNGE_CUSHION);
    public static final DeferredItem<BlockItem> LOW_TABLE_ITEM =
            ITEMS.registerSimpleBlockItem(LOW_TABLE);
    public static final DeferredItem<BlockItem> AROMA_LAMP_ITEM =
            ITEMS.registerSimpleBlockItem(AROMA_LAMP);

    /**
     * Each bulb colour needs its own item line. A colour added to the bulb block list has no item
     * until one is added here.
     */
    public static final DeferredItem<BlockItem> GLOWING_BULB_WHITE_ITEM  = ITEMS.registerSimpleBlockItem(GLOWING_BULB_WHITE);
    public static final DeferredItem<BlockItem> GLOWING_BULB_BLACK_ITEM  = ITEMS.registerSimpleBlockItem(GLOWING_BULB_BLACK);
    public static final DeferredItem<BlockItem> GLOWING_BULB_RED_ITEM    = ITEMS.registerSimpleBlockItem(GLOWING_BULB_RED);
    public static final DeferredItem<BlockItem> GLOWING_BULB_BLUE_ITEM   = ITEMS.registerSimpleBlockItem(GLOWING_BULB_BLUE);
    public static final DeferredItem<BlockItem> GLOWING_BULB_AMBER_ITEM  = ITEMS.registerSimpleBlockItem(GLOWING_BULB_AMBER);

    /**
     * Entries in this register are built only after it is attached in register.
     */
    public static final net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>>
            BLOCK_ENTITIES = net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.minecraft.core.registries.Registries.BLOCK_ENTITY_TYPE, "quasium");

    /**
     * The type accepts only LOW_TABLE blocks as hosts. LOW_TABLE.get() sits inside the supplier
     * because it only resolves once the block registry has been filled, and build(null) attaches
     * no data-fixer type.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<
                    net.norralix.quasium.block.entity.LowTableBlockEntity>> LOW_TABLE_BE =
            BLOCK_ENTITIES.register("low_table_be", () ->
                    net.minecraft.world.level.block.entity.BlockEntityType.Builder
                            .of(net.norralix.quasium.block.entity.LowTableBlockEntity::new, LOW_TABLE.get())
                            .build(null));

    /** Block entity type for the aroma lamp. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<
                    net.norralix.quasium.block.entity.AromaLampBlockEntity>> AROMA_LAMP_BE =
            BLOCK_ENTITIES.register("aroma_lamp_be", () ->
                    net.minecraft.world.level.block.entity.BlockEntityType.Builder
                            .of(net.norralix.quasium.block.entity.AromaLampBlockEntity::new, AROMA_LAMP.get())
                            .build(null));

    /**
     * Registers the bulb as "glowing_bulb_" plus the colour, e.g. "amber" becomes
     * "glowing_bulb_amber". It copies every glass property and then overrides the light level to a
     * constant 12, whatever the state.
     */
    private static DeferredBlock<GlowingBulbBlock> bulb(String color) {
        return BLOCKS.registerBlock(
                "glowing_bulb_" + color,
                GlowingBulbBlock::new,
                BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                        .lightLevel(state -> 12)
                        .forceSolidOn() // counted as solid regardless of its shape
        );
    }

    public static final net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.entity.EntityType<?>>
            ENTITY_TYPES = net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.minecraft.core.registries.Registries.ENTITY_TYPE, "quasium");

    /**
     * Registered as "lounge_seat" with a 0.5 by 0.1 hitbox. noSave keeps it out of saved chunk
     * data, so a seat does not survive unloading. noSummon blocks the summon command, and clients
     * track it within 10 chunks, with position updates every 20 ticks.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<net.norralix.quasium.entity.SeatEntity>> SEAT =
            ENTITY_TYPES.register("lounge_seat", () ->
                    net.minecraft.world.entity.EntityType.Builder
                            .of(net.norralix.quasium.entity.SeatEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .sized(0.5F, 0.1F)
                            .noSave()
                            .noSummon()
                            .clientTrackingRange(10)
                            .updateInterval(20)
                            .build("lounge_seat"));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private LoungeBlocks() {}

    /**
     * All four registers must be attached before the registration events fire. A register left out
     * here leaves its holders unbound, and their get() then fails.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
        BLOCK_ENTITIES.register(eventBus);
        ENTITY_TYPES.register(eventBus);
    }
}
