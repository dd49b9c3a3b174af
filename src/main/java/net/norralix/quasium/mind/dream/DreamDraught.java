/*
 * Handles right-clicks with a dream-type essence bottle. On the server, a sip from the bottle
 * becomes a boolean flag in the player's mind data, which the dream code clears through take.
 * drink checks research first, then whether a draught is already pending, then the bottle amount.
 * Each refusal shows an action-bar message and leaves the bottle as it was. Success drains the
 * sip, sets the flag, and plays a sound, particles, a message and an advancement trigger.
 */
package net.norralix.quasium.mind.dream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.research.Research;

/**
 * Drinking dream essence once the draught is researched makes the next dream
 * lucid. Only one draught can be pending at a time.
 */
@EventBusSubscriber(modid = "quasium")
public final class DreamDraught {

    public static final ResourceLocation NODE = ResourceLocation.fromNamespaceAndPath("quasium",
            "research_dreams_draught");

    /** Flag for a drunk draught waiting for the next dream. */
    public static final String PENDING = "DreamDraught";

    private DreamDraught() {}

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        if (!"dream".equals(EssenceBottleItem.typeOf(event.getItemStack()))) return;
        // Canceling on both sides stops the bottle's normal use. sidedSuccess picks the result by
        // side, so the client still swings the hand.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        // The client only cancels; all checks and changes happen for the server player.
        if (event.getEntity() instanceof ServerPlayer player) {
            drink(player, event.getHand());
        }
    }

    /** Drinks from the bottle in the hand; returns false with a message if refused. */
    public static boolean drink(ServerPlayer player, InteractionHand hand) {
        ItemStack bottle = player.getItemInHand(hand);
        // Read at each drink, so config changes apply to the next sip.
        int sip = MindConfig.DREAM_DRAUGHT_ML.getAsInt();

        if (!Research.studied(player, NODE)) {
            return refuse(player, Component.translatable("quasium.dream.draught.unknown",
                    Research.title(NODE.toString())));
        }
        // Checked before the amount, so a second draught is refused without draining anything.
        if (pending(player)) {
            return refuse(player, Component.translatable("quasium.dream.draught.already"));
        }
        // For example, with a sip of 250 and 200 left in the bottle, the drink is refused and the
        // message shows 250.
        if (EssenceBottleItem.amountOf(bottle) < sip) {
            return refuse(player, Component.translatable("quasium.dream.draught.too_little", sip));
        }

        // Refusals above leave the bottle untouched.
        player.setItemInHand(hand, EssenceBottleItem.drained(bottle, sip));
        // The flag is set only after draining succeeds; MindData.changed follows every edit to the
        // root tag, as in take.
        MindData.root(player).putBoolean(PENDING, true);
        MindData.changed(player);

        var level = player.level();
        // A null player means everyone nearby hears the sound, including the drinker.
        level.playSound(null, player.blockPosition(), SoundEvents.HONEY_DRINK, SoundSource.PLAYERS, 0.8f, 0.8f);
        player.serverLevel().sendParticles(ParticleTypes.ENCHANT,
                player.getX(), player.getEyeY(), player.getZ(), 16, 0.3, 0.3, 0.3, 0.4);
        player.displayClientMessage(Component.translatable("quasium.dream.draught.drunk")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        SmokecraftTrigger.fire(player, "dream_draught");
        return true;
    }

    public static boolean pending(ServerPlayer player) {
        // A missing key reads as false, so removing the flag is enough to clear it.
        return MindData.root(player).getBoolean(PENDING);
    }

    /** Consumes the pending draught, if one is waiting. */
    static boolean take(ServerPlayer player) {
        if (!pending(player)) return false;
        // Removed rather than set to false; pending treats both the same.
        MindData.root(player).remove(PENDING);
        MindData.changed(player);
        return true;
    }

    private static boolean refuse(ServerPlayer player, Component reason) {
        // true shows the reason on the action bar rather than in chat.
        player.displayClientMessage(reason, true);
        return false;
    }
}
