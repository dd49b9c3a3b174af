/*
 * Quasium armor pieces are built on the QUASIUM material, and their texture switches to the
 * smoke-carapace layers only when the carapace applies. In every other case getArmorTexture
 * returns null, which leaves the choice to the default armor texture lookup.
 */
package net.norralix.quasium.ritual.armor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.item.ModArmorMaterials;
import net.norralix.quasium.ritual.RitualRegistry;

import org.jetbrains.annotations.Nullable;

public class QuasiumArmorItem extends ArmorItem {

    public static final ResourceLocation CARAPACE_OUTER =
            ResourceLocation.fromNamespaceAndPath("quasium",
                    "textures/models/armor/smoke_carapace_layer_1.png");

    public static final ResourceLocation CARAPACE_INNER =
            ResourceLocation.fromNamespaceAndPath("quasium",
                    "textures/models/armor/smoke_carapace_layer_2.png");

    public QuasiumArmorItem(Type type, Properties properties) {
        super(ModArmorMaterials.QUASIUM, type, properties);
    }

    @Override
    public @Nullable ResourceLocation getArmorTexture(ItemStack stack, Entity entity,
                                                      EquipmentSlot slot, ArmorMaterial.Layer layer,
                                                      boolean innerModel) {
        // The stack's own component is enough, but so is a wearer with a full set and a carapace
        // chestplate. Example: plain quasium boots still render as carapace when the full set's
        // chestplate carries SMOKE_CARAPACE.
        boolean carapace = stack.has(RitualRegistry.SMOKE_CARAPACE.get())
                || (entity instanceof LivingEntity worn
                    && SmokeArmor.wearsCarapace(worn));
        if (!carapace) return null;
        // The inner model gets layer_2 and the outer model gets layer_1.
        return innerModel ? CARAPACE_INNER : CARAPACE_OUTER;
    }
}
