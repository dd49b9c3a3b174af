/*
 * Runs one ritual at a brazier. The brazier feeds tick with each server tick's draft. Draft adds
 * work, and every 20 ticks second() refreshes the draft buffer, group, notes, participants, drift,
 * bars and sound. Then every due rhythm pulse is judged, and the tick returns BROKEN once
 * instability reaches the threshold, or DONE when work and notes are complete. Player presses pass
 * through press, which clamps the sent tick and turns the RitualRhythm verdict into work or
 * instability. While any note is dry, presses return PAUSED, draft gives no work and pulses are
 * skipped with a penalty. Only id, pedestals, work, instability and drawn notes survive save and
 * load.
 */
package net.norralix.quasium.ritual.brazier;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualMath;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.ritual.RitualRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Одно исполнение ритуала у браззера: работа, нестабильность, забранные из банок ноты.
 * <p>
 * Работа растёт от тяги и от ударов в такт; нестабильность растёт от дрейфа, промахов и пустых тактов,
 * а снижается ударами в такт. Работа, нестабильность и забранные ноты сохраняются в NBT.
 */
public final class RitualRun {
    /** Тиков в секунде. */
    private static final int SECOND = 20;

    /** Длина звуковой петли ритуала в тиках. */
    private static final int LOOP_TICKS = 160;
    /** Точек частиц в одной струе ноты. */
    private static final int JET_POINTS = 6;
    /** Тяга за одну затяжку в старом формате сохранения (тег {@code Delivered}). */
    private static final int LEGACY_DRAFT_PER_PUFF = 80;

    private final ResourceLocation id;
    private final RitualRecipe recipe;
    /**
     * A copy is kept so that reserves() answers from the pedestals chosen at start, whatever the
     * caller later does with its own list.
     */
    private final List<BlockPos> pedestals;
    /** Сколько работы нужно до завершения. */
    private final int required;
    /**
     * This one rhythm holds the streaks and the judged pulse for all players, and both press and
     * judge go through it.
     */
    private final RitualRhythm rhythm;

    public enum State {RUNNING, DONE, BROKEN}

    /**
     * Work is capped at required both in press and in tick.
     */
    private double work;
    /**
     * Instability starts at the recipe base. Only hit relief lowers it, never below 0, and it has
     * no upper cap; tick compares it to the break threshold.
     */
    private float instability;
    /**
     * Running total of notes taken from jars per type, saved in NBT and compared with the recipe
     * in notesDrawn.
     */
    private final Map<NoteType, Integer> drawn = new EnumMap<>(NoteType.class);
    /** {@code игрок → тик последнего попадания}. */
    private final Map<UUID, Integer> lastHit = new HashMap<>();
    /** Тяга по секундам, кольцевой буфер. */
    private final float[] draftSeconds = new float[RitualConfig.DRAFT_WINDOW_SEC.getAsInt()];

    private RitualMath.Weights weights = RitualMath.Weights.current();
    private int ticks;
    /**
     * Counts the finished seconds and also serves as the buffer write index.
     */
    private int secondsSeen;
    /**
     * Draft summed over the current second; second() moves it into the buffer and resets it.
     */
    private float secondDraft;
    private float drift;
    private float averageKaif;
    /**
     * Replaced each second by drawNotes; a non-empty set means starved.
     */
    private Set<NoteType> dry = EnumSet.noneOf(NoteType.class);
    private boolean group;
    private List<ServerPlayer> participants = List.of();
    @Nullable
    private RitualBars bars;

    RitualRun(ResourceLocation id, RitualRecipe recipe, List<BlockPos> pedestals) {
        this.id = id;
        this.recipe = recipe;
        this.pedestals = List.copyOf(pedestals);
        this.required = recipe.work();
        this.rhythm = new RitualRhythm(recipe.pulseMs(), recipe.windowMs());
        this.instability = recipe.base();
    }

    public static Component displayName(ResourceLocation ritual) {
        // The translation key is "ritual.<namespace>.<path>", so the id ns:path gives
        // ritual.ns.path.
        return Component.translatable("ritual." + ritual.getNamespace() + "." + ritual.getPath());
    }

    public ResourceLocation id() {
        return id;
    }

