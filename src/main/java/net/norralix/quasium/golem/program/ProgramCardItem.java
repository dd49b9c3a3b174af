/*
 * A card item whose PROGRAM component drives its glint and tooltip. A card with no component is
 * treated as Program.EMPTY, so both glint and tooltip read the same value.
 */
package net.norralix.quasium.golem.program;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A card that holds a program and shines while it holds a non-empty one. */
public class ProgramCardItem extends Item {
    public ProgramCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return !written(stack).isEmpty();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.quasium.program_card.tooltip").withStyle(ChatFormatting.GRAY));
        Program program = written(stack);
        if (program.isEmpty()) {
            tooltip.add(Component.translatable("item.quasium.program_card.empty").withStyle(ChatFormatting.GRAY));
        } else {
            // The count comes from Program.size, so nested blocks are included.
            tooltip.add(Component.translatable("item.quasium.program_card.blocks", program.size())
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    private static Program written(ItemStack stack) {
        return stack.getOrDefault(ProgramBlocks.PROGRAM.get(), Program.EMPTY);
    }
}
