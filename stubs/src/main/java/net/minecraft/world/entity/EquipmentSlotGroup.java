// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public enum EquipmentSlotGroup {
    ANY(slot -> true),
    MAINHAND(slot -> slot == EquipmentSlot.MAINHAND),
    OFFHAND(slot -> slot == EquipmentSlot.OFFHAND),
    HAND(slot -> slot.getType() == EquipmentSlot.Type.HAND),
    FEET(slot -> slot == EquipmentSlot.FEET),
    LEGS(slot -> slot == EquipmentSlot.LEGS),
    CHEST(slot -> slot == EquipmentSlot.CHEST),
    HEAD(slot -> slot == EquipmentSlot.HEAD),
    ARMOR(EquipmentSlot::isArmor),
    BODY(slot -> slot == EquipmentSlot.BODY);

    private final Predicate<EquipmentSlot> test;

    EquipmentSlotGroup(Predicate<EquipmentSlot> test) {
        this.test = test;
    }

    public boolean test(EquipmentSlot slot) {
        return this.test.test(slot);
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            case HEAD -> HEAD;
            case BODY -> BODY;
        };
    }
}
