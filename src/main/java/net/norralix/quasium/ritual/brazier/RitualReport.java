/*
 * Builds the chat lines that describe a brazier's ritual. When the brazier has no run, it hands
 * the brazier to RitualChecklist and prints each check as a green or red marked line. The
 * checklist then ends with the vow report, the ready line and the catalyst hint, each only when it
 * applies. When a run exists, it prints a title, the 3×3 platform count and the run's metrics, and
 * adds the vow report for the sultan respawn ritual. Every line is a translation key with
 * arguments, so the shown values come from the run, the config and the site checks.
 */
package net.norralix.quasium.ritual.brazier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualMath;
import net.norralix.quasium.smokelands.sultan.SultanEvents;
import net.norralix.quasium.smokelands.sultan.SultanVows;

import org.jetbrains.annotations.Nullable;

/**
 * Текст о ритуале для чата: отчёт о запущенном ритуале (см. {@link #of}) или чек-лист
 * требований, если ритуал не идёт (см. {@link #checklist}).
 */
public final class RitualReport {

    /**
     * The private constructor leaves the class as a holder of static methods only.
     */
    private RitualReport() {
    }

    /** То же, что {@link #of(ServerLevel, RitualBrazierBlockEntity, ServerPlayer)} без спрашивающего игрока. */
    public static List<Component> of(ServerLevel level, RitualBrazierBlockEntity brazier) {
        // The null asker reaches RitualChecklist.of when no run is active, so the checklist is
        // built without a particular player.
        return of(level, brazier, null);
    }

    /**
     * Строки отчёта о браззере.
     * <p>
     * Без запущенного ритуала — чек-лист требований, иначе — отчёт о ходе ритуала.
     */
    public static List<Component> of(ServerLevel level, RitualBrazierBlockEntity brazier,
                                     @Nullable ServerPlayer asker) {
        // A null run is what picks the checklist over the running report.
        RitualRun run = brazier.run();
        if (run == null) {
            // The checklist path returns here, so the platform line below only belongs to the
            // running report.
            return checklist(level, brazier.getBlockPos(), RitualChecklist.of(level, brazier, asker));
        }

        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("quasium.ritual.report.title").withStyle(ChatFormatting.GOLD));

        // Платформа 3×3 под браззером
        int missing = RitualSite.missingPlatformBlocks(level, brazier.getBlockPos());
        // The platform has 9 blocks, and missingPlatformBlocks counts the ones that are not the
        // quasium block. With 2 missing the line reads 7 of 9 in red; only 0 missing turns it
        // green.
        lines.add(Component.translatable("quasium.ritual.report.platform",
                9 - missing, 9).withStyle(missing == 0 ? ChatFormatting.GREEN : ChatFormatting.RED));

        // The filter flag is read from the brazier at report time, not stored in the run.
        running(lines, run, brazier.hasFilter());

        // Для ритуала возрождения султана — отчёт об обетах
        if (SultanEvents.RESPAWN_RITUAL.equals(run.id())) {
            lines.add(SultanVows.report(level, brazier.getBlockPos()));
        }
        return lines;
    }

    /**
     * Чек-лист без запуска: каждое требование строкой с отметкой, дальше — заключение.
     * Сами проверки делает {@link RitualChecklist}.
     */
    public static List<Component> checklist(ServerLevel level, BlockPos brazier, RitualChecklist.Result result) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("quasium.ritual.check.title").withStyle(ChatFormatting.GOLD));
        // Each check becomes the yes or no marker, a space and the check's own text, and the whole
        // line takes one colour from ok.
        for (RitualChecklist.Check check : result.checks()) {
            lines.add(Component.translatable(check.ok() ? "quasium.ritual.check.yes" : "quasium.ritual.check.no")
                    .append(" ").append(check.line())
                    .withStyle(check.ok() ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        // Для ритуала возрождения султана — отчёт об обетах
        if (result.ritual().filter(SultanEvents.RESPAWN_RITUAL::equals).isPresent()) {
            lines.add(SultanVows.report(level, brazier));
        }
        // The ready and catalyst flags are independent, so both lines can appear, ready first.
        if (result.ready()) {
            lines.add(Component.translatable("quasium.ritual.check.ready")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (result.hasCatalyst()) {
            lines.add(Component.translatable("quasium.ritual.check.take").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /** Строки о ходе запущенного ритуала. */
    private static void running(List<Component> lines, RitualRun run, boolean filter) {
        // Progress is a 0–1 fraction turned into a rounded percent, for example 0.374 becomes 37.
        lines.add(Component.translatable("quasium.ritual.report.running",
                RitualRun.displayName(run.id()), Math.round(run.progress() * 100)));

        // Instability is rounded and shown against the break threshold. Drift is formatted with
        // one decimal under Locale.ROOT, so 1.234 prints as "1.2" with a dot on any server locale.
        lines.add(Component.translatable("quasium.ritual.report.instability",
                Math.round(run.instability()), RitualConfig.RITUAL_BREAK_THRESHOLD.getAsInt(),
                String.format(Locale.ROOT, "%.1f", run.drift())));

        // Ритм — такт и окно попадания
        lines.add(Component.translatable("quasium.ritual.report.rhythm",
                RitualMath.seconds(run.recipe().pulseMs()), run.recipe().windowMs()));

        // Средняя тяга против требуемой рецептом
        lines.add(Component.translatable("quasium.ritual.report.draft",
                Math.round(run.draftRate()), run.recipe().rate()));

        // Average kaif and the participant count come from the run's last per-second refresh.
        lines.add(Component.translatable("quasium.ritual.report.kaif",
                Math.round(run.averageKaif()), run.participants().size()));

        // The group size is the number of players with a hit inside the recent group window.
        if (run.group()) {
            lines.add(Component.translatable("quasium.ritual.report.group", run.puffers().size())
                    .withStyle(ChatFormatting.AQUA));
        }
        if (filter) {
            lines.add(Component.translatable("quasium.ritual.report.filter",
                    RitualConfig.FILTER_BONUS.getAsInt()));
        }
        if (run.starved()) {
            lines.add(Component.translatable("quasium.ritual.report.starved")
                    .withStyle(ChatFormatting.RED));
        }
    }
}
