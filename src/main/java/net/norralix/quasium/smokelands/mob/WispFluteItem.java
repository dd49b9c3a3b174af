package net.norralix.quasium.smokelands.mob;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A flute that releases a draft wisp to follow its player — see {@link DraftWisp}.
 * Using it again recalls that same wisp while it is still alive in the player's
 * level; the released wisp's UUID is stored on the item.
 */
public class WispFluteItem extends Item {

    private static final int COOLDOWN = 20;

    public WispFluteItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<net.minecraft.world.item.ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            play(server, player, stack);
        }
        player.getCooldowns().addCooldown(this, COOLDOWN);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.quasium.wisp_flute.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /** One note from the flute: recall the player's wisp if it is out there, otherwise release one. */
    public static void play(ServerLevel level, Player player, ItemStack flute) {
        UUID owned = flute.get(SmokelandsEntities.FLUTE_WISP.get());
        Entity recalled = owned == null ? null : level.getEntity(owned);
        if (recalled instanceof DraftWisp wisp && wisp.isAlive()) {
            wisp.discard();
            flute.remove(SmokelandsEntities.FLUTE_WISP.get());
            player.displayClientMessage(Component.translatable("item.quasium.wisp_flute.recalled"), true);
            level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 1, 0.7F);
            return;
        }
        DraftWisp wisp = SmokelandsEntities.DRAFT_WISP.get().create(level);
        if (wisp == null) {
            return;
        }
        wisp.serve(player);
        // Appear just above the player's head.
        wisp.moveTo(player.getX(), player.getEyeY() + 0.5, player.getZ(), player.getYRot(), 0);
        level.addFreshEntity(wisp);
        flute.set(SmokelandsEntities.FLUTE_WISP.get(), wisp.getUUID());
        player.displayClientMessage(Component.translatable("item.quasium.wisp_flute.released"), true);
        level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 1, 1.2F);
    }
}
