package net.norralix.quasium.client.tetrad;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.Accord;
import net.norralix.quasium.magic.page.PageEffect;
import net.norralix.quasium.magic.page.PageForm;
import net.norralix.quasium.magic.page.PageLabels;
import net.norralix.quasium.magic.page.PageTop;
import net.norralix.quasium.mind.client.ResearchLocks;

import org.jetbrains.annotations.Nullable;

/**
 * The tooltip texts for parts, shown whether or not a part can be used: the
 * full description of what it does, stats included, with the reason it can
 * not be used appended where one is given.
 */
final class PartInfo {
    /**
     * How wide the description is allowed to run before it wraps.
     */
    private static final int WIDTH = 190;

    /**
     * Unlock strings carry their argument after these prefixes, as in "research:<location>" or
     * "note:<id>"; the argument is cut off by the prefix's length.
     */
    private static final String RESEARCH = "research:";
    private static final String NOTE = "note:";

    private PartInfo() {}

    /**
     * Builds the tooltip text for a base.
     *
     * @param font page font
     * @param id page id
     * @param page page data
     * @param refusal reason it can not be used, or null
     * @return the wrapped tooltip text
     */
    static List<FormattedCharSequence> form(Font font, String id, PageForm page, @Nullable Component refusal) {
        // A base has volume as its only stat line.
        return lines(font, PageLabels.form(id),
                List.of(volume(page.volume())),
                "quasium.page.form." + id + ".desc", refusal);
    }

    /**
     * Builds the tooltip text for a heart.
     *
     * @param font page font
     * @param id page id
     * @param page page data
     * @param refusal reason it can not be used, or null
     * @return the wrapped tooltip text
     */
    static List<FormattedCharSequence> effect(Font font, String id, PageEffect page, @Nullable Component refusal) {
        // Stat lines run volume, then note, then cooldown, in this order.
        List<Component> stats = List.of(
                volume(page.volume()),
                Component.translatable("quasium.tetrad.stat.note", page.note().displayName()),
                Component.translatable("quasium.tetrad.stat.cooldown", PageFacts.number(page.cooldown())));
        // The color goes on a copy, so the component PageLabels returns is left unstyled.
        return lines(font, PageLabels.effect(id).copy().withColor(page.note().color()), stats,
                "quasium.page.effect." + id + ".desc", refusal);
    }

    /**
     * Builds the tooltip text for a top.
     *
     * @param font page font
     * @param id page id
     * @param page page data
     * @param refusal reason it can not be used, or null
     * @return the wrapped tooltip text
     */
    static List<FormattedCharSequence> top(Font font, String id, PageTop page, @Nullable Component refusal) {
        var stats = new ArrayList<Component>();
        // Note cost joins the volume line only when above zero; zero or less shows plain volume.
        stats.add(page.noteCost() > 0
                ? Component.translatable("quasium.tetrad.stat.volume_notes", page.volume(), page.noteCost())
                : volume(page.volume()));
        // A max of one or less is left unsaid.
        if (page.max() > 1) {
            stats.add(Component.translatable("quasium.tetrad.stat.max", page.max()));
        }
        // Allowed bases are joined with ", ", e.g. two bases read "A, B"; the line is skipped when
        // the list is empty.
        if (!page.forms().isEmpty()) {
            var forms = Component.empty();
            for (int i = 0; i < page.forms().size(); i++) {
                if (i > 0) {
                    forms.append(", ");
                }
                forms.append(PageLabels.form(page.forms().get(i)));
            }
            stats.add(Component.translatable("quasium.tetrad.stat.forms", forms));
        }
        return lines(font, PageLabels.top(id), stats, "quasium.page.top." + id + ".desc", refusal);
    }

    /**
     * Builds the tooltip text for an accord, a pair of notes.
     *
     * @param font page font
     * @param id page id
     * @param page page data
     * @return the wrapped tooltip text
     */
    static List<FormattedCharSequence> accord(Font font, String id, Accord page) {
        Component pair = Component.translatable("quasium.tetrad.stat.pair",
                page.first().displayName(), page.second().displayName());
        // An accord is never refused, so no refusal line is passed.
        return lines(font, PageLabels.accord(id).copy().withColor(page.color()), List.of(pair),
                "quasium.page.accord." + id + ".desc", null);
    }

    /**
     * Tooltip text around a bare title, for things with no page behind them
     * (the slots of the pyramid).
     *
     * @param font page font
     * @param title title line
     * @param body body text
     * @return the wrapped tooltip text
     */
    static List<FormattedCharSequence> text(Font font, Component title, Component body) {
        var lines = new ArrayList<FormattedCharSequence>();
        lines.add(title.getVisualOrderText());
        lines.addAll(font.split(body.copy().withStyle(ChatFormatting.GRAY), WIDTH));
        return lines;
    }

    /**
     * Words for an unlock gate, for anything that has to say what a part is
     * waiting on.
     *
     * @param unlock gate: start, found, a research, or a note
     * @return words for the gate, or null for the start gate
     */
    @Nullable
    static Component unlock(String unlock) {
        // The start gate has nothing to say, so callers get null and add no line.
        if ("start".equals(unlock)) {
            return null;
        }
        if ("found".equals(unlock)) {
            return Component.translatable("quasium.tetrad.unlock.found");
        }
        // A research gate whose location does not parse falls through to the unknown words.
        if (unlock.startsWith(RESEARCH)) {
            ResourceLocation research = ResourceLocation.tryParse(unlock.substring(RESEARCH.length()));
            if (research != null) {
                return ResearchLocks.needs(research);
            }
        }
        // A note id that NoteType does not know also falls through to the unknown words.
        if (unlock.startsWith(NOTE)) {
            NoteType note = NoteType.byId(unlock.substring(NOTE.length()));
            if (note != null) {
                return Component.translatable("quasium.tetrad.unlock.note", note.displayName());
            }
        }
        return Component.translatable("quasium.tetrad.unlock.unknown");
    }

    private static Component volume(int ml) {
        return Component.translatable("quasium.tetrad.stat.volume", ml);
    }

    /**
     * Lines come out as title, stats, wrapped description, then the refusal in red, wrapped, only
     * when one is given.
     */
    private static List<FormattedCharSequence> lines(Font font, Component name, List<Component> stats, String descKey,
            @Nullable Component refusal) {
        var lines = new ArrayList<FormattedCharSequence>();
        lines.add(name.getVisualOrderText());
        // Stats are not wrapped: each stays one gray line whatever its width.
        stats.forEach(stat -> lines.add(stat.copy().withStyle(ChatFormatting.GRAY).getVisualOrderText()));
        lines.addAll(font.split(Component.translatable(descKey), WIDTH));
        if (refusal != null) {
            lines.addAll(font.split(refusal.copy().withStyle(ChatFormatting.RED), WIDTH));
        }
        return lines;
    }
}