    public RitualRecipe recipe() {
        return recipe;
    }

    public List<BlockPos> pedestals() {
        return pedestals;
    }

    public int ticks() {
        return ticks;
    }

    public double period() {
        return rhythm.period();
    }

    public float progress() {
        // For example, work 150 of a required 300 gives 0.5; the cap keeps it at 1.
        return (float) Math.min(1, work / required);
    }

    public float instability() {
        return instability;
    }

    public float drift() {
        return drift;
    }

    public float averageKaif() {
        return averageKaif;
    }

    public boolean group() {
        return group;
    }

    public boolean starved() {
        return !dry.isEmpty();
    }

    public Map<NoteType, Integer> drawn() {
        return Collections.unmodifiableMap(drawn);
    }

    public List<ServerPlayer> participants() {
        return participants;
    }

    public Set<UUID> puffers() {
        // This is a live key view of lastHit, which second() trims to the group window, so it
        // shrinks as hits age.
        return lastHit.keySet();
    }

    /** Средняя тяга за последние секунды. */
    public float draftRate() {
        // Until the buffer wraps, only the filled slots are averaged. With 5 slots, 3 seconds
        // averages 3 slots, while 12 seconds averages all 5.
        int samples = Math.min(secondsSeen, draftSeconds.length);
        if (samples == 0) return 0;
        float sum = 0;
        for (int i = 0; i < samples; i++) {
            sum += draftSeconds[i];
        }
        return sum / samples;
    }

    // ── руки игрока ──────────────────────────────────────────────────

    /** Нажатие игрока в такт; пока нот не хватает, нажатия не засчитываются. */
    public RitualRhythm.Beat press(ServerPlayer player, double runTick) {
        // The check comes before the rhythm is touched, so presses during a shortage neither break
        // nor extend streaks.
        if (starved()) return RitualRhythm.Beat.PAUSED;

        // Присланный тик ограничивается допустимой задержкой назад и одним тиком вперёд
        double lag = RitualMath.ticks(RitualConfig.PRESS_LAG_MS.getAsInt());
        // The sent tick may lag back by the configured delay but run at most one tick ahead. With
        // ticks 100 and a lag of 4, 90 becomes 96 and 105 becomes 101.
        double beat = Math.clamp(runTick, ticks - lag, ticks + 1);

        RitualRhythm.Beat hit = rhythm.press(player.getUUID(), beat);
        // A hit adds work for the streak, relieves instability and records the server tick for
        // group detection. A REPEAT changes nothing.
        if (hit.kind() == RitualRhythm.Kind.HIT) {
            work = Math.min(required, work + multiplier(hit.streak()));
            instability = Math.max(0, instability - weights.hitRelief());
            lastHit.put(player.getUUID(), ticks);
        } else if (hit.kind() == RitualRhythm.Kind.MISS) {
            instability += weights.missPenalty();
        }
        return hit;
    }

    /** Работа за одно попадание при серии длиной {@code streak}. */
    public static float multiplier(int streak) {
        return RitualMath.streakMultiplier(streak, RitualConfig.STREAK_HITS.getAsInt(),
                RitualConfig.STREAK_MAX_PCT.getAsInt());
    }

    // ── тик ──────────────────────────────────────────────────────────

    State tick(ServerLevel level, RitualBrazierBlockEntity brazier, float draft) {
        // Ticks and draft keep counting while starved, so the draft rate includes starving
        // seconds.
        ticks++;
        secondDraft += draft;

        // Пока нот не хватает, тяга работы не даёт
        if (!starved()) {
            // Draft per tick times 20 gives draft per second, divided by the recipe rate, which is
            // at least 1. A draft of 2 per tick against a rate of 40 gives an efficiency of 1.0.
            float efficiency = draft * SECOND / Math.max(1, recipe.rate());
            work = Math.min(required, work + RitualMath.networkWork(efficiency,
                    RitualConfig.NETWORK_SPEED_PCT.getAsInt(),
                    RitualConfig.STREAK_MAX_PCT.getAsInt(), rhythm.period()));
        }

        // Runs on every 20th tick.
        if (ticks % SECOND == 0) {
            second(level, brazier);
        }

        // Такты оцениваются по порядку, когда прошли их окно и допустимая задержка нажатия
        while (rhythm.due(ticks, RitualConfig.PRESS_LAG_MS.getAsInt())) {
            judge();
        }

        // Breaking is checked before completion, so a tick that meets both ends in BROKEN.
        if (instability >= RitualConfig.RITUAL_BREAK_THRESHOLD.getAsInt()) {
            return State.BROKEN;
        }
        // Completion needs no dry notes, enough work, and each recipe note fully drawn.
        return !starved() && RitualMath.reached(work, required) && notesDrawn()
                ? State.DONE
                : State.RUNNING;
    }

