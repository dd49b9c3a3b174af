// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.stats.StatType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryType;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;

public final class BuiltInRegistries {
    private static final WritableRegistry<WritableRegistry<?>> WRITABLE_REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME), Lifecycle.stable());
    /**
     * These registries start empty. The game gives each one a bootstrap that loads its default
     * content and then freezes them all, but nothing here fills or freezes them. An entry such as
     * the default key air exists only once the class that registers it has been initialised, and
     * registration stays open at any time.
     */
    public static final DefaultedRegistry<Item> ITEM = registerDefaulted(Registries.ITEM, "air", true);
    public static final DefaultedRegistry<Block> BLOCK = registerDefaulted(Registries.BLOCK, "air", true);
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = registerDefaulted(Registries.ENTITY_TYPE, "pig", true);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE, false);
    public static final Registry<MenuType<?>> MENU = registerSimple(Registries.MENU, false);
    public static final Registry<SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT, false);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registerSimple(Registries.PARTICLE_TYPE, false);
    public static final Registry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT, false);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE, false);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = registerSimple(Registries.RECIPE_TYPE, false);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = registerSimple(Registries.VILLAGER_PROFESSION, false);
    public static final Registry<VillagerType> VILLAGER_TYPE = registerSimple(Registries.VILLAGER_TYPE, false);
    public static final DefaultedRegistry<Fluid> FLUID = registerDefaulted(Registries.FLUID, "empty", true);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB, false);
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = registerSimple(Registries.ARMOR_MATERIAL, false);
    public static final Registry<Feature<?>> FEATURE = registerSimple(Registries.FEATURE, false);
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = registerSimple(Registries.STRUCTURE_TYPE, false);
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = registerSimple(Registries.STRUCTURE_PIECE, false);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = registerSimple(Registries.POINT_OF_INTEREST_TYPE, false);
    public static final Registry<LootItemFunctionType<?>> LOOT_FUNCTION_TYPE = registerSimple(Registries.LOOT_FUNCTION_TYPE, false);
    public static final Registry<LootPoolEntryType> LOOT_POOL_ENTRY_TYPE = registerSimple(Registries.LOOT_POOL_ENTRY_TYPE, false);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPE = registerSimple(Registries.TRIGGER_TYPE, false);
    public static final Registry<ResourceLocation> CUSTOM_STAT = registerSimple(Registries.CUSTOM_STAT, false);
    public static final Registry<Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE, false);
    public static final Registry<GameEvent> GAME_EVENT = registerSimple(Registries.GAME_EVENT, true);
    public static final Registry<MemoryModuleType<?>> MEMORY_MODULE_TYPE = registerSimple(Registries.MEMORY_MODULE_TYPE, false);
    public static final Registry<StatType<?>> STAT_TYPE = registerSimple(Registries.STAT_TYPE, false);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Registry<? extends Registry<?>> REGISTRY = (Registry) WRITABLE_REGISTRY;

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key, boolean intrusive) {
        return internalRegister(key, new MappedRegistry<>(key, Lifecycle.stable(), intrusive));
    }

    private static <T> DefaultedRegistry<T> registerDefaulted(ResourceKey<? extends Registry<T>> key, String defaultKey, boolean intrusive) {
        return internalRegister(key, new DefaultedMappedRegistry<>(defaultKey, key, Lifecycle.stable(), intrusive));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T, R extends WritableRegistry<T>> R internalRegister(ResourceKey<? extends Registry<T>> key, R registry) {
        WRITABLE_REGISTRY.register((ResourceKey) key, registry, RegistrationInfo.BUILT_IN);
        return registry;
    }
}
