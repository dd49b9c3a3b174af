/*
 * Registers one armor material in the "quasium" namespace through a deferred register. It gives 4,
 * 9, 7 and 4 defense to helmet, chestplate, leggings and boots, with enchantability 15, toughness
 * 2.0 and knockback resistance 0.1.
 */
package net.norralix.quasium.item;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModArmorMaterials {
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "quasium");

    /**
     * The repair ingredient is wrapped in its own supplier, so ModItems.QUASIUMINGOT is not looked
     * up while the material is built. The single layer points at the texture location
     * quasium:quasium.
     */
    public static final Holder<ArmorMaterial> QUASIUM = ARMOR_MATERIALS.register("quasium", () ->
            new ArmorMaterial(
                    Map.of(ArmorItem.Type.HELMET, 4,
                            ArmorItem.Type.CHESTPLATE, 9,
                            ArmorItem.Type.LEGGINGS, 7,
                            ArmorItem.Type.BOOTS, 4),
                    15, // Enchantability
                    SoundEvents.ARMOR_EQUIP_DIAMOND,
                    () -> Ingredient.of(ModItems.QUASIUMINGOT.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("quasium", "quasium"))),
                    2.0f, // Toughness
                    0.1f  // KnockbackResistance
            )
    );

    /**
     * Must be called with the mod event bus, or QUASIUM never gets bound.
     */
    public static void register(IEventBus modEventBus) {
        ARMOR_MATERIALS.register(modEventBus);
    }
}
