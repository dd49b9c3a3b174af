/*
 * Registers three machine blocks, each with a matching block item and block entity type, plus a
 * menu type for the essence pump, all under the "quasium" namespace through four deferred
 * registers. The static fields only describe registrations. Their suppliers run once register
 * hands the registers to the mod event bus, so register has to be called before any holder's get.
 * The capability listener exposes the essence pump block entity's automation handler as its item
 * handler.
 */
package net.norralix.quasium.draft;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.screen.EssencePumpMenu;

/**
 * Machine blocks, their items, block entities, and menus.
 */
@EventBusSubscriber(modid = "quasium")
public final class MachineBlocks {
    /**
     * All four registers share the mod id, and each only collects entries until register(eventBus)
     * attaches it.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "quasium");

    /**
     * Every block takes its properties from machine(): the pump and ventilation are orange on maps
     * and the charger is purple.
     */
    public static final DeferredBlock<EssencePumpBlock> ESSENCE_PUMP =
            BLOCKS.register("essence_pump", () -> new EssencePumpBlock(machine(MapColor.COLOR_ORANGE)));
    public static final DeferredBlock<FlaskChargerBlock> FLASK_CHARGER =
            BLOCKS.register("flask_charger", () -> new FlaskChargerBlock(machine(MapColor.COLOR_PURPLE)));
    public static final DeferredBlock<VentilationBlock> VENTILATION =
            BLOCKS.register("ventilation", () -> new VentilationBlock(machine(MapColor.COLOR_ORANGE)));

    /**
     * registerSimpleBlockItem takes its id from the block holder, so each item shares its block's
     * id, such as "essence_pump".
     */
    public static final DeferredItem<BlockItem> ESSENCE_PUMP_ITEM = ITEMS.registerSimpleBlockItem(ESSENCE_PUMP);
    public static final DeferredItem<BlockItem> FLASK_CHARGER_ITEM = ITEMS.registerSimpleBlockItem(FLASK_CHARGER);
    public static final DeferredItem<BlockItem> VENTILATION_ITEM = ITEMS.registerSimpleBlockItem(VENTILATION);

    /**
     * Each type is bound to exactly one block. ESSENCE_PUMP.get() works inside the supplier
     * because the supplier runs during registration, after blocks exist. Calling get while this
     * class initialises would fail. build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EssencePumpBlockEntity>>
            ESSENCE_PUMP_BE = BLOCK_ENTITIES.register("essence_pump_be",
            () -> BlockEntityType.Builder.of(EssencePumpBlockEntity::new, ESSENCE_PUMP.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FlaskChargerBlockEntity>>
            FLASK_CHARGER_BE = BLOCK_ENTITIES.register("flask_charger_be",
            () -> BlockEntityType.Builder.of(FlaskChargerBlockEntity::new, FLASK_CHARGER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VentilationBlockEntity>>
            VENTILATION_BE = BLOCK_ENTITIES.register("ventilation_be",
            () -> BlockEntityType.Builder.of(VentilationBlockEntity::new, VENTILATION.get()).build(null));

    /**
     * The factory EssencePumpMenu::new is what the client uses to open the menu, and the type is
     * enabled under the vanilla feature set.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EssencePumpMenu>> ESSENCE_PUMP_MENU =
            MENUS.register("essence_pump_menu",
                    () -> new MenuType<>(EssencePumpMenu::new, FeatureFlags.VANILLA_SET));

    private MachineBlocks() {
    }

    /**
     * Shared machine properties: hardness 3, blast resistance 6, copper sounds, and drops only
     * when mined with the correct tool.
     */
    private static BlockBehaviour.Properties machine(final MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(3.0f, 6.0f)
                .sound(SoundType.COPPER)
                .requiresCorrectToolForDrops();
    }

    /**
     * The provider ignores its side argument, so every face, and the null side, gets the same
     * handler from automation().
     */
    @SubscribeEvent
    public static void onRegisterCapabilities(final RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ESSENCE_PUMP_BE.get(),
                (blockEntity, side) -> blockEntity.automation());
    }

    /**
     * Attaches all four registers to the mod event bus. Without this call, none of the holders
     * above would ever be filled.
     */
    public static void register(final IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
        BLOCK_ENTITIES.register(eventBus);
        MENUS.register(eventBus);
    }
}
