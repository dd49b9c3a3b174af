/*
 * Netherite hammer item that sets its own stack size, durability and rarity and adds one
 * translated tooltip line.
 */
package net.norralix.quasium.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

public class NetheriteHammerItem extends Item {

    public NetheriteHammerItem(Properties properties) {
        // Overwrites stacksTo, durability and rarity on whatever properties it receives, so caller
        // values for these three are replaced; the hammer gets 2031 uses.
        super(properties
                .stacksTo(1)
                .durability(2031)
                .rarity(Rarity.EPIC));
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.quasium.netherite_hammer.tooltip"));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
