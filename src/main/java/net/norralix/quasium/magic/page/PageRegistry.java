/*
 * Declares the deferred registers for the "quasium" namespace (items, data components, mob effects
 * and entity types) and the entries queued on each. Each entry is a supplier that runs only when
 * its register fires on the mod event bus, so the holders stay unbound until register has attached
 * them. The two tetrad items differ only in page capacity and properties. The torn page item
 * starts with the PAGE component set to an empty page, and register also adds the listener that
 * registers network payloads.
 */
package net.norralix.quasium.magic.page;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PageRegistry {

    // Page capacity of the small and large tetrads.
    public static final int SMALL_PAGES = 8;
    /**
     * Capacity passed to the large tetrad, twice the small one's.
     */
    public static final int LARGE_PAGES = 16;

    /**
     * Items made through this register come back as DeferredItem holders, which is what the item
     * fields below are typed as.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "quasium");
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "quasium");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");

    // Tetrad contents; the encoding is cached.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TetradContents>> TETRAD =
            DATA_COMPONENTS.registerComponentType("tetrad",
                    builder -> builder
                            .persistent(TetradContents.CODEC)
                            .networkSynchronized(TetradContents.STREAM_CODEC)
                            .cacheEncoding());

    // A single spell page carried on an item.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SpellPage>> PAGE =
            DATA_COMPONENTS.registerComponentType("page",
                    builder -> builder
                            .persistent(SpellPage.CODEC)
                            .networkSynchronized(SpellPage.STREAM_CODEC));

    /**
     * Plain properties and SMALL_PAGES, so this tetrad holds 8 pages against the large one's 16.
     */
    public static final DeferredItem<SpellTetradItem> SPELL_TETRAD =
            ITEMS.register("spell_tetrad",
                    () -> new SpellTetradItem(new Item.Properties(), SMALL_PAGES));

    // Epic rarity and fire resistant.
    public static final DeferredItem<SpellTetradItem> LARGE_SPELL_TETRAD =
            ITEMS.register("large_spell_tetrad",
                    () -> new SpellTetradItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant(),
                            LARGE_PAGES));

    // A single page item, starting with an empty spell page.
    public static final DeferredItem<Item> TORN_PAGE =
            ITEMS.register("torn_page",
                    () -> new Item(new Item.Properties().stacksTo(1).component(PAGE, SpellPage.EMPTY)));

    // Marker effect for being soaked.
    public static final DeferredHolder<MobEffect, MobEffect> SOAKED =
            EFFECTS.register("soaked", () -> new PageEffectMarker(MobEffectCategory.NEUTRAL, 0x99DDFF));

    /**
     * Registered by constructor reference, so the effect is built only when the effect register
     * fires.
     */
    public static final DeferredHolder<MobEffect, MobEffect> CHOKING =
            EFFECTS.register("choking", ChokingEffect::new);

    /**
     * Like CHOKING, but the effect class is nested inside Grounding.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GROUNDED =
            EFFECTS.register("grounded", Grounding.GroundedEffect::new);

    // Smoke projectile; never saved.
    public static final DeferredHolder<EntityType<?>, EntityType<SmokeBoltEntity>> SMOKE_BOLT =
            ENTITY_TYPES.register("smoke_bolt", () -> EntityType.Builder
                    .<SmokeBoltEntity>of(SmokeBoltEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F)
                    .noSave()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("smoke_bolt"));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private PageRegistry() {}

    public static void register(IEventBus modBus) {
        // Each register has to be attached to the mod bus or its entries are never created and
        // their holders never resolve. Call this once, with the mod event bus, while the mod is
        // being constructed.
        ITEMS.register(modBus);
        DATA_COMPONENTS.register(modBus);
        EFFECTS.register(modBus);
        ENTITY_TYPES.register(modBus);
        // Network payloads are registered on the mod bus.
        modBus.addListener(PagePackets::register);
    }
}
