/*
 * Declares the deferred item and entity-type registers under the "quasium" namespace, along with
 * the holders for the golem, its placeable item, its spawn egg and its two module items. The
 * register method must receive the mod event bus. It attaches both registers and the attribute and
 * common-setup listeners there, and it hooks a drop handler and a damage handler on the game bus.
 * Golem attributes are supplied when attributes are created. Anvil recipes are added during common
 * setup, with their inputs given as suppliers so that item lookup waits until the recipes are
 * built.
 */
package net.norralix.quasium.golem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.recipe.AnvilRecipes;

/**
 * Registry for the clay golem: its entity type, the placeable item, a spawn egg,
 * the two modules (sommelier, toolkeeper) and their anvil recipes.
 */
public final class ClayGolems {

    /**
     * Entries are created only when this register fires on the mod bus, so none of the holders
     * below can be resolved with get() before registration.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("quasium");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");

    /** The worker. Internal id "clay_golem"; the placeable item shares it. */
    public static final DeferredHolder<EntityType<?>, EntityType<ClayGolemEntity>> CLAY_GOLEM =
            ENTITY_TYPES.register("clay_golem", () ->
                    EntityType.Builder.of(ClayGolemEntity::new, MobCategory.MISC)
                            .sized(0.8f, 1.2f)
                            .clientTrackingRange(10)
                            .build("clay_golem"));

    /** The item placed to make a golem. */
    public static final DeferredItem<Item> CLAY_GOLEM_ITEM = ITEMS.register("clay_golem",
            () -> new ClayGolemItem(new Item.Properties().stacksTo(16)));

    /**
     * The egg is given the entity holder rather than the resolved type, so it can be built before
     * the entity type exists; the two hex values are the egg's base and spot colours.
     */
    public static final DeferredItem<Item> CLAY_GOLEM_SPAWN_EGG = ITEMS.register("clay_golem_spawn_egg",
            () -> new DeferredSpawnEggItem(CLAY_GOLEM, 0xB5673F, 0x9FD3C7, new Item.Properties()));

    /** Modules: consumed when installed on a clay golem. */
    public static final DeferredItem<Item> SOMMELIER_MODULE = ITEMS.register("sommelier_module",
            () -> new ClayModuleItem(new Item.Properties().stacksTo(16), "sommelier",
                    ClayGolemEntity::becomeSommelier));

    /**
     * The install predicate's boolean result decides, in ClayModuleItem, whether the module stack
     * is consumed.
     */
    public static final DeferredItem<Item> TOOLKEEPER_MODULE = ITEMS.register("toolkeeper_module",
            () -> new ClayModuleItem(new Item.Properties().stacksTo(16), "toolkeeper",
                    ClayGolemEntity::becomeToolkeeper));

    /**
     * This key only names the tag; which items belong to it comes from tag data, not from this
     * code.
     */
    public static final TagKey<Item> JUNK = ItemTags.create(
            ResourceLocation.fromNamespaceAndPath("quasium", "golem_junk"));

    /**
     * Holds static members only.
     */
    private ClayGolems() {}

    /**
     * Registers and the attribute and setup listeners belong on the mod bus, while drop and damage
     * events are posted on NeoForge.EVENT_BUS.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(ClayGolems::onAttributes);
        modEventBus.addListener(ClayGolems::onCommonSetup);
        // Game-bus events: drop collection and incoming damage.
        NeoForge.EVENT_BUS.addListener(LivingDropsEvent.class, HerderGoal::collectDrops);
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, GolemNap::onHurt);
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        // Living entity types need their attributes supplied through this event; the holder
        // resolves here because the event fires after registration.
        event.put(CLAY_GOLEM.get(), ClayGolemEntity.createAttributes().build());
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // Setup events can run in parallel across mods, so enqueueWork defers the recipe additions
        // to run serially on the main thread.
        event.enqueueWork(() -> {
            // The golem itself: clay and essence.
            AnvilRecipes.add(List.of(() -> Items.CLAY, () -> ModItems.ESSENCE_BOTTLE.get()),
                    CLAY_GOLEM_ITEM, 4, 30, AnvilRecipes.noteBottleIn(NoteType.RESIN, 1));
            // Modules: sommelier from a golden carrot and an amethyst shard,
            // toolkeeper from a chest and an iron ingot, each with essence.
            AnvilRecipes.add(List.of(() -> Items.GOLDEN_CARROT, () -> Items.AMETHYST_SHARD,
                    () -> ModItems.ESSENCE_BOTTLE.get()), SOMMELIER_MODULE, 3, 40,
                    AnvilRecipes.noteBottleIn(NoteType.RESIN, 2));
            // Built the same way as the sommelier recipe, but its note requirement is EMBER rather
            // than RESIN.
            AnvilRecipes.add(List.of(() -> Items.CHEST, () -> Items.IRON_INGOT,
                    () -> ModItems.ESSENCE_BOTTLE.get()), TOOLKEEPER_MODULE, 3, 40,
                    AnvilRecipes.noteBottleIn(NoteType.EMBER, 2));
        });
    }
}
