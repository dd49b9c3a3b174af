/*
 * Registers the mixing table under "quasium": its block, whose properties are copied from the
 * crafting table, its block item, a block entity type bound to that block, and a menu type. It
 * uses four registers separate from LoungeBlocks. register attaches them to the mod event bus, and
 * each supplier runs during the game's registration events. The block entity supplier reads
 * MIXING_TABLE.get() at that point, after blocks have been registered.
 */
package net.norralix.quasium.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.block.entity.MixingTableBlockEntity;
import net.norralix.quasium.screen.MixingTableMenu;

/** Registrations for the mixing table: block, item, block entity and menu. */
public final class MixingBlocks {

    /**
     * Same namespace as LoungeBlocks' registers, so names such as "mixing_table" must stay
     * distinct from those registered there.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "quasium");

    /**
     * ofFullCopy takes hardness, sound, map colour and the other crafting table properties.
     * Building them inside the supplier defers that work until block registration.
     */
    public static final DeferredBlock<MixingTableBlock> MIXING_TABLE = BLOCKS.register(
            "mixing_table",
            () -> new MixingTableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE))
    );
    public static final DeferredItem<BlockItem> MIXING_TABLE_ITEM =
            ITEMS.registerSimpleBlockItem(MIXING_TABLE);

    /**
     * Only MIXING_TABLE may host this block entity type, and build(null) attaches no data-fixer
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MixingTableBlockEntity>> MIXING_TABLE_BE =
            BLOCK_ENTITIES.register("mixing_table_be", () ->
                    BlockEntityType.Builder.of(MixingTableBlockEntity::new, MIXING_TABLE.get())
                            .build(null));

    /**
     * MixingTableMenu::new must match the (container id, player inventory) factory shape, which
     * the client uses to create its side of the menu. VANILLA_SET keeps the menu enabled under the
     * vanilla feature flags.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MixingTableMenu>> MIXING_TABLE_MENU =
            MENUS.register("mixing_table_menu", () ->
                    new MenuType<>(MixingTableMenu::new, FeatureFlags.VANILLA_SET));

    private MixingBlocks() {}

    /**
     * Omitting any of these four calls leaves that register's holders unbound, so their get()
     * fails.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
        BLOCK_ENTITIES.register(eventBus);
        MENUS.register(eventBus);
    }
}
