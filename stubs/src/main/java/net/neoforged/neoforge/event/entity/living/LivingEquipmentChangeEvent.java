// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingEquipmentChangeEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    private final net.minecraft.world.entity.EquipmentSlot slot;
    private final net.minecraft.world.item.ItemStack from;
    private final net.minecraft.world.item.ItemStack to;

    public LivingEquipmentChangeEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.item.ItemStack from, net.minecraft.world.item.ItemStack to) {
        super(entity);
        this.slot = slot;
        this.from = from;
        this.to = to;
    }

    public net.minecraft.world.entity.EquipmentSlot getSlot() {
        return slot;
    }

    public net.minecraft.world.item.ItemStack getFrom() {
        return from;
    }

    public net.minecraft.world.item.ItemStack getTo() {
        return to;
    }
}
