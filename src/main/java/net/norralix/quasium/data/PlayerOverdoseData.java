/*
 * Tracks, in memory only, how much tobacco each server player has smoked over a sliding time
 * window and moves them through overdose stages 0 to 3. recordConsumption adds per-tick units to a
 * per-player accumulator once the consumption event lets them through. tickCheck, called per
 * player, flushes that accumulator once per game second into a timestamped log, drops entries
 * older than the configured window, sums the rest into grams and passes the matching stage to
 * checkStage. All state lives in static UUID-keyed maps, so onLogout and onRespawn are what drop
 * or reset it.
 */
package net.norralix.quasium.data;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.api.TobaccoConsumptionEvent;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.mind.Tolerance;
import net.norralix.quasium.mind.overdose.KaifComa;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.network.OverdoseStatusPacket;
import net.norralix.quasium.tea.VigorEffect;

import org.jetbrains.annotations.Nullable;

public class PlayerOverdoseData {
    /**
     * 250 units make one gram, so UNITS_PER_TENTH is 25 units, the 0.1 g step used for the
     * GRAMS_SMOKED statistic.
     */
    private static final int TOBACCO_TICKS_PER_GRAM = 250;
    private static final int UNITS_PER_TENTH = TOBACCO_TICKS_PER_GRAM / 10;

    private static final Map<UUID, Integer> tickConsumptionAccumulators = new HashMap<>();
    private static final Map<UUID, Long> lastFlushSecond = new HashMap<>();
    /**
     * Entries are appended in time order, oldest first, so tickCheck can prune expired ones from
     * the head alone.
     */
    private static final Map<UUID, ArrayDeque<ConsumptionEntry>> consumptionLogs = new HashMap<>();
    private static final Map<UUID, Integer> stages = new HashMap<>();
    private static final Map<UUID, Float> windowGrams = new HashMap<>();
    /**
     * Units left over below one tenth of a gram, carried between flushes so that no smoked amount
     * is lost from the statistic.
     */
    private static final Map<UUID, Integer> unitsToStat = new HashMap<>();

    public static void recordConsumption(ServerPlayer player, int tickUnitsConsumed) {
        recordConsumption(player, tickUnitsConsumed, null);
    }

    public static void recordConsumption(ServerPlayer player, int tickUnitsConsumed, @Nullable ModDataComponents.HookahBowlContents bowl) {
        var event = NeoForge.EVENT_BUS.post(new TobaccoConsumptionEvent(player, tickUnitsConsumed));
        // Listeners may cancel the consumption or change its amount; only a positive result is
        // counted, and tolerance also receives this adjusted amount rather than the raw one.
        if (event.isCanceled() || event.units() <= 0) return;
        tickConsumptionAccumulators.merge(player.getUUID(), event.units(), Integer::sum);
        Tolerance.smoked(player, bowl, event.units());
    }

    public static void tickCheck(ServerPlayer player) {
        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long currentSecond = currentTime / 20;
        Long lastSec = lastFlushSecond.get(uuid);
        // Flushing only when the game second changes gives the log at most one entry per second; a
        // missing entry means the first check after login, respawn or a new player.
        if (lastSec == null || currentSecond != lastSec) {
            Integer accumulated = tickConsumptionAccumulators.remove(uuid);
            if (accumulated != null && accumulated > 0) {
                float grams = accumulated / (float) TOBACCO_TICKS_PER_GRAM;
                consumptionLogs.computeIfAbsent(uuid, k -> new ArrayDeque<>()).addLast(new ConsumptionEntry(currentTime, grams));
                // Example: a carry of 10 plus 60 new units gives 70, which awards 2 tenths of a
                // gram and carries 20.
                int units = unitsToStat.getOrDefault(uuid, 0) + accumulated;
                unitsToStat.put(uuid, units % UNITS_PER_TENTH);
                MindStats.award(player, MindRegistry.GRAMS_SMOKED, units / UNITS_PER_TENTH);
            }
            lastFlushSecond.put(uuid, currentSecond);
        }
        ArrayDeque<ConsumptionEntry> log = consumptionLogs.get(uuid);
        float totalGrams = 0;
        if (log != null) {
            // The window in ticks is minutes × 60 × 20; entries stamped before its start are
            // removed before the remaining grams are summed.
            long windowStart = currentTime - (long) Config.OVERDOSE_WINDOW_MINUTES.getAsInt() * 60 * 20;
            while (!log.isEmpty() && log.getFirst().gameTime() < windowStart) {
                log.removeFirst();
            }
            for (ConsumptionEntry entry : log) totalGrams += entry.grams();
        }
        windowGrams.put(uuid, totalGrams);
        checkStage(player, stageFor(player, totalGrams));
    }

