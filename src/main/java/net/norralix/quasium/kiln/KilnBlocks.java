/*
 * Declares the smoke kiln's registry entries under the quasium namespace: its block, block item,
 * ember chunk item, block entity type and menu type. Each entry is a deferred holder whose
 * supplier runs only when its register is attached to the mod bus. register() does that attaching
 * and also exposes the kiln's automation item handler as a block capability.
 */
package net.norralix.quasium.kiln;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.screen.SmokeKilnMenu;

/** The kiln: block, its block item, the machine's block entity, and its menu. Also wires the kiln's item-handler capability. */
public final class KilnBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "quasium");

    public static final DeferredBlock<SmokeKilnBlock> SMOKE_KILN = BLOCKS.register("smoke_kiln",
            () -> new SmokeKilnBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BRICKS)
                    .lightLevel(state -> state.getValue(SmokeKilnBlock.LIT) ? 7 : 0)));
    public static final DeferredItem<BlockItem> SMOKE_KILN_ITEM = ITEMS.registerSimpleBlockItem(SMOKE_KILN);
    public static final DeferredItem<Item> EMBER_CHUNK = ITEMS.registerSimpleItem("ember_chunk");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmokeKilnBlockEntity>> SMOKE_KILN_BE =
            BLOCK_ENTITIES.register("smoke_kiln_be", () -> BlockEntityType.Builder
                    .of(SmokeKilnBlockEntity::new, SMOKE_KILN.get()).build(null));

    public static final DeferredHolder<MenuType<?>, MenuType<SmokeKilnMenu>> SMOKE_KILN_MENU =
            MENUS.register("smoke_kiln_menu",
                    () -> IMenuTypeExtension.create(SmokeKilnMenu::new));

    private KilnBlocks() {}

    /**
     * Must be called with the mod event bus while the mod is being built, before registry events
     * fire; otherwise none of the deferred entries exist.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                SMOKE_KILN_BE.get(),
                (kiln, side) -> kiln.automation()));
    }
}
