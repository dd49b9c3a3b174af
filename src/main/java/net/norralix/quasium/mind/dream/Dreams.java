package net.norralix.quasium.mind.dream;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindMath;
import net.norralix.quasium.mind.MindPackets;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.mind.research.Research;

/**
 * Dreams happen when a player wakes after a full night's sleep, at most once
 * per cooldown. At or below the nightmare threshold the night brings a
 * nightmare instead, which also restores the player's time-since-rest stat;
 * below the dream threshold no dream is rolled.
 */
@EventBusSubscriber(modid = "quasium")
public final class Dreams {

    /** Per player: until when the latest dream strengthens essence gathered. */
    public static final String INSPIRED_UNTIL = "InspiredUntil";

    /** Counter of nightmares in the dream journal. */
    public static final String NIGHTMARES = "nightmares";

    /**
     * Game time before which no further dream can start.
     */
    private static final String DREAM_AGAIN_AT = "DreamAgainAt";

    /**
     * Ticks in one day.
     */
    private static final int DAY = 24000;
    /** Day time of sunset. */
    private static final int SUNSET = 12000;

    /**
     * RESTLESS is filled on every sleep attempt and cleared only by a nightmare; LUCID holds
     * players with an open lucid offer. Both live in memory only.
     */
    private static final Map<UUID, Integer> RESTLESS = new HashMap<>();
    private static final Set<UUID> LUCID = new HashSet<>();

    private Dreams() {}

    // ==== The roll ============================================================

    /** Weights in outcome order, rolled against the config at the moment of dreaming. */
    public static int[] weights(Player player) {
        boolean controlled = Perk.DREAM_CONTROL.ownedBy(player);
        int[] weights = new int[DreamOutcome.values().length];
        for (DreamOutcome outcome : DreamOutcome.values()) {
            weights[outcome.ordinal()] = outcome.weight(controlled);
        }
        return weights;
    }

    // ==== Waking =============================================================

    /**
     * Remembers the time-since-rest stat before sleeping resets it, so a
     * nightmare can put it back.
     */
    @SubscribeEvent
    public static void onTryToSleep(CanPlayerSleepEvent event) {
        ServerPlayer player = event.getEntity();
        // Recorded on every attempt, even one that is later refused, and a newer attempt
        // overwrites it.
        RESTLESS.put(player.getUUID(), player.getStats().getValue(Stats.CUSTOM.get(Stats.TIME_SINCE_REST)));
    }

    @SubscribeEvent
    public static void onWake(PlayerWakeUpEvent event) {
        if (event.wakeImmediately()) return; // woke before the night passed
        // Requires a full sleep; nothing happens if the player woke early or on the client.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isSleepingLongEnough()) return;
        rested(player);
    }

    /** Lets the player sleep into a dream, at most once per dream cooldown. */
    public static void rested(ServerPlayer player) {
        long now = player.level().getGameTime();
        if (now < MindData.time(player, DREAM_AGAIN_AT)) return;
        // The cooldown starts before the outcome is known, so a nightmare or an empty roll also
        // uses it up.
        MindData.setTime(player, DREAM_AGAIN_AT, now + MindConfig.DREAM_COOLDOWN_TICKS.getAsInt());
        sleep(player);
    }

    /**
     * The night's single event: a nightmare at low kaif, otherwise a lucid
     * dream if a draught is pending, or a rolled dream.
     *
     * @return the dream this night produced, if any
     */
    public static Optional<DreamOutcome> sleep(ServerPlayer player) {
        // A nightmare wins even over a pending draught, which is not taken and stays pending.
        if (PlayerKaifData.getKaifValue(player) <= MindConfig.NIGHTMARE_KAIF.getAsInt()) {
            nightmare(player);
            return Optional.empty();
        }
        // A taken draught forces LUCID and skips the roll, including its kaif threshold.
        Optional<DreamOutcome> outcome = DreamDraught.take(player)
                ? Optional.of(DreamOutcome.LUCID)
                : roll(player, player.getRandom());
        outcome.ifPresent(dream -> dream(player, dream));
        return outcome;
    }

    /** Rolls a weighted outcome; none below the dream kaif threshold or with no weight at all. */
    public static Optional<DreamOutcome> roll(Player player, RandomSource random) {
        if (PlayerKaifData.getKaifValue(player) < MindConfig.DREAM_KAIF.getAsInt()) return Optional.empty();

        int[] weights = weights(player);
        int total = MindMath.total(weights);
        // nextInt needs a positive bound, so zero or negative total weight means no dream.
        if (total <= 0) return Optional.empty();
        return Optional.of(DreamOutcome.values()[MindMath.pick(weights, random.nextInt(total))]);
    }

