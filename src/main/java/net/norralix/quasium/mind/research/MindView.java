/*
 * Bundles one player's kaif, insight, studied node ids, chosen school and flags into a record that
 * ResearchRules reads for costs, the school gate and requirement lines, and that Research builds
 * once before studying a node.
 */
package net.norralix.quasium.mind.research;

import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.mind.MindData;

/**
 * Snapshot of a player's research state, read by the {@link ResearchRules} cost and requirement checks.
 */
public record MindView(
        Player player,
        int kaif,
        int insight,
        Set<String> researched,
        String school,
        Set<String> flags) {

    public static final String TEA = "tea";
    public static final String HOOKAH = "hookah";

    /**
     * Kaif, insight and the school string are copied at call time and do not follow later changes,
     * so take a fresh view after changing the player's data.
     */
    public static MindView of(Player player) {
        return new MindView(
                player,
                PlayerKaifData.getKaifValue(player),
                PlayerMagicData.getInsight(player),
                MindData.strings(player, "Research"),
                MindData.root(player).getString("School"),
                MindData.strings(player, "Flags")
        );
    }

    public boolean researched(String nodeId) {
        return researched.contains(nodeId);
    }

    public boolean flag(String flag) {
        return flags.contains(flag);
    }

    /**
     * An empty school, as stored before a pick, makes both tea() and hookah() false.
     */
    public boolean tea() {
        return TEA.equals(school);
    }

    public boolean hookah() {
        return HOOKAH.equals(school);
    }
}
