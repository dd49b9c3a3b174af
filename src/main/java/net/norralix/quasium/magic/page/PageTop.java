/*
 * Describes one top as data decoded through its codec. PageRules checks each named top's unlock,
 * and the compiler counts tops per form using fits. Only volume is required; every other field
 * falls back to a default.
 */
package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.util.ExtraCodecs;

/** A top: its volume, how many may be stacked, note cost, parameter scales and additions, the
 *  forms it fits ({@code []} = any), its unlock and its sort order. */
public record PageTop(int volume, int max, int noteCost, Map<String, Float> scale, Map<String, Float> add,
                      List<String> forms, String unlock, int order) {

    /**
     * Decoding fails on a negative volume or note_cost, or on a max below 1. Left out, max is 1,
     * the maps and the form list are empty, unlock is START and order is 0, so a top with no
     * unlock is open to everyone.
     */
    public static final Codec<PageTop> CODEC = RecordCodecBuilder.create(i -> i.group(
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("volume").forGetter(PageTop::volume),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("max", 1).forGetter(PageTop::max),
            ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("note_cost", 0).forGetter(PageTop::noteCost),
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT).optionalFieldOf("scale", Map.of()).forGetter(PageTop::scale),
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT).optionalFieldOf("add", Map.of()).forGetter(PageTop::add),
            Codec.STRING.listOf().optionalFieldOf("forms", List.of()).forGetter(PageTop::forms),
            Codec.STRING.optionalFieldOf("unlock", PageUnlocks.START).forGetter(PageTop::unlock),
            Codec.INT.optionalFieldOf("order", 0).forGetter(PageTop::order)
    ).apply(i, PageTop::new));

    /**
     * Exact string match on the form key: forms [] fits every form including "seal", while forms
     * ["seal"] fits only seal pages.
     */
    public boolean fits(String form) {
        return forms.isEmpty() || forms.contains(form);
    }
}
