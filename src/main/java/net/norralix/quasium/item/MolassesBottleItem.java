/*
 * Item for the molasses bottle; its tooltip shows the MOLASSES_MASS stored on the stack.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.norralix.quasium.component.ModDataComponents;

public class MolassesBottleItem extends Item {

    public MolassesBottleItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag flag) {
        // Falls back to 5, the starting mass ModItems gives new bottles, when a stack has no mass
        // component.
        int mass = stack.getOrDefault(ModDataComponents.MOLASSES_MASS.get(), 5);
        tooltipComponents.add(Component.translatable("quasium.tooltip.molasses_bottle_mass", mass));
        super.appendHoverText(stack, context, tooltipComponents, flag);
    }
}
