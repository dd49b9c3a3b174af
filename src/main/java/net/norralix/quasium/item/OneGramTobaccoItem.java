/*
 * Adds tooltip lines for a single gram of tobacco: the flavour and the heated marker come from the
 * stack's data components, and the weight shown is always one gram.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.norralix.quasium.component.ModDataComponents;

/**
 * One gram of bought tobacco; its flavour lives in {@code TOBACCO_FLAVOR}.
 */
public class OneGramTobaccoItem extends Item {
    public OneGramTobaccoItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        // The flavour string is appended to a translation key, so a flavour stored as "x" looks up
        // "quasium.flavor.x". Stacks without the component show no flavour line.
        if (stack.has(ModDataComponents.TOBACCO_FLAVOR.get())) {
            String flavor = stack.get(ModDataComponents.TOBACCO_FLAVOR.get());
            tooltipComponents.add(Component.translatable("quasium.flavor." + flavor)
                    .withStyle(ChatFormatting.AQUA));
        }
        // Reuses the weight key the tobacco pack shows, with the count fixed at 1.
        tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_weight", 1)
                .withStyle(ChatFormatting.GRAY));
        // A missing marker counts as not heated.
        if (stack.getOrDefault(ModDataComponents.HEATED_MARKER.get(), false)) {
            tooltipComponents.add(Component.translatable("quasium.tooltip.heated_tobacco")
                    .withStyle(ChatFormatting.RED));
        }
    }
}