    public static int stageFor(Player player, float grams) {
        float extra = stoneFaceGrams(player);
        // Thresholds are tested from the highest down, and the Stone Face perk raises all three by
        // the same number of grams.
        if (grams >= MindConfig.OVERDOSE_STAGE3_GRAMS.get() + extra) return 3;
        if (grams >= MindConfig.OVERDOSE_STAGE2_GRAMS.get() + extra) return 2;
        return grams >= Config.OVERDOSE_THRESHOLD_GRAMS.get() + extra ? 1 : 0;
    }

    private record ConsumptionEntry(long gameTime, float grams) {
    }

    private static void checkStage(ServerPlayer player, int stage) {
        // While Vigor pauses overdose, the stored stage is left unchanged, so any change is
        // applied at the first check after the pause ends.
        if (VigorEffect.pausesOverdose(player)) return;
        int before = stages.getOrDefault(player.getUUID(), 0);
        if (stage == before) return;
        stages.put(player.getUUID(), stage);
        // Onset runs on any rise from 0, including a jump straight to 2 or 3; in that case the
        // stage-2/3 and coma steps below run in the same call.
        if (before == 0) onset(player);
        if (stage == 0) {
            player.sendSystemMessage(Component.translatable("quasium.message.overdose_end"));
            PacketDistributor.sendToPlayer(player, new OverdoseStatusPacket(false));
        }
        // Only rises into stage 2 or 3 send the stage message and fire the trigger; a fall between
        // nonzero stages just records the new stage.
        if (stage > before && stage >= 2) {
            MindData.raise(player, "overdose_2");
            player.sendSystemMessage(Component.translatable("quasium.message.overdose_stage_" + stage));
            SmokecraftTrigger.fire(player, "overdose_" + stage);
        }
        if (stage == 3 && before < 3) KaifComa.enter(player);
        MindData.changed(player);
    }

    private static void onset(ServerPlayer player) {
        PlayerKaifData.setKaifValue(player, PlayerKaifData.getKaifValue(player) / 2);
        player.sendSystemMessage(Component.translatable("quasium.message.overdose_start"));
        SmokecraftTrigger.fire(player, "overdose");
        MindStats.award(player, MindRegistry.OVERDOSES, 1);
        // Durations are in ticks, so confusion lasts 30 seconds, darkness 10 and weakness 20.
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 600, 2));
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200, 0));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400, 1));
        PacketDistributor.sendToPlayer(player, new OverdoseStatusPacket(true));
    }

    public static boolean isOverdosed(Player player) {
        return stage(player) >= 1;
    }

    public static int stage(Player player) {
        return stages.getOrDefault(player.getUUID(), 0);
    }

    public static float windowGrams(Player player) {
        return windowGrams.getOrDefault(player.getUUID(), 0f);
    }

    public static float windowShare(Player player) {
        // The share of the stage-1 threshold used, so 1.0 marks onset; it goes above 1 at higher
        // stages.
        return windowGrams(player) / (float) (Config.OVERDOSE_THRESHOLD_GRAMS.get() + stoneFaceGrams(player));
    }

    private static float stoneFaceGrams(Player player) {
        return Perk.STONE_FACE.ownedBy(player) ? MindConfig.STONE_FACE_GRAMS.getAsInt() : 0;
    }

    /**
     * The stored stage is kept, so the next tickCheck sums 0 grams and lowers the stage through
     * checkStage, which sends the end message and status packet.
     */
    public static void clearWindow(ServerPlayer player) {
        consumptionLogs.remove(player.getUUID());
        tickConsumptionAccumulators.remove(player.getUUID());
        windowGrams.remove(player.getUUID());
    }

    public static void onLogout(UUID uuid) {
        tickConsumptionAccumulators.remove(uuid);
        lastFlushSecond.remove(uuid);
        consumptionLogs.remove(uuid);
        stages.remove(uuid);
        windowGrams.remove(uuid);
        unitsToStat.remove(uuid);
    }

    /**
     * Unlike clearWindow, the stage is set to 0 directly, so no end message or status packet is
     * sent; the tenth-of-gram carry is kept.
     */
    public static void onRespawn(UUID uuid) {
        consumptionLogs.remove(uuid);
        tickConsumptionAccumulators.remove(uuid);
        lastFlushSecond.remove(uuid);
        windowGrams.remove(uuid);
        stages.put(uuid, 0);
    }
}
