/*
 * Fills a jar with a hookah's smoke when used on a hookah block. The hookah's block entity decides
 * whether its smoke can be bottled now. On success, one empty jar is swapped for a smoke jar
 * stamped with the hookah's zone flavour, a fill sound plays, and the Smokecraft "bottle_smoke"
 * trigger fires for the player.
 */
package net.norralix.quasium.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;

/**
 * Empty glass jar - right-click a hookah to capture its zone's smoke.
 */
public class EmptySmokeJarItem extends Item {

    public EmptySmokeJarItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockEntity blockEntity = context.getLevel().getBlockEntity(context.getClickedPos());
        // Any block without a hookah block entity lets normal use continue.
        if (!(blockEntity instanceof HookahBlockEntity hookah)) return InteractionResult.PASS;
        // Any user that is not a server player stops here: the client gets success for the swing,
        // and the server consumes the use.
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }

        // When the smoke cannot be bottled, the use is still consumed, nothing is filled, and the
        // player sees the "not peak" message on the action bar.
        if (!hookah.canBottleSmoke()) {
            player.displayClientMessage(Component.translatable("quasium.smoke_jar.not_peak"), true);
            return InteractionResult.CONSUME;
        }

        ItemStack jar = new ItemStack(ModBlocks.SMOKE_JAR_ITEM.get());
        jar.set(ModDataComponents.TOBACCO_FLAVOR.get(), hookah.zoneFlavor());
        // The filled jar takes the zone flavour, and createFilledResult swaps one empty jar in
        // hand for it.
        player.setItemInHand(context.getHand(), ItemUtils.createFilledResult(
                context.getItemInHand(), player, jar));
        context.getLevel().playSound(null, context.getClickedPos(),
                SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 1.0F, 0.8F);
        SmokecraftTrigger.fire(player, "bottle_smoke");
        return InteractionResult.CONSUME;
    }
}
