/*
 * Adds tooltip lines to the smoke jar's block item. A flavor line appears only when TOBACCO_FLAVOR
 * holds a non-empty id. A hint line appears every time, with ConfigArgs.synced applied to
 * SMOKE_JAR_MINUTES as its argument.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.progression.ConfigArgs;

/** Block item of the smoke jar; the tooltip shows the stored flavor and a usage hint. */
public class SmokeJarItem extends BlockItem {
    public SmokeJarItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A missing component and an empty string are treated alike, and both leave out the flavor
        // line.
        String flavor = stack.getOrDefault(ModDataComponents.TOBACCO_FLAVOR.get(), "");
        if (!flavor.isEmpty()) {
            // The flavor id becomes a nested translation key, so an id x is looked up as
            // quasium.flavor.x.
            tooltip.add(Component.translatable("quasium.smoke_jar.flavor",
                            Component.translatable("quasium.flavor." + flavor))
                    .withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("quasium.smoke_jar.hint", ConfigArgs.synced(Config.SMOKE_JAR_MINUTES))
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
