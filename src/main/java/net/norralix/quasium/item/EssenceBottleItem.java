/*
 * A bottle holding one essence type and an amount in millilitres, both kept as data components.
 * The static helpers build such a bottle (of), read it back (typeOf, amountOf) and compute what is
 * left after dispensing (drained). The display name comes from the type, and the tooltip shows the
 * amount.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.norralix.quasium.component.ModDataComponents;

/**
 * A captured essence: holds some millilitres of one essence type.
 */
public class EssenceBottleItem extends Item {

    public EssenceBottleItem(Properties properties) {
        super(properties);
    }

    public static ItemStack of(String essenceType, int ml) {
        ItemStack stack = new ItemStack(ModItems.ESSENCE_BOTTLE.get());
        stack.set(ModDataComponents.ESSENCE_TYPE.get(), essenceType);
        stack.set(ModDataComponents.ESSENCE_AMOUNT.get(), ml);
        return stack;
    }

    public static String typeOf(ItemStack stack) {
        // Unlike amountOf, this checks the item, so any other item reports an empty type.
        return stack.is(ModItems.ESSENCE_BOTTLE.get()) ? stack.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "") : "";
    }

    public static int amountOf(ItemStack stack) {
        // A stack without an amount counts as 0 ml. Draining it yields a glass bottle, since 0
        // minus any non-negative draw is at most zero.
        return stack.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 0);
    }

    /**
     * The bottle after dispensing ml of its essence: a partly-drained bottle (typed
     * copy with less), or an emptied glass bottle when nothing's left.
     */
    public static ItemStack drained(ItemStack bottle, int ml) {
        // For example, a 250 ml bottle drained by 100 leaves a copy holding 150. Draining it by
        // 250 or more returns a plain glass bottle. The copy keeps the type and all other
        // components.
        int left = amountOf(bottle) - ml;
        if (left <= 0) {
            return new ItemStack(Items.GLASS_BOTTLE);
        }
        ItemStack rest = bottle.copy();
        rest.set(ModDataComponents.ESSENCE_AMOUNT.get(), left);
        return rest;
    }

    @Override
    public Component getName(ItemStack stack) {
        // A bottle with no type falls back to the "unknown" name key.
        String type = stack.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "unknown");
        return Component.translatable("item.quasium.essence_bottle." + type);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("quasium.tooltip.essence_amount",
                stack.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 0)));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
