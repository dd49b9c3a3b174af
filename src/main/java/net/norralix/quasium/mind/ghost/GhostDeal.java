package net.norralix.quasium.mind.ghost;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Items;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.Tolerance;

/**
 * The price paid when the player takes the Ghost's offer.
 *
 * <p>Emeralds and levels are tribute; on payment the player gets the kaif gain, the tolerance,
 * the Cursed lockout, and the Smokecraft mark for the deal.
 */
public final class GhostDeal {
    /** The three Ghost choices: two ways to pay and one to walk away. */
    public static final String EMERALDS = "emeralds";
    public static final String LEVELS = "levels";
    public static final String LEAVE = "leave";

    /** The Smokecraft advancement sealed by dealing with the Ghost. */
    public static final String SEALED = "ghost_deal";

    /** How far from the player an offer can still be taken. */
    private static final double REACH = 8;

    private GhostDeal() {
    }

    /**
     * Settles the Ghost's offer for the chosen answer.
     *
     * @return {@code true} if a deal was struck; {@code false} if the offer was walked away from or could not be paid.
     */
    public static boolean answer(ServerPlayer player, String choice) {
        HookahGhost ghost = player.serverLevel()
                .getEntitiesOfClass(HookahGhost.class, player.getBoundingBox().inflate(REACH), g -> g.visits(player))
                .stream().findFirst().orElse(null);
        if (ghost == null) {
            return false;
        }
        if (LEAVE.equals(choice)) {
            ghost.vanish();
            return false;
        }
        if (!pay(player, choice)) {
            return false;
        }
        PlayerKaifData.addKaif(player, MindConfig.GHOST_KAIF_GAIN.getAsInt());
        Tolerance.addAll(player, MindConfig.GHOST_TOLERANCE.getAsInt());
        MindData.setTime(player, "CursedUntil", player.level().getGameTime() + MindConfig.GHOST_CURSE_TICKS.getAsInt());
        MindData.raise(player, SEALED);
        player.level().playSound(null, ghost.blockPosition(), MindRegistry.GHOST_DEAL.get(), SoundSource.HOSTILE, 1, 1);
        player.displayClientMessage(Component.translatable("quasium.ghost.dealt").withStyle(ChatFormatting.DARK_AQUA), false);
        SmokecraftTrigger.fire(player, SEALED);
        ghost.vanish();
        return true;
    }

    /** Takes the chosen payment; {@code false} if the player cannot afford it. */
    private static boolean pay(ServerPlayer player, String choice) {
        if (EMERALDS.equals(choice)) {
            int price = MindConfig.GHOST_PRICE_EMERALDS.getAsInt();
            if (player.getInventory().countItem(Items.EMERALD) < price) {
                player.displayClientMessage(Component.translatable("quasium.ghost.no_emeralds", price), true);
                return false;
            }
            player.getInventory().clearOrCountMatchingItems(s -> s.is(Items.EMERALD), price, player.inventoryMenu.getCraftSlots());
            return true;
        }
        if (LEVELS.equals(choice)) {
            int price = MindConfig.GHOST_PRICE_LEVELS.getAsInt();
            if (player.experienceLevel < price) {
                player.displayClientMessage(Component.translatable("quasium.ghost.no_levels", price), true);
                return false;
            }
            player.giveExperienceLevels(-price);
            return true;
        }
        return false;
    }
}
