package net.norralix.quasium.ritual.brazier;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.norralix.quasium.ritual.RitualMath;

/**
 * Серверный счёт ударов в такт: нажатие оценивается по ближайшему такту, а такты судятся
 * строго по порядку, каждый — один раз.
 */
public final class RitualRhythm {
    public enum Kind { HIT, MISS, REPEAT, PAUSED }

    /** Оценка одного нажатия; {@code streak} — длина серии попаданий подряд. */
    public record Beat(Kind kind, int streak) {
        /** Нажатие во время паузы ритуала. */
        public static final Beat PAUSED = new Beat(Kind.PAUSED, 0);
    }

    /** Такт в тиках ритуала, может быть дробным. */
    private final double period;
    private final int windowMs;

    /**
     * The current hit streak for each player, removed when the streak breaks.
     */
    private final Map<UUID, Integer> streaks = new HashMap<>();
    /**
     * The last pulse each player scored on. It defaults to 0, and pulse 0 is never scored because
     * judged starts at 0.
     */
    private final Map<UUID, Long> scored = new HashMap<>();

    /** Номер последнего оценённого такта. */
    private long judged;

    RitualRhythm(int periodMs, int windowMs) {
        this.period = RitualMath.ticks(periodMs);
        this.windowMs = windowMs;
    }

    public double period() {
        return period;
    }

    /** Засчитать нажатие {@code player} на тике {@code runTick}. */
    Beat press(UUID player, double runTick) {
        long pulse = RitualMath.nearestPulse(runTick, period);

        // Мимо окна или такт уже оценён — серия рвётся
        if (pulse <= judged || !RitualMath.onBeat(runTick, period, windowMs)) {
            streaks.remove(player);
            return new Beat(Kind.MISS, 0);
        }
        // Повторное нажатие в тот же такт
        if (scored.getOrDefault(player, 0L) == pulse) {
            // A repeat leaves the streak as it is and is not a miss.
            return new Beat(Kind.REPEAT, streaks.getOrDefault(player, 0));
        }

        scored.put(player, pulse);
        int streak = streaks.merge(player, 1, Integer::sum);
        return new Beat(Kind.HIT, streak);
    }

    /**
     * Пора ли оценивать следующий такт: его окно попадания и допустимая задержка нажатия уже прошли.
     *
     * @param lagMs допустимая задержка нажатия в миллисекундах
     */
    boolean due(double runTick, int lagMs) {
        // With a period of 10 ticks and judged at 3, pulse 4 falls at tick 40 and becomes due at
        // 40 plus the window and lag converted to ticks.
        return runTick >= (judged + 1) * period + RitualMath.ticks(windowMs + lagMs);
    }

    /** Оценивает следующий такт; {@code true}, если в него кто-то попал. */
    boolean judgeNext() {
        long pulse = ++judged;
        // Серия рвётся у тех, кто не попал в этот такт
        streaks.keySet().removeIf(player -> scored.getOrDefault(player, 0L) < pulse);
        return scored.containsValue(pulse);
    }

    /** Пропускает следующий такт без оценки. */
    void skipNext() {
        // Streaks are left alone here, but later presses near this pulse count as MISS because it
        // is now judged.
        judged++;
    }
}
