// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

/** Entity loot: every known entity type must get a table in generate(). */
public abstract class EntityLootSubProvider implements LootTableSubProvider {
    protected final HolderLookup.Provider registries;
    /**
     * The enabledFeatures flag set is stored but never read, so generate() checks every registered
     * entity type; the game's provider skips types whose feature flags are not enabled.
     */
    private final FeatureFlagSet enabledFeatures;
    private final Map<EntityType<?>, LootTable.Builder> map = new HashMap<>();

    protected EntityLootSubProvider(FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.enabledFeatures = enabledFeatures;
        this.registries = registries;
    }

    public abstract void generate();

    protected Stream<EntityType<?>> getKnownEntityTypes() {
        return BuiltInRegistries.ENTITY_TYPE.stream();
    }

    /** Only players, armor stands and entities outside the MISC category drop loot. */
    protected boolean canHaveLootTable(EntityType<?> type) {
        return type == EntityType.PLAYER || type == EntityType.ARMOR_STAND || type.getCategory() != MobCategory.MISC;
    }

    protected void add(EntityType<?> type, LootTable.Builder table) {
        if (map.put(type, table) != null) {
            throw new IllegalStateException("Duplicate loot table for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
        }
    }

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        generate();
        getKnownEntityTypes().forEach(type -> {
            LootTable.Builder table = map.remove(type);
            if (!canHaveLootTable(type)) {
                if (table != null) {
                    throw new IllegalStateException("Weird loottable for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
                }
                return;
            }
            ResourceKey<LootTable> key = type.getDefaultLootTable();
            if (key == BuiltInLootTables.EMPTY || key.equals(BuiltInLootTables.EMPTY)) return;
            if (table == null) {
                throw new IllegalStateException("Missing loottable '" + key.location() + "' for '"
                        + BuiltInRegistries.ENTITY_TYPE.getKey(type) + "'");
            }
            output.accept(key, table);
        });
        if (!map.isEmpty()) {
            throw new IllegalStateException("Created loot tables for entities not supported by datapack: " + map.keySet());
        }
    }
}
