/*
 * Collects the deferred registers that the dimension's content is queued into, and runs their
 * startup in two phases. The static fields are created when this class is first touched. The
 * subsystem load() calls then initialize each subsystem class, so that its static holders queue
 * entries into these shared registers. Only after that is each register attached to the mod event
 * bus. register(bus) must run during mod construction, before the game fires its registry events,
 * because entries queued after those events are not registered.
 */
package net.norralix.quasium.smokelands;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryType;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.fluid.SmokeFluids;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.mob.SmokelandsEntities;
import net.norralix.quasium.smokelands.portal.SmokePortals;
import net.norralix.quasium.smokelands.sultan.Sultans;
import net.norralix.quasium.smokelands.world.SmokelandsWorldgen;

/**
 * Aggregates every Smokelands {@link DeferredRegister}. Each field is wired to its own registry
 * root and the namespace is fixed to {@code quasium}; subsystems add their entries to these
 * registers from their {@code load()}, then {@link #register} binds them to the event bus.
 */
public final class SmokelandsRegistry {
    /**
     * Blocks and Items are the specialized register types with helpers for creating blocks and
     * items, so they take only the namespace and no registry key.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "quasium");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "quasium");
    /**
     * The data component register is also a specialized type, but it still takes the registry key
     * explicitly.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "quasium");

    /**
     * Fluid types live in a NeoForge-owned registry, so this key comes from NeoForgeRegistries
     * rather than vanilla Registries. The fluids themselves go in the separate vanilla fluid
     * register below.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "quasium");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "quasium");

    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "quasium");
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES = DeferredRegister.create(Registries.STRUCTURE_TYPE, "quasium");
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES = DeferredRegister.create(Registries.STRUCTURE_PIECE, "quasium");

    public static final DeferredRegister<PoiType> POI_TYPES = DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "quasium");

    public static final DeferredRegister<LootPoolEntryType> LOOT_ENTRIES = DeferredRegister.create(Registries.LOOT_POOL_ENTRY_TYPE, "quasium");
    public static final DeferredRegister<LootItemFunctionType<?>> LOOT_FUNCTIONS = DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, "quasium");

    /**
     * Only static registers live here, so the class is never instantiated.
     */
    private SmokelandsRegistry() {}

    /**
     * Runs each subsystem's {@code load()} (which populates its registers) and then binds every
     * register to the event bus.
     */
    public static void register(IEventBus bus) {
        // Each load() call forces its class to initialize, and the static field initializers in
        // those classes queue entries into the registers above. These calls must therefore stay
        // before the register(bus) calls.
        SmokelandsBlocks.load();
        SmokeFluids.load();
        SmokePortals.load();
        // SmokelandsSounds.load() has an empty body; the call exists only to trigger class
        // initialization, which runs its register field initializers and queues every sound event
        // into SOUNDS.
        SmokelandsSounds.load();
        SmokelandsItems.load();
        SmokelandsEntities.load();
        Sultans.load();
        SmokelandsWorldgen.load();

        // Every register field above must appear in this list. A register never bound to the bus
        // is never populated, so its holders would stay unbound.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ENTITY_TYPES.register(bus);
        MENUS.register(bus);
        SOUNDS.register(bus);
        DATA_COMPONENTS.register(bus);
        FLUID_TYPES.register(bus);
        FLUIDS.register(bus);
        FEATURES.register(bus);
        STRUCTURE_TYPES.register(bus);
        STRUCTURE_PIECES.register(bus);
        POI_TYPES.register(bus);
        LOOT_ENTRIES.register(bus);
        LOOT_FUNCTIONS.register(bus);
    }
}
