// Stand-in for net.minecraft (not served by any registry): a name tag used on a mob, for quasium's named golems.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A named tag used on a mob gives it the tag's name and is used up. */
public class NameTagItem extends Item {
    public NameTagItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name == null) return InteractionResult.PASS;
        if (!player.level().isClientSide()) {
            target.setCustomName(name);
            stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide());
    }
}
