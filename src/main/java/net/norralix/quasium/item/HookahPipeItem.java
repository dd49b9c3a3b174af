/*
 * Pipe item that, on the client, starts a draw from whichever smoking source the player is linked
 * to and ends it on release. use() checks the stored cooldown, passes when aimed at a hookah
 * block, then tries a hookah block, a backpack and a cart in that order, starting the item use,
 * marking the pull in RingTiming and sending the matching start packet; releaseUsing marks the
 * release and sends the stop packet. The static helpers let other code test whether a player
 * holds, carries or is cooling down a pipe.
 */
package net.norralix.quasium.item;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.cart.CartPipePacket;
import net.norralix.quasium.client.CartClient;
import net.norralix.quasium.client.ClientHookahInputHandler;
import net.norralix.quasium.client.RingTiming;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.network.PacketStartPuffing;
import net.norralix.quasium.network.PacketStartPuffingBackpack;
import net.norralix.quasium.network.PacketStopPuffing;
import net.norralix.quasium.network.PacketStopPuffingBackpack;

import org.slf4j.Logger;

public class HookahPipeItem extends Item {
    private static final Logger LOGGER = LogUtils.getLogger();

    public HookahPipeItem(Properties pProperties) {
        super(pProperties);
    }

    /** Whether a pipe is in the player's main or off hand. */
    public static boolean holdsPipe(Player player) {
        // is() compares the item type only, so any pipe stack counts whatever components it
        // carries.
        return player.getMainHandItem().is(ModItems.HOOKAH_PIPE.get()) || player.getOffhandItem().is(ModItems.HOOKAH_PIPE.get());
    }

    /** Whether a pipe is anywhere in the player's inventory, hands included. */
    public static boolean carriesPipe(Player player) {
        return holdsPipe(player) || player.getInventory().contains(stack -> stack.is(ModItems.HOOKAH_PIPE.get()));
    }

    /** Whether the held pipe (main hand first) is still catching its breath. */
    public static boolean coolingDown(Player player) {
        // If the main hand has no pipe the off hand is used even when it has none either; such a
        // stack has no cooldown component and the method returns false.
        ItemStack pipe = player.getMainHandItem().is(ModItems.HOOKAH_PIPE.get()) ? player.getMainHandItem() : player.getOffhandItem();
        Long cooldownEnd = pipe.get(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get());
        // The end is a game-time tick and the test is strict: with an end of 1200, tick 1199 is
        // cooling down and tick 1200 is not.
        return cooldownEnd != null && player.level().getGameTime() < cooldownEnd;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack itemstack = pPlayer.getItemInHand(pUsedHand);

        // The cooldown is checked only on the client, where failing shows the translated message
        // above the hotbar instead of in chat.
        if (pLevel.isClientSide()) {
            Long cooldownEnd = itemstack.get(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get());
            if (cooldownEnd != null && pLevel.getGameTime() < cooldownEnd) {
                pPlayer.displayClientMessage(Component.translatable("quasium.message.pipe_cooldown"), true);
                return InteractionResultHolder.fail(itemstack);
            }
        }

        // While a draw is already running, consume keeps the current use going rather than
        // starting another.
        if (pPlayer.isUsingItem()) {
            return InteractionResultHolder.consume(itemstack);
        }

        if (pLevel.isClientSide()) {
            Vec3 viewVector = pPlayer.getLookAngle();
            Vec3 eyePosition = pPlayer.getEyePosition();
            // The ray runs from the eyes along the look direction for the block interaction range,
            // e.g. 4.5 blocks when that range is 4.5.
            Vec3 endVector = eyePosition.add(viewVector.scale(pPlayer.blockInteractionRange()));

            HitResult hitResult = pLevel.clip(new ClipContext(eyePosition, endVector, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, pPlayer));
            boolean isShiftKeyDown = pPlayer.isShiftKeyDown();
            boolean isLookingAtHookahBlock = false;

            if (hitResult.getType() == HitResult.Type.BLOCK) {
                BlockHitResult blockHitResult = (BlockHitResult) hitResult;
                isLookingAtHookahBlock = pLevel.getBlockEntity(blockHitResult.getBlockPos()) instanceof HookahBlockEntity;
            }

            // Both branches pass whether or not the player sneaks, so no draw starts while aimed
            // at a hookah block entity.
            if (isLookingAtHookahBlock && isShiftKeyDown) {
                return InteractionResultHolder.pass(itemstack);
            } else if (isLookingAtHookahBlock && !isShiftKeyDown) {
                return InteractionResultHolder.pass(itemstack);
            } else {
                // Only the first link found starts a draw; starting the item use is what makes
                // releaseUsing fire later.
                if (ClientHookahInputHandler.getConnectedHookahPos() != null) {
                    pPlayer.startUsingItem(pUsedHand);
                    RingTiming.pullStarted();
                    PacketDistributor.sendToServer(new PacketStartPuffing(ClientHookahInputHandler.getConnectedHookahPos()));
                    return InteractionResultHolder.consume(itemstack);
                }
                if (ClientHookahInputHandler.isConnectedToBackpack()) {
                    pPlayer.startUsingItem(pUsedHand);
                    RingTiming.pullStarted();
                    PacketDistributor.sendToServer(new PacketStartPuffingBackpack());
                    return InteractionResultHolder.consume(itemstack);
                }
                // A negative cart id means no cart is linked.
                if (CartClient.connectedCart() >= 0) {
                    pPlayer.startUsingItem(pUsedHand);
                    RingTiming.pullStarted();
                    PacketDistributor.sendToServer(new CartPipePacket(CartClient.connectedCart(), true));
                    return InteractionResultHolder.consume(itemstack);
                }
            }
        }

        return InteractionResultHolder.pass(itemstack);
    }

    @Override
    public int getUseDuration(ItemStack pStack, LivingEntity pEntity) {
        // 72000 ticks is one hour at 20 ticks per second, so in practice the draw lasts until the
        // player releases.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pStack) {
        return UseAnim.BOW;
    }

    @Override
    public void onUseTick(Level pLevel, LivingEntity pLivingEntity, ItemStack pStack, int pRemainingUseDuration) {
    }

    @Override
    public void releaseUsing(ItemStack pStack, Level pLevel, LivingEntity pLivingEntity, int pTimeCharged) {
        // The stop target is chosen from the links present at release, in the same order as in
        // use(), so it reaches the source that was started only if the link has not changed
        // meanwhile.
        if (pLevel.isClientSide() && pLivingEntity instanceof Player player) {
            RingTiming.pullReleased(player);
            BlockPos connectedPos = ClientHookahInputHandler.getConnectedHookahPos();

            if (connectedPos != null) {
                PacketDistributor.sendToServer(new PacketStopPuffing(connectedPos));
            } else if (ClientHookahInputHandler.isConnectedToBackpack()) {
                PacketDistributor.sendToServer(new PacketStopPuffingBackpack());
            } else if (CartClient.connectedCart() >= 0) {
                PacketDistributor.sendToServer(new CartPipePacket(CartClient.connectedCart(), false));
            }
        }
    }
}
