package net.norralix.quasium.mind;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.mind.dream.DreamCompass;
import net.norralix.quasium.mind.ghost.GhostVisits;
import net.norralix.quasium.mind.overdose.PhantomSpawner;

/**
 * The periodic layer of the mind: most work runs once a second, titles and
 * ghost visits every five seconds.
 */
@EventBusSubscriber(modid = "quasium")
public final class MindTicks {

    private MindTicks() {} // hidden

    /** Player tags marking what the player currently perceives. */
    public static final String SEES_RUINS = "quasium.sees_ruins";
    public static final String MIRROR_OPEN = "quasium.mirror_open";

    /** Seconds each player has spent inside a zone, counted toward the next minute. */
    private static final Map<UUID, Integer> ZONE_SECONDS = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Dead players skip every step, so zone seconds pause while dead instead of resetting.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive()) return;

        // The dream compass ticks twice a second.
        if ((player.tickCount % 10) == 0) DreamCompass.tick(player);

        // Everything below runs once a second at 20 ticks per second. Since 100 is a multiple of
        // 20, the five-second block only runs on ticks that also ran this one.
        if ((player.tickCount % 20) != 0) return;

        Tolerance.decay(player);
        Insight.tick(player);
        PhantomSpawner.tick(player);
        perceive(player);
        withdraw(player);
        countZone(player);

        if ((player.tickCount % 100) != 0) return;
        Titles.tick(player);
        GhostVisits.visit(player);
    }

    /**
     * High kaif sees the ruins; low kaif opens the mirror. The first time the
     * mirror opens, the player is told and the research trigger fires.
     */
    private static void perceive(ServerPlayer player) {
        int kaif = PlayerKaifData.getKaifValue(player);

        // Tags are recomputed every second, so each drops within a second of kaif crossing back.
        // With overlapping thresholds, both tags can be set at once.
        mark(player, SEES_RUINS, kaif >= MindConfig.PERCEPTION_RUINS.getAsInt());

        boolean mirror = kaif <= MindConfig.PERCEPTION_MIRROR.getAsInt();
        mark(player, MIRROR_OPEN, mirror);
        // Because of the &&, raise is only called while the mirror is open. The message and
        // trigger follow only when raise returns true.
        if (mirror && MindData.raise(player, Perception.MIRROR)) {
            player.displayClientMessage(Component.translatable("quasium.research.mirror_opened")
                    .withStyle(ChatFormatting.DARK_PURPLE), false);

            SmokecraftTrigger.fire(player, "mirror");
        }
    }

    private static void mark(ServerPlayer player, String tag, boolean on) {
        if (on) player.addTag(tag);
        else player.removeTag(tag);
    }

    /**
     * Below the withdrawal threshold the player gets mining fatigue.
     */
    private static void withdraw(ServerPlayer player) {
        // Strict comparison, so kaif exactly at the threshold brings no fatigue. The 60-tick
        // effect is renewed every 20 ticks, so it never lapses while below and wears off within
        // three seconds after rising.
        if (PlayerKaifData.getKaifValue(player) < MindConfig.WITHDRAWAL_FATIGUE_KAIF.getAsInt()) {
            // Three seconds, reapplied every second while below the threshold.
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 0, true, false, true));
        }
    }

    /**
     * Counts seconds spent in a zone and awards one zone minute per sixty.
     */
    private static void countZone(ServerPlayer player) {
        // Leaving a zone does not reset the count, so seconds from separate visits add up toward
        // one minute.
        if (PlayerZones.tier(player) == 0) return;

        int seconds = ZONE_SECONDS.merge(player.getUUID(), 1, Integer::sum);
        if (seconds < 60) return;

        // Removed rather than reduced by 60. The count restarts at zero and never exceeds 60.
        ZONE_SECONDS.remove(player.getUUID());
        MindStats.award(player, MindRegistry.ZONE_MINUTES, 1);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Partial zone progress, under sixty seconds, is lost on logout.
        ZONE_SECONDS.remove(id);
        Insight.forget(id);
        PhantomSpawner.forget(id);
        DreamCompass.forget(id);
    }

}
