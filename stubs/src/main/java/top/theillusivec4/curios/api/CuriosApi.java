// Stand-in for top.theillusivec4 (not served by any registry): only what quasium calls.
package top.theillusivec4.curios.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Curio inventories kept per entity, and the slot predicates mods register. */
public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();
    private static final Map<ResourceLocation, Predicate<SlotResult>> PREDICATES = new LinkedHashMap<>();
    private static final CuriosHelper HELPER = new CuriosHelper();

    private CuriosApi() {
    }

    /** The entity's curio slots (made on first use). */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        // Any non-null entity gets an empty handler made here, while Curios reads the entity's
        // inventory capability and gives empty for entities that have no curio slots.
        return Optional.of(INVENTORIES.computeIfAbsent(entity, ICuriosItemHandler::new));
    }

    public static void registerCurioPredicate(ResourceLocation id, Predicate<SlotResult> predicate) {
        PREDICATES.put(id, predicate);
    }

    public static Optional<Predicate<SlotResult>> getCurioPredicate(ResourceLocation id) {
        return Optional.ofNullable(PREDICATES.get(id));
    }

    public static Map<ResourceLocation, Predicate<SlotResult>> getCurioPredicates() {
        return java.util.Collections.unmodifiableMap(PREDICATES);
    }

    @Deprecated
    public static CuriosHelper getCuriosHelper() {
        return HELPER;
    }

    public static final class CuriosHelper {
        public Optional<SlotResult> findFirstCurio(LivingEntity entity, Item item) {
            return getCuriosInventory(entity).flatMap(inv -> inv.findFirstCurio(item));
        }

        public Optional<SlotResult> findFirstCurio(LivingEntity entity, Predicate<net.minecraft.world.item.ItemStack> filter) {
            return getCuriosInventory(entity).flatMap(inv -> inv.findFirstCurio(filter));
        }
    }
}
