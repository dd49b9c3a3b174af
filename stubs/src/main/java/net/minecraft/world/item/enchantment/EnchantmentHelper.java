// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Reads enchantment levels off stacks; the few effects the mod asks for are keyed on the enchantment's key. */
public class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    public static int getLevel(ItemStack stack, ResourceKey<Enchantment> key) {
        ItemEnchantments enchantments = stack.getEnchantments();
        for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
            if (entry.getKey().is(key)) {
                return entry.getValue();
            }
        }
        return 0;
    }

    /** Seconds the lure takes off the wait for a bite: five per level. */
    public static float getFishingTimeReduction(ServerLevel level, ItemStack rod, Entity fisher) {
        return getLevel(rod, Enchantments.LURE) * 5.0F;
    }

    /** Extra fishing luck: one per level of luck of the sea. */
    public static int getFishingLuckBonus(ServerLevel level, ItemStack rod, Entity fisher) {
        return getLevel(rod, Enchantments.LUCK_OF_THE_SEA);
    }
}