    // ── такты ────────────────────────────────────────────────────────

    /** Оценка одного такта. */
    private void judge() {
        if (starved()) {
            // Такт пропускается, а нехватка нот штрафуется
            rhythm.skipNext();
            instability += RitualConfig.STARVE_PENALTY.get().floatValue();
            return;
        }

        boolean hit = rhythm.judgeNext();
        // Дрейф идёт каждый такт; пустой такт добавляет штраф, зависящий от покрытия тягой
        float coverage = RitualMath.draftFactor(draftRate(), recipe.rate());
        // Drift is added on every judged pulse, hit or not; only a pulse nobody hit adds the extra
        // penalty.
        instability += drift + (hit ? 0 : RitualMath.emptyPulse(weights.emptyPenalty(), coverage));
    }

    /** Раз в секунду: тяга, группа, ноты, участники, дрейф, полосы и звук. */
    private void second(ServerLevel level, RitualBrazierBlockEntity brazier) {
        // The write goes to the old count modulo the length, then the count grows. With 5 slots,
        // the seventh second writes slot 6 % 5 = 1.
        draftSeconds[secondsSeen++ % draftSeconds.length] = secondDraft;
        secondDraft = 0;

        // Группа — игроки, попадавшие в такт за последнее окно
        int window = RitualConfig.GROUP_WINDOW_SEC.getAsInt() * SECOND;
        // Players whose last hit is older than the group window, counted in ticks, drop out.
        lastHit.values().removeIf(at -> ticks - at > window);
        boolean wasGroup = group;
        group = lastHit.size() >= RitualConfig.GROUP_PLAYERS.getAsInt();

        BlockPos pos = brazier.getBlockPos();
        List<NoteJarBlockEntity> jars = RitualSite.jars(level, pos);
        // Notes are drawn before the cues and bars, so starved() below reflects this second's
        // draw.
        drawNotes(level, pos, jars);

        participants = RitualSite.participants(level, pos);
        averageKaif = RitualSite.averageKaif(participants);
        // Weights are reloaded before the drift is computed, so config changes apply within a
        // second.
        weights = RitualMath.Weights.current();
        drift = RitualMath.drift(recipe.base(), averageKaif, group, brazier.hasFilter(), weights);

        // The group cue fires only when the group goes from absent to present.
        if (group && !wasGroup) RitualCues.groupFormed(this);
        if (starved()) RitualCues.starving(this, dry);
        if (bars == null) bars = new RitualBars(id);
        bars.update(participants, progress(), instability, group, starved());

        // Plays on the first second and then every 8 seconds, which is 160 ticks, the LOOP_TICKS
        // length. The pitch rises from 0.8 to 1.4 with progress.
        if (secondsSeen % 8 == 1) {
            level.playSound(null, pos, RitualRegistry.RITUAL_LOOP.get(), SoundSource.BLOCKS,
                    0.9f, 0.8f + 0.6f * progress());
        }
    }

