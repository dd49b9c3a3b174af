/*
 * Wearable hookah that goes only in the "back_hookah_slot" Curios slot and stacks to one.
 * Equipping sets nothing up. Unequipping on the server tells BackpackHookahState that the player
 * took it off, and the per-tick hook does nothing.
 */
package net.norralix.quasium.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.norralix.quasium.data.BackpackHookahState;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class BackpackHookahItem extends Item implements ICurioItem {

    public BackpackHookahItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // The slot identifier must match exactly; any other Curios slot refuses the item.
        return slotContext.identifier().equals("back_hookah_slot");
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // No state to initialize on equip
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // The entity check means client-side unequips and non-player wearers leave
        // BackpackHookahState untouched.
        if (slotContext.entity() instanceof ServerPlayer player) {
            BackpackHookahState.takenOff(player);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
    }

    @Override
    public boolean makesPiglinsNeutral(SlotContext slotContext, ItemStack stack) {
        // Wearing it never counts towards making piglins neutral.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.quasium.backpack_hookah.tooltip"));
    }
}
