// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity;

public class RegisterSpawnPlacementsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final java.util.List<Entry<?>> entries = new java.util.ArrayList<>();

    public RegisterSpawnPlacementsEvent() {
    }

    public <T extends net.minecraft.world.entity.Entity> void register(net.minecraft.world.entity.EntityType<T> entityType, net.minecraft.world.entity.SpawnPlacementType placementType, net.minecraft.world.level.levelgen.Heightmap.Types heightmap, net.minecraft.world.entity.SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // This stub only lists each call; NeoForge merges predicates for one entity type by the
        // given operation.
        entries.add(new Entry<>(entityType, placementType, heightmap, predicate, operation));
    }

    public java.util.List<Entry<?>> getEntries() {
        return java.util.List.copyOf(entries);
    }

    public record Entry<T extends net.minecraft.world.entity.Entity>(net.minecraft.world.entity.EntityType<T> entityType, net.minecraft.world.entity.SpawnPlacementType placementType, net.minecraft.world.level.levelgen.Heightmap.Types heightmap, net.minecraft.world.entity.SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
    }

    public enum Operation {
        OR,
        AND,
        REPLACE
    }
}
