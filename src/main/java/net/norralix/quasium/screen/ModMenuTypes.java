/*
 * Registers the mod's menu types in the "quasium" namespace through a deferred register, which
 * register(eventBus) must attach to the mod event bus before registration runs. Each type is built
 * with IMenuTypeExtension.create, whose factory gets the extra buffer the server wrote when
 * opening the menu. Some factories pass that buffer on, and others drop it and open with just the
 * container id and inventory.
 */
package net.norralix.quasium.screen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "quasium");

    /**
     * A constructor reference here needs a constructor taking the container id, inventory and
     * buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HookahMenu>> HOOKAH_MENU = MENUS.register("hookah_menu",
            () -> IMenuTypeExtension.create(HookahMenu::new));
    /**
     * The buffer is ignored, so this menu gets no opening data from the server.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BackpackHookahMenu>> BACKPACK_HOOKAH_MENU = MENUS
            .register("backpack_hookah_menu", () -> IMenuTypeExtension
                    .create((containerId, inventory, buffer) -> new BackpackHookahMenu(containerId, inventory)));
    public static final DeferredHolder<MenuType<?>, MenuType<HookahBowlMenu>> HOOKAH_BOWL_MENU = MENUS
            .register("hookah_bowl_menu", () -> IMenuTypeExtension.create(HookahBowlMenu::new));
    /**
     * The opening buffer is passed straight through to the constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<HeaterMenu>> HEATER_MENU = MENUS.register("heater_menu",
            () -> IMenuTypeExtension
                    .create((containerId, inventory, buf) -> new HeaterMenu(containerId, inventory, buf)));

    public static final DeferredHolder<MenuType<?>, MenuType<CalloudMenu>> CALLOUD_MENU = MENUS.register("calloud_menu",
            () -> IMenuTypeExtension
                    .create((containerId, inventory, buf) -> new CalloudMenu(containerId, inventory, buf)));

    public static final DeferredHolder<MenuType<?>, MenuType<DistillationCubeMenu>> DISTILLATION_CUBE_MENU = MENUS
            .register("distillation_cube_menu", () -> IMenuTypeExtension.create(DistillationCubeMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<GolemMenu>> GOLEM_MENU = MENUS.register("golem_menu",
            () -> IMenuTypeExtension.create(GolemMenu::new));

    /**
     * Like the backpack hookah menu, the buffer is dropped.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GolemFeederMenu>> GOLEM_FEEDER_MENU = MENUS
            .register("golem_feeder_menu",
                    () -> IMenuTypeExtension
                            .create((containerId, inventory, buffer) -> new GolemFeederMenu(containerId, inventory)));

    /**
     * Resolves to the buffer constructor, which reads the table's block position.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ProgramTableMenu>> PROGRAM_TABLE_MENU =
            MENUS.register("program_table_menu",
                    () -> IMenuTypeExtension.create(ProgramTableMenu::new));

    /**
     * Must run during mod setup, or none of these holders will resolve.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
