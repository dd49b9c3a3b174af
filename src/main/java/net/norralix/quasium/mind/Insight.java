/*
 * Tracks per player how many consecutive tick calls kaif has stayed at or above two thresholds,
 * using two static maps keyed by UUID. Each tick call counts as one second. A full drip run grants
 * one Insight, and a full peak run grants enlightenment if the stored cooldown time has passed.
 * enlighten stamps the next allowed game time, finds matching ores nearby, sends their positions
 * for a client glow, adds bonus Insight, and plays a sound. forget drops both counters for a
 * player.
 */
package net.norralix.quasium.mind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.network.OreGlowPacket;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * Insight drips in while kaif stays above a threshold; holding the peak long enough brings
 * enlightenment, which lights up nearby ores.
 */
public final class Insight {

    public static final String ENLIGHTENED_AGAIN_AT = "EnlightenedAgainAt";

    private static final Map<UUID, Integer> HIGH_SECONDS = new HashMap<>();
    private static final Map<UUID, Integer> PEAK_SECONDS = new HashMap<>();

    private Insight() {}

    /**
     * The cap and the drip threshold both switch to their enlightened values when the player owns
     * the ENLIGHTENED perk.
     */
    public static int cap(Player player) {
        return Perk.ENLIGHTENED.ownedBy(player)
                ? ConfigArgs.synced(MindConfig.INSIGHT_CAP_ENLIGHTENED)
                : ConfigArgs.synced(Config.INSIGHT_CAP);
    }

    public static int dripKaif(Player player) {
        return Perk.ENLIGHTENED.ownedBy(player)
                ? MindConfig.INSIGHT_DRIP_KAIF_ENLIGHTENED.getAsInt()
                : MindConfig.INSIGHT_DRIP_KAIF.getAsInt();
    }

    static void tick(ServerPlayer player) {
        int kaif = PlayerKaifData.getKaifValue(player);

        // Each full run of seconds above the drip threshold earns one Insight.
        int drip = count(HIGH_SECONDS, player, kaif >= dripKaif(player));
        if (drip >= MindConfig.INSIGHT_DRIP_SECONDS.getAsInt()) {
            // Removing the entry restarts the run, so holding above the threshold earns one
            // Insight per full run rather than one every call after the first.
            HIGH_SECONDS.remove(player.getUUID());

            // The message is skipped when addInsight returns zero or less.
            if (PlayerMagicData.addInsight(player, 1) > 0) {
                player.displayClientMessage(Component.translatable("quasium.insight.drip",
                        PlayerMagicData.getInsight(player)).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
        }

        // Holding kaif at 100 long enough enlightens, at most once per cooldown.
        int peak = count(PEAK_SECONDS, player, kaif >= 100);
        if (peak >= MindConfig.ENLIGHTENMENT_HOLD_SECONDS.getAsInt()) {
            // The peak run resets even when the cooldown blocks enlightenment, so the full hold
            // must be repeated after the cooldown ends.
            PEAK_SECONDS.remove(player.getUUID());

            if (player.level().getGameTime() >= MindData.time(player, ENLIGHTENED_AGAIN_AT)) {
                enlighten(player);
            }
        }
    }

    private static int count(Map<UUID, Integer> seconds, ServerPlayer player, boolean holding) {
        if (!holding) {
            seconds.remove(player.getUUID());
            return 0;
        }
        // merge starts the count at 1 and adds 1 on each call, so the result is the run length
        // including this call. For example, with INSIGHT_DRIP_SECONDS set to 30, the 30th
        // consecutive qualifying call returns 30.
        return seconds.merge(player.getUUID(), 1, Integer::sum);
    }

    public static void enlighten(ServerPlayer player) {
        // enlighten is public, so this stamp sets the same cooldown that tick checks even when
        // enlighten is called from elsewhere.
        MindData.setTime(player, ENLIGHTENED_AGAIN_AT,
                player.level().getGameTime() + MindConfig.ENLIGHTENMENT_COOLDOWN_TICKS.getAsInt());

        // The ore search returns at most 512 positions.
        List<BlockPos> ores = BlockFinder.near(player.serverLevel(), player.blockPosition(),
                MindConfig.ENLIGHTENMENT_RADIUS.getAsInt(),
                BlockFinder.matching(MindConfig.ENLIGHTENMENT_ORES.get()), 512);

        PacketDistributor.sendToPlayer(player,
                new OreGlowPacket(ores, MindConfig.ENLIGHTENMENT_GLOW_SECONDS.getAsInt() * 20));

        PlayerMagicData.addInsight(player, MindConfig.ENLIGHTENMENT_INSIGHT.getAsInt());

        player.level().playSound(null, player.blockPosition(), MindRegistry.ENLIGHTENMENT.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);

        player.displayClientMessage(Component.translatable("quasium.enlightenment.done",
                ores.size()).withStyle(ChatFormatting.GOLD), false);

        SmokecraftTrigger.fire(player, "enlightenment");
    }

    static void forget(UUID player) {
        // Clearing both runs means the player starts from zero on their next tick.
        HIGH_SECONDS.remove(player);
        PEAK_SECONDS.remove(player);
    }
}