    /**
     * Забирает из банок столько нот, сколько положено к текущему прогрессу; ноты, которых не хватило,
     * попадают в {@code dry}.
     */
    private void drawNotes(ServerLevel level, BlockPos brazier, List<NoteJarBlockEntity> jars) {
        Set<NoteType> dry = EnumSet.noneOf(NoteType.class);
        float progress = progress();
        for (var entry : recipe.notes().entrySet()) {
            NoteType type = entry.getKey();
            // The amount owed is the recipe amount scaled by progress, rounded up, minus what is
            // already drawn. Needing 5 at progress 0.3 gives ceil(1.5) = 2, and with 1 drawn the
            // run wants 1 more.
            int want = (int) Math.ceil(progress * entry.getValue()) - drawn.getOrDefault(type, 0);
            // Jars come nearest first from RitualSite.jars, so closer jars are drained first.
            for (NoteJarBlockEntity jar : jars) {
                if (want <= 0) break;
                if (jar.note() != type) continue;
                int took = jar.take(want);
                // A jar may give less than asked or nothing; only positive takes count and send a
                // particle jet.
                if (took <= 0) continue;
                want -= took;
                drawn.merge(type, took, Integer::sum);
                jet(level, jar.getBlockPos(), brazier, type.color());
            }
            // Any amount still owed marks the type dry for this second.
            if (want > 0) {
                dry.add(type);
            }
        }
        // The set is replaced as a whole, so a type stops being dry as soon as a later draw covers
        // it.
        this.dry = dry;
    }

    private boolean notesDrawn() {
        // Because draws follow progress, the full recipe amounts are only requested once progress
        // reaches 1.
        return recipe.notes().entrySet().stream().allMatch(entry ->
                drawn.getOrDefault(entry.getKey(), 0) >= entry.getValue());
    }

    /** Струя частиц ноты от банки к браззеру. */
    private static void jet(ServerLevel level, BlockPos source, BlockPos sink, int color) {
        Vec3 from = Vec3.atCenterOf(source).add(0, 0.3, 0);
        Vec3 to = Vec3.atCenterOf(sink).add(0, 0.5, 0);
        for (int i = 0; i < JET_POINTS; i++) {
            // Point i lands at a random spot in the i-th sixth of the path from 0.3 above the
            // jar's centre to 0.5 above the brazier's centre. A sine offset of up to 0.15 bends it
            // vertically.
            Vec3 at = from.lerp(to, (i + level.random.nextFloat()) / JET_POINTS);
            level.sendParticles(ModParticles.noteSmoke(color), at.x, at.y + Math.sin(i * 0.9) * 0.15, at.z,
                    1, 0.03, 0.03, 0.03, 0);
        }
    }

    void hideBars() {
        // Bars stay null until the first second, so there may be nothing to hide.
        if (bars != null) {
            bars.hide();
        }
    }

    boolean reserves(BlockPos pedestal) {
        return pedestals.contains(pedestal);
    }

    // ── NBT ──────────────────────────────────────────────────────────

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Ritual", id.toString());
        // Positions are packed with BlockPos.asLong and load turns them back with BlockPos.of.
        tag.put("Pedestals", new LongArrayTag(pedestals.stream().mapToLong(BlockPos::asLong).toArray()));
        tag.putDouble("Work", work);
        tag.putFloat("Instability", instability);
        CompoundTag drawn = new CompoundTag();
        // Notes are keyed by their id, which load resolves with NoteType.byId.
        this.drawn.forEach((note, amount) -> drawn.putInt(note.id(), amount));
        tag.put("Drawn", drawn);
        return tag;
    }

    /** Восстанавливает ритуал; {@code null}, если его рецепта больше нет. */
    @Nullable
    static RitualRun load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Ritual"));
        RitualRecipe recipe = RitualRecipes.get(id);
        // A missing recipe gives null, so the run is not restored.
        if (recipe == null) return null;

        List<BlockPos> pedestals = Arrays.stream(tag.getLongArray("Pedestals"))
                .mapToObj(BlockPos::of).toList();
        RitualRun run = new RitualRun(id, recipe, pedestals);

        // Прогресс переносится долей: из "Work" или из старого тега "Delivered"
        double done = tag.contains("Work")
                ? tag.getDouble("Work") / run.required
                : tag.getFloat("Delivered") / (recipe.puffs() * (double) LEGACY_DRAFT_PER_PUFF);
        run.work = Math.clamp(done, 0, 1) * run.required;
        run.instability = tag.getFloat("Instability");
        CompoundTag drawn = tag.getCompound("Drawn");
        for (String key : drawn.getAllKeys()) {
            NoteType note = NoteType.byId(key);
            // Unknown note ids and non-integer values are skipped.
            if (note != null && drawn.contains(key, Tag.TAG_INT)) {
                run.drawn.put(note, drawn.getInt(key));
            }
        }
        return run;
    }
}
