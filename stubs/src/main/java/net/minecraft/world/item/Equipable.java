// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    static Equipable get(ItemStack stack) {
        if (stack.getItem() instanceof Equipable equipable) return equipable;
        if (stack.getItem() instanceof BlockItem block && block.getBlock() instanceof Equipable equipable) return equipable;
        return null;
    }
}
