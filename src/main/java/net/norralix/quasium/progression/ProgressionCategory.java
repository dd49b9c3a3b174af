package net.norralix.quasium.progression;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The tabs of the progression book, in declaration order. The research tabs
 * form a separate side of the book.
 */
public enum ProgressionCategory {
    /**
     * Declaration order is tab order, so reordering constants reorders the tabs and the lists from
     * side.
     */
    START("dikar_seeds"),
    HOOKAH("hookah_pipe"),
    KAIF("kaifometer"),
    QUASIUM("quasiumingot"),
    SMOKECRAFT("note_jar"),
    DRAFT("bellows"),
    GOLEMS("clay_golem"),
    /**
     * Contains a colon, so this id is parsed as written instead of being put under quasium.
     */
    PATCH_NOTES("minecraft:writable_book"),

    RESEARCH_SMOKE("focus_upgrade_resonator", true),
    RESEARCH_NOTES("distillation_cube", true),
    RESEARCH_DRAFT("quasium_pipe", true),
    RESEARCH_SMOG("ventilation", true),
    RESEARCH_MIND("treatise", true),
    RESEARCH_DREAMS("minecraft:red_bed", true),
    RESEARCH_GOLEMS("program_card", true),
    RESEARCH_MIRROR("smokeland_hook", true);

    /** Tab icon; ids without a namespace belong to the mod. */
    private final ResourceLocation icon;
    private final boolean research;

    ProgressionCategory(String icon) {
        this(icon, false);
    }

    ProgressionCategory(String icon, boolean research) {
        // An icon that is not a valid resource location makes parse throw, which fails loading of
        // the whole enum.
        this.icon = icon.contains(":")
                ? ResourceLocation.parse(icon)
                : ResourceLocation.fromNamespaceAndPath("quasium", icon);
        this.research = research;
    }

    /** The lower-case name used as the category id. */
    public String id() {
        // Locale.ROOT keeps the result the same under any default locale. For example, PATCH_NOTES
        // gives "patch_notes".
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String translationKey() {
        // For example, RESEARCH_MIND gives "quasium.progression.category.research_mind".
        return "quasium.progression.category." + id();
    }

    public ResourceLocation icon() {
        return icon;
    }

    public boolean research() {
        return research;
    }

    /** The categories of one side of the book, in declaration order. */
    public static List<ProgressionCategory> side(boolean research) {
        return java.util.Arrays.stream(values())
                .filter(category -> category.research == research)
                .toList();
    }

    public static java.util.Optional<ProgressionCategory> byId(String id) {
        // The match is exact and case-sensitive, so "START" finds nothing.
        for (ProgressionCategory category : values()) {
            if (category.id().equals(id)) {
                return java.util.Optional.of(category);
            }
        }
        return java.util.Optional.empty();
    }
}
