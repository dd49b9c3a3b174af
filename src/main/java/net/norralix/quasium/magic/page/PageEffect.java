package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.util.ExtraCodecs;
import net.norralix.quasium.magic.NoteType;

/**
 * An effect layer of a page, tied to one note. Its target defaults to foe.
 *
 * @param note     which note the layer listens to
 * @param volume   volume of the layer
 * @param cooldown seconds the layer rests after a cast
 * @param params   effect specific numbers, each with a fallback in the effect code
 * @param unlock   unlock id, "start" by default
 * @param order    ordering value, 0 by default
 */
public record PageEffect(
        NoteType note,
        int volume,
        float cooldown,
        PageTarget target,
        Map<String, Float> params,
        String unlock,
        int order
) {
    /**
     * Note and volume are required and volume cannot be negative; the cooldown must lie in 0 to
     * 600 seconds, and other missing fields take the defaults shown.
     */
    public static final Codec<PageEffect> CODEC = RecordCodecBuilder.create(i -> i.group(
            NoteType.CODEC.fieldOf("note").forGetter(PageEffect::note),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("volume").forGetter(PageEffect::volume),
            Codec.floatRange(0.0F, 600.0F).optionalFieldOf("cooldown", 1.0F).forGetter(PageEffect::cooldown),
            PageTarget.CODEC.optionalFieldOf("target", PageTarget.FOE).forGetter(PageEffect::target),
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT).optionalFieldOf("params", Map.of()).forGetter(PageEffect::params),
            Codec.STRING.optionalFieldOf("unlock", "start").forGetter(PageEffect::unlock),
            Codec.INT.optionalFieldOf("order", 0).forGetter(PageEffect::order)
    ).apply(i, PageEffect::new));

    /**
     * A stored entry always wins, even when it equals the fallback; only an absent key falls back.
     */
    public float param(String key, float fallback) {
        Float value = this.params.get(key);
        return value == null ? fallback : value;
    }

    public int cooldownTicks() {
        // 20 ticks per second, rounded: 1.5 s gives 30 ticks, 0.03 s rounds to 1 and the 600 s top
        // gives 12000.
        return Math.round(this.cooldown * 20.0F);
    }
}
