/*
 * An item whose tooltip starts with one grey, translated line whose key is given at construction.
 */
package net.norralix.quasium.mind;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A plain item with one fixed tooltip line.
 */
public class TooltipItem extends Item {

    private final String tooltipKey;

    public TooltipItem(Item.Properties properties, String tooltipKey) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag flag) {
        // Added before super's lines, so the fixed line comes ahead of anything the base item
        // appends.
        tooltipComponents.add(Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltipComponents, flag);
    }
}
