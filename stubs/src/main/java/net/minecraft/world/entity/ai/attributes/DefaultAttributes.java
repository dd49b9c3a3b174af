// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

/** Suppliers per entity type: vanilla's below, the mod's put in by the attribute creation event. */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /**
     * A type with no supplier put in gets a new default built on each call, where the game's
     * lookup gives null.
     */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        if (type == EntityType.PLAYER) return Player.createAttributes().build();
        if (type != null && type.getCategory() == net.minecraft.world.entity.MobCategory.MONSTER) {
            return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 20.0).build();
        }
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE, 2.0).build();
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    public static Map<EntityType<?>, AttributeSupplier> suppliers() {
        return SUPPLIERS;
    }
}
