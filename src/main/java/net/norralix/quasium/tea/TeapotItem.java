/*
 * Teapot item whose cup count lives in the TEA_CUPS data component: absent means empty, and
 * setCups removes it rather than storing zero. On the server, using a teapot that holds cups pours
 * one cup of tea into the inventory for each empty cup taken. The durability bar and tooltip show
 * the count against the synced TEAPOT_CUPS capacity.
 */
package net.norralix.quasium.tea;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.EcologyRegistry;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * The teapot keeps its cup count in {@link TeaBlocks#TEA_CUPS}. Using it
 * pours one cup of tea, taking an empty cup from the inventory.
 */
public class TeapotItem extends Item {

    /**
     * RGB colour of the cup bar.
     */
    private static final int TEA_COLOR = 0xC8823C;

    /**
     * Full length of the item bar drawn over the slot, in pixels.
     */
    private static final int BAR_WIDTH = 13;

    public TeapotItem(Properties properties) {
        super(properties);
    }

    public static int cups(ItemStack teapot) {
        return teapot.getOrDefault(TeaBlocks.TEA_CUPS.get(), 0);
    }

    /**
     * Any count of zero or below removes the component, so an emptied pot matches a fresh teapot
     * and no negative count is ever stored.
     */
    public static void setCups(ItemStack teapot, int cups) {
        if (cups > 0) {
            teapot.set(TeaBlocks.TEA_CUPS.get(), cups);
        } else {
            teapot.remove(TeaBlocks.TEA_CUPS.get());
        }
    }

    /**
     * Uses >=, so a pot holding more than the current capacity still counts as full; with capacity
     * 4, a pot of 6 is full.
     */
    public static boolean isFull(ItemStack teapot) {
        return cups(teapot) >= ConfigArgs.synced(EcologyConfig.TEAPOT_CUPS);
    }

    /** Pours one cup into the player's inventory; needs an empty cup there. */
    private static boolean pour(Player player, ItemStack teapot) {
        // Looks for a slot holding a plain tea cup; -1 means there is none.
        int emptyCup = player.getInventory().findSlotMatchingItem(new ItemStack(TeaBlocks.TEA_CUP.get()));
        if (cups(teapot) > 0 && emptyCup >= 0) {
            // The cup is taken before the tea is added, so a slot freed by the last cup can hold
            // the tea.
            player.getInventory().removeItem(emptyCup, 1);
            setCups(teapot, cups(teapot) - 1);
            ItemStack tea = new ItemStack(TeaBlocks.CUP_OF_TEA.get());
            // add returns false when the inventory has no room; the tea then drops at the player
            // rather than being lost.
            if (!player.getInventory().add(tea)) {
                player.drop(tea, false);
            }
            return true;
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack teapot = player.getItemInHand(hand);
        // An empty pot passes, so the use falls through to other handling.
        if (cups(teapot) <= 0) {
            return InteractionResultHolder.pass(teapot);
        }
        // The client reports success without changing anything; only the server pours.
        if (level.isClientSide) {
            return InteractionResultHolder.success(teapot);
        }
        // The null player means everyone nearby hears it, the user included.
        if (pour(player, teapot)) {
            level.playSound(null, player.blockPosition(), EcologyRegistry.TEA_POUR.get(),
                    SoundSource.PLAYERS, 0.8F, 1.0F);
        } else {
            player.displayClientMessage(Component.translatable("item.quasium.teapot.need_cup"), true);
        }
        return InteractionResultHolder.consume(teapot);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return cups(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Worked: capacity 4 and 3 cups give 13 × 0.75 = 9.75, rounded to 10. The clamp keeps the
        // bar at full length when the count is above capacity.
        return Math.round(BAR_WIDTH * Mth.clamp(
                (float) cups(stack) / ConfigArgs.synced(EcologyConfig.TEAPOT_CUPS), 0.0F, 1.0F));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return TEA_COLOR;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int cups = cups(stack);
        tooltip.add(cups > 0
                ? Component.translatable("item.quasium.teapot.cups", cups,
                ConfigArgs.synced(EcologyConfig.TEAPOT_CUPS))
                : Component.translatable("item.quasium.teapot.empty"));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
