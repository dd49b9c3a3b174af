package net.norralix.quasium.mind;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.mind.dream.DreamOutcome;
import net.norralix.quasium.mind.research.Perk;

/**
 * Sprite locations for the mind UI's icons (perks, titles, dream outcomes), all under
 * {@code quasium:mind/}.
 *
 * <ul>
 *   <li>{@code perk/<id>}      — a perk's icon (id = {@code Perk.id()})</li>
 *   <li>{@code title/<id>}     — a title's icon (id = {@code Titles.id()})</li>
 *   <li>{@code dream/<id>}     — a dream outcome's art (id = {@code DreamOutcome.id()})</li>
 *   <li>{@code dream/panel}    — the dream panel</li>
 *   <li>{@code dream/nightmare} — the nightmare art</li>
 * </ul>
 */
public final class MindIcons {
    private MindIcons() {
    }

    public static final ResourceLocation DREAM_PANEL = sprite("dream/panel");
    public static final ResourceLocation NIGHTMARE = sprite("dream/nightmare");

    /**
     * Every sprite lives under quasium:mind/, e.g. "dream/panel" becomes quasium:mind/dream/panel.
     */
    private static ResourceLocation sprite(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", "mind/" + path);
    }

    /**
     * The id becomes part of a resource path, so it must use only valid path characters or the
     * location throws.
     */
    public static ResourceLocation perk(Perk perk) {
        return sprite("perk/" + perk.id());
    }

    public static ResourceLocation title(Titles title) {
        return sprite("title/" + title.id());
    }

    public static ResourceLocation dream(DreamOutcome outcome) {
        return sprite("dream/" + outcome.id());
    }
}
