/*
 * A charcoal item bound to one size at construction, exposed through getSize. Its tooltip shows
 * heating progress from the CHARCOAL_DATA component, to one decimal place, so 0.42 shows as "0.4".
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.norralix.quasium.component.ModDataComponents;

public class CharcoalItem extends Item {
    private final ModDataComponents.CharcoalSize size;

    public CharcoalItem(ModDataComponents.CharcoalSize size, Properties properties) {
        super(properties);
        this.size = size;
    }

    public ModDataComponents.CharcoalSize getSize() {
        return size;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        ModDataComponents.CharcoalData data = stack.get(ModDataComponents.CHARCOAL_DATA.get());
        // Stacks without the component, or with zero progress, get no heating line.
        if (data != null && data.heatingProgress() > 0.0f) {
            tooltipComponents.add(Component.translatable("quasium.tooltip.charcoal_heated", String.format("%.1f", data.heatingProgress())));
        }
    }
}
