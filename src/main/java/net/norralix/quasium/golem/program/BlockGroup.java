package net.norralix.quasium.golem.program;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** The sections blocks are grouped into, each optionally locked behind a research. */
public enum BlockGroup {
    ACTIONS(null), LOOPS("research_golems_counting"), CONDITIONS("research_golems_forks"),
    REDSTONE("research_golems_signal");

    /** The research that unlocks this section, or null for the actions section. */
    private final @Nullable ResourceLocation research;

    BlockGroup(@Nullable String research) {
        // Sections without a research stay unlocked; the others become ids in the quasium
        // namespace, e.g. LOOPS becomes quasium:research_golems_counting.
        this.research = research == null ? null : ResourceLocation.fromNamespaceAndPath("quasium", research);
    }

    public @Nullable ResourceLocation research() {
        return this.research;
    }

    public String key() {
        // Locale.ROOT keeps the lowercasing the same on every system locale, e.g. REDSTONE gives
        // quasium.program.group.redstone.
        return "quasium.program.group." + this.name().toLowerCase(Locale.ROOT);
    }
}
