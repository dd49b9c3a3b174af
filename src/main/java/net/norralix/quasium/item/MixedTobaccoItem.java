/*
 * Builds the tooltip for a mixed tobacco stack. After the base item's lines it adds a gray weight
 * line when the stack has a weight component. It then adds an aqua line listing each flavor in the
 * stack's mix data as a percentage followed by the translated flavor name.
 */
package net.norralix.quasium.item;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.norralix.quasium.component.ModDataComponents;

/**
 * Item representing mixed tobacco from the Mixing Bowl.
 */
public class MixedTobaccoItem extends Item {

    public MixedTobaccoItem(Properties properties) {
        super(properties);
    }

    /**
     * Each stack holds a single item, so the weight and flavor mix set on it describe exactly one
     * portion.
     */
    public int getDefaultMaxStackSize() {
        return 1;
    }

    /**
     * Gets the translated display name for a flavor.
     */
    private String getFlavorDisplayName(String flavor) {
        return Component.translatable("quasium.flavor." + flavor).getString();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        // Display weight if available
        if (stack.has(ModDataComponents.TOBACCO_WEIGHT.get())) {
            int weight = stack.get(ModDataComponents.TOBACCO_WEIGHT.get());
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_weight", weight)
                .withStyle(ChatFormatting.GRAY));
        }

        // Display mixed tobacco info
        if (stack.has(ModDataComponents.TOBACCO_MIX.get())) {
            ModDataComponents.TobaccoMixData mixData = stack.get(ModDataComponents.TOBACCO_MIX.get());

            // Show combined flavor info
            MutableComponent combined = Component.literal("");
            boolean first = true;
            // Entries are joined in the map's iteration order with " / " between them, so a mix of
            // mint 75 and apple 25 reads as "75% <mint name> / 25% <apple name>". The flag keeps
            // the separator off the first entry.
            for (Map.Entry<String, Integer> entry : mixData.flavors().entrySet()) {
                if (!first) {
                    combined.append(Component.literal(" / "));
                }
                first = false;
                combined.append(Component.literal(entry.getValue() + "% ").append(Component.translatable("quasium.flavor." + entry.getKey())));
            }

            tooltipComponents.add(Component.translatable("quasium.tooltip.mixed_tobacco_multi", combined)
                .withStyle(ChatFormatting.AQUA));
        }
    }
}
