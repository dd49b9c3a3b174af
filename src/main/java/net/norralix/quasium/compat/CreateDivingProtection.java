package net.norralix.quasium.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Create's diving gear keeps toxic smoke out of the lungs. The gear is recognised by its item
 * ids, so nothing here needs Create itself; without it, nothing is absorbed.
 */
public final class CreateDivingProtection {

    private static final String CREATE = "create";

    private CreateDivingProtection() {
    }

    /** The damage left after protection: none under a diving helmet fed by a backtank. */
    public static float absorbDamage(LivingEntity target, float damage) {
        boolean helmet = isCreate(target.getItemBySlot(EquipmentSlot.HEAD), "diving_helmet");
        boolean backtank = isCreate(target.getItemBySlot(EquipmentSlot.CHEST), "backtank");
        return helmet && backtank ? 0.0F : damage;
    }

    private static boolean isCreate(ItemStack stack, String suffix) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return CREATE.equals(id.getNamespace()) && id.getPath().endsWith(suffix);
    }
}
