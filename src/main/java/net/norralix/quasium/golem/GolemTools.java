package net.norralix.quasium.golem;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Helpers for a worker golem's main-hand tool: wear, use and swapping it with
 * the player.
 */
final class GolemTools {
    private GolemTools() {
    }

    /** Whether the golem's tool is close to breaking. */
    static boolean worn(WorkerGolem golem) {
        return worn(golem.tool());
    }

    static boolean worn(ItemStack tool) {
        // Worn means remaining durability is at most max(2, max/10). With max 250 that is 25 or
        // less; with max 15 it is 2 or less.
        return tool.isDamageableItem() && tool.getMaxDamage() - tool.getDamageValue() <= Math.max(2, tool.getMaxDamage() / 10);
    }

    /** Spends one durability of the golem's tool and notes it if the tool broke. */
    static void use(WorkerGolem golem) {
        ItemStack tool = golem.tool();
        if (!tool.isDamageableItem()) return;
        // The item is captured first because a broken tool leaves an empty stack whose item no
        // longer identifies it.
        Item item = tool.getItem();
        tool.hurtAndBreak(1, golem, EquipmentSlot.MAINHAND);
        if (golem.tool().isEmpty()) golem.note("tool_broke", item.getDescriptionId());
    }

    /** Gives the held tool to the owner's golem and hands its old tool back. */
    static InteractionResult swap(WorkerGolem golem, Player player, ItemStack held) {
        if (golem.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!golem.isOwnedBy(player)) {
            player.displayClientMessage(Component.translatable("quasium.golem.not_owner"), true);
            return InteractionResult.CONSUME;
        }
        ItemStack old = golem.tool();
        // held is copied because it stays in the player's hands until the next line replaces it.
        // The swap always writes the player's main hand, so held is expected to be that stack.
        golem.setItemSlot(EquipmentSlot.MAINHAND, held.copy());
        player.setItemInHand(InteractionHand.MAIN_HAND, old);
        golem.note("took_tool", held.getDescriptionId());
        golem.playSound(SoundEvents.ARMOR_EQUIP_GENERIC.value(), 0.8F, 1.1F);
        player.displayClientMessage(Component.translatable("quasium.golem.took_tool", held.getHoverName(), golem.job().title()), true);
        return InteractionResult.CONSUME;
    }
}