    private static void nightmare(ServerPlayer player) {
        // Removed, so the stat is restored once at most; with no stored value the stat is left as
        // sleep set it.
        Integer restless = RESTLESS.remove(player.getUUID());
        if (restless != null) {
            player.getStats().setValue(player, Stats.CUSTOM.get(Stats.TIME_SINCE_REST), restless);
        }

        record(player, NIGHTMARES);
        int seconds = MindConfig.NIGHTMARE_HALLUCINATION_SECONDS.getAsInt();
        // The cue's duration is in ticks, at 20 per second.
        MindPackets.cue(player, "nightmare", seconds * 20);
        player.level().playSound(null, player.blockPosition(), MindRegistry.AWAKEN_NIGHTMARE.get(),
                SoundSource.PLAYERS, 1f, 1f);
        player.displayClientMessage(Component.translatable("quasium.dream.nightmare.woke")
                .withStyle(ChatFormatting.DARK_RED), false);
        SmokecraftTrigger.fire(player, "nightmare");
    }

    // ==== The dream ==========================================================

    /** Records the dream, announces it and applies its effect. */
    static void dream(ServerPlayer player, DreamOutcome outcome) {
        // The fallback happens before recording, so the journal, counters and triggers show
        // INSIGHT. It also keeps the RECIPE branch from picking from an empty list.
        if (outcome == DreamOutcome.RECIPE && hiddenSpellsLeft(player).isEmpty()) {
            // Nothing left to reveal: the rare dream falls back to the ordinary gift.
            outcome = DreamOutcome.INSIGHT;
        }
        record(player, outcome.id());
        MindData.raise(player, "dreamt");
        MindData.raise(player, "dreamt:" + outcome.id());

        player.level().playSound(null, player.blockPosition(), outcome.sound(), SoundSource.PLAYERS, 1f, 1f);
        player.displayClientMessage(Component.translatable("quasium.dream.woke", outcome.title())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        SmokecraftTrigger.fire(player, "dream");
        SmokecraftTrigger.fire(player, "dream:" + outcome.id());

        apply(player, outcome);
    }

    private static void apply(ServerPlayer player, DreamOutcome outcome) {
        switch (outcome) {
            case INSPIRATION -> MindData.setTime(player, INSPIRED_UNTIL,
                    player.level().getGameTime() + untilSunset(player));
            case COMPASS -> DreamCompass.start(player);
            case RECIPE -> {
                List<ResourceLocation> left = hiddenSpellsLeft(player);
                ResourceLocation spell = left.get(player.getRandom().nextInt(left.size()));
                Research.learnSpell(player, spell);
                player.displayClientMessage(Component.translatable("quasium.research.spell",
                        Spell.displayName(spell)).withStyle(ChatFormatting.LIGHT_PURPLE), false);
            }
            case INSIGHT -> PlayerMagicData.addInsight(player, MindConfig.DREAM_INSIGHT.getAsInt());
            case LUCID -> {
                // The client answers with the chosen dream via chooseLucid.
                LUCID.add(player.getUUID());
                MindPackets.cue(player, "lucid", 0);
            }
        }
    }

    /** The lucid moment's answer: one of the other dreams, granted outright. */
    public static void chooseLucid(ServerPlayer player, String choice) {
        // Removing the entry allows one answer per offer. An unknown choice, or "lucid", still
        // closes the offer and grants nothing.
        if (!LUCID.remove(player.getUUID())) return; // no offer open: nothing to answer
        for (DreamOutcome outcome : DreamOutcome.values()) {
            if (outcome == DreamOutcome.LUCID || !outcome.id().equals(choice)) continue;
            SmokecraftTrigger.fire(player, "lucid_choice");
            // Granted straight through dream(), so kaif and weights do not apply, but the RECIPE
            // fallback still does.
            dream(player, outcome);
            return;
        }
    }

    // ==== Dreamt bonus =======================================================

    /** Inspiration lasts until the sunset after the dream. */
    public static boolean inspired(Player player) {
        return player.level().getGameTime() < MindData.time(player, INSPIRED_UNTIL);
    }

    /** The essence amount, raised by the inspiration percentage while inspired. */
    public static int inspired(Player player, int essenceMl) {
        // With 25%, 100 ml becomes 125. With 50%, 3 ml gives 4.5, which rounds to 5.
        return inspired(player)
                ? Math.round(essenceMl * (100 + MindConfig.INSPIRATION_PCT.getAsInt()) / 100f)
                : essenceMl;
    }

    /** Ticks from now until the next sunset. */
    static long untilSunset(Player player) {
        // Example: at day time 13000 the result is (12000 - 13000 + 24000) % 24000 = 23000 ticks;
        // at 6000 it is 6000.
        long time = player.level().getDayTime() % DAY;
        return (SUNSET - time + DAY) % DAY;
    }

    // ==== Bookkeeping ========================================================

    private static List<ResourceLocation> hiddenSpellsLeft(ServerPlayer player) {
        Set<ResourceLocation> known = Research.knownSpells(player);
        return Spells.all().entrySet().stream()
                .filter(entry -> entry.getValue().hidden() && !known.contains(entry.getKey()))
                .map(Map.Entry::getKey)
                .toList();
    }

    private static void record(ServerPlayer player, String key) {
        // getCompound returns a detached empty tag when the key is missing, so the journal is put
        // back after updating.
        CompoundTag journal = MindData.root(player).getCompound("Dreams");
        journal.putInt(key, journal.getInt(key) + 1);
        MindData.root(player).put("Dreams", journal);
        MindData.changed(player);
    }
}
