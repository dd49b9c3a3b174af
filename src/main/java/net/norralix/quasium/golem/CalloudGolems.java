/*
 * Registers the calloud golem's entity type, its placing item and a spawn egg through deferred
 * registers, and answers two lifecycle events: one supplies the golem's attributes, the other adds
 * an anvil recipe from calloud and clay that yields the placing item.
 */
package net.norralix.quasium.golem;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.recipe.AnvilRecipes;

@EventBusSubscriber(modid = "quasium")
public final class CalloudGolems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");

    /**
     * A 0.6 by 0.8 hitbox, with fire immunity so the golem survives the flames it works with and
     * sets on targets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CalloudGolemEntity>> CALLOUD_GOLEM =
            ENTITY_TYPES.register("calloud_golem", () -> EntityType.Builder
                    .of(CalloudGolemEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.8F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .build("calloud_golem"));
    public static final DeferredItem<Item> CALLOUD_GOLEM_ITEM = ITEMS.register(
            "calloud_golem", () -> new CalloudGolemItem(new Item.Properties()));
    /**
     * The two numbers are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> CALLOUD_GOLEM_SPAWN_EGG = ITEMS.register(
            "calloud_golem_spawn_egg", () -> new DeferredSpawnEggItem(
                    CALLOUD_GOLEM, 0x2B2320, 0xFF8A2A, new Item.Properties()));

    private CalloudGolems() {
    }

    /**
     * Both registers must be attached to the mod event bus before registration runs, or none of
     * these holders resolve.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Living entities need attributes registered this way before they can be created.
        event.put(CALLOUD_GOLEM.get(), CalloudGolemEntity.createAttributes().build());
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the recipe addition on the main thread after the parallel setup stage.
        event.enqueueWork(() -> AnvilRecipes.add(
                List.of(ModItems.CALLOUD::get, () -> Items.CLAY), CALLOUD_GOLEM_ITEM, 4, 40));
    }
}
