/*
 * Converts water containers to millilitres and empties a held one once its water is used: a bucket
 * is worth 1000 and a water bottle 250.
 */
package net.norralix.quasium.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

public final class WaterFilling {
    public static final int BUCKET_ML = 1000;
    public static final int BOTTLE_ML = 250;

    private WaterFilling() {}

    public static int mlIn(ItemStack stack) {
        if (stack.is(Items.WATER_BUCKET)) {
            return BUCKET_ML;
        }

        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // Only a potion item holding plain water counts as a bottle; other potions and all other
        // items give 0.
        return stack.is(Items.POTION) && contents != null && contents.is(Potions.WATER) ? BOTTLE_ML : 0;
    }

    /**
     * Swaps a held water bucket or bottle for its empty vessel and plays the
     * pouring sound.
     */
    public static void pourOut(ItemStack stack, Player player, InteractionHand hand, Level level, BlockPos pos) {
        boolean bucket = stack.is(Items.WATER_BUCKET);

        // createFilledResult follows vanilla rules. In creative mode the held stack is kept and
        // the empty vessel is added if it is absent; otherwise one item is taken and the vessel
        // replaces it or goes into the inventory.
        player.setItemInHand(hand,
                ItemUtils.createFilledResult(stack, player, new ItemStack(bucket ? Items.BUCKET : Items.GLASS_BOTTLE))
        );

        // A null player sends the sound to everyone nearby, the pouring player included.
        level.playSound(null, pos, bucket ? SoundEvents.BUCKET_EMPTY : SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1f, 1f);
    }
}
