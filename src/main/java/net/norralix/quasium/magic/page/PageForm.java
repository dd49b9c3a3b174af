package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.util.ExtraCodecs;
import net.norralix.quasium.magic.SpellForm;

/**
 * A shape of hookah smoke for a page.
 *
 * @param shape  the shape of smoke
 * @param volume volume of the shape
 * @param params shape specific numbers, each with a fallback in the shape code
 * @param unlock unlock id, "start" by default
 * @param order  ordering value, 0 by default
 */
public record PageForm(
        SpellForm shape,
        int volume,
        Map<String, Float> params,
        String unlock,
        int order
) {
    /**
     * Shape and a non negative volume are required; params, unlock and order fall back to an empty
     * map, "start" and 0.
     */
    public static final Codec<PageForm> CODEC = RecordCodecBuilder.create(i -> i.group(
            SpellForm.CODEC.fieldOf("shape").forGetter(PageForm::shape),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("volume").forGetter(PageForm::volume),
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT).optionalFieldOf("params", Map.of()).forGetter(PageForm::params),
            Codec.STRING.optionalFieldOf("unlock", "start").forGetter(PageForm::unlock),
            Codec.INT.optionalFieldOf("order", 0).forGetter(PageForm::order)
    ).apply(i, PageForm::new));
}
