/*
 * Drives the two boss bars of a running ritual: a progress bar titled with the ritual's display
 * name, and an instability bar scaled against the configured break threshold. Each update call
 * refreshes both bars' values, colour and text, then matches each bar's viewers to the given
 * participant list. hide removes every viewer from both bars.
 */
package net.norralix.quasium.ritual.brazier;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.norralix.quasium.ritual.RitualConfig;

/**
 * The two boss bars a running ritual puts up — recipe progress, and instability toward the
 * configured break threshold. Both are shown to the current participants.
 */
final class RitualBars {
    private final Component name;
    private final ServerBossEvent progress;
    private final ServerBossEvent instability;

    RitualBars(ResourceLocation ritual) {
        this.name = RitualRun.displayName(ritual);
        this.progress = new ServerBossEvent(name, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
        this.instability = new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    void update(List<ServerPlayer> participants, float progressFraction, float unstableness, boolean group, boolean starved) {
        // Instability as a fraction of the break threshold, capped at 1; for example, 30 against a
        // threshold of 50 gives 0.6.
        float m = Math.min(1.0F, unstableness / RitualConfig.RITUAL_BREAK_THRESHOLD.getAsInt());
        progress.setProgress(Math.min(1.0F, progressFraction));

        // Starved takes precedence over group when both are set.
        String line = starved ? "quasium.ritual.bar.progress_starved"
                : group ? "quasium.ritual.bar.progress_group" : "quasium.ritual.bar.progress";
        // The percentage uses the uncapped fraction, so 1.05 shows 105 while the bar itself stays
        // full.
        progress.setName(Component.translatable(line, name, Math.round(progressFraction * 100)));

        instability.setProgress(m);
        // Below 0.5 is green, below 0.8 is yellow, otherwise red; 0.6 is yellow.
        instability.setColor(m < 0.5F ? BossEvent.BossBarColor.GREEN
                : m < 0.8F ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.RED);
        instability.setName(Component.translatable("quasium.ritual.bar.instability",
                Math.round(unstableness), RitualConfig.RITUAL_BREAK_THRESHOLD.getAsInt()));

        follow(progress, participants);
        follow(instability, participants);
    }

    void hide() {
        progress.removeAllPlayers();
        instability.removeAllPlayers();
    }

    /**
     * Adds listed players not yet watching, removes watchers no longer listed, and leaves the rest
     * untouched.
     */
    private static void follow(ServerBossEvent bar, List<ServerPlayer> players) {
        Set<ServerPlayer> current = new HashSet<>(bar.getPlayers());
        for (ServerPlayer player : players) {
            if (!current.remove(player)) bar.addPlayer(player);
        }
        current.forEach(bar::removePlayer);
    }
}
