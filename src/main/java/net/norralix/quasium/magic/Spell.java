/*
 * Holds one spell as decoded from a data file. The accessors for params, durations and the
 * cooldown turn the file's values into what callers need, converting seconds to ticks at 20 per
 * second.
 */
package net.norralix.quasium.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;

/**
 * A spell loaded from data: its form, the inputs it needs, its costs, its action with
 * tuning parameters, and its color.
 */
public record Spell(SpellForm form, List<Map<String, Integer>> inputs, int lungs, float grams,
                    float cooldown, int kaif, boolean hidden, String action,
                    Map<String, Float> params, int color) {
    /**
     * Form, inputs, lungs, grams and action are required. Cooldown defaults to 1.0 second, kaif to
     * 0, hidden to false and params to empty. Each input map needs positive counts, lungs must be
     * non-negative and grams must lie in 0 to 64. Color is read as a text color and kept as its
     * RGB int.
     */
    public static final Codec<Spell> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            SpellForm.CODEC.fieldOf("form").forGetter(Spell::form),
            Codec.unboundedMap(Codec.STRING, ExtraCodecs.POSITIVE_INT).listOf().fieldOf("inputs").forGetter(Spell::inputs),
            ExtraCodecs.NON_NEGATIVE_INT.fieldOf("lungs").forGetter(Spell::lungs),
            Codec.floatRange(0, 64).fieldOf("grams").forGetter(Spell::grams),
            Codec.FLOAT.optionalFieldOf("cooldown", 1.0F).forGetter(Spell::cooldown),
            Codec.INT.optionalFieldOf("kaif", 0).forGetter(Spell::kaif),
            Codec.BOOL.optionalFieldOf("hidden", false).forGetter(Spell::hidden),
            Codec.STRING.fieldOf("action").forGetter(Spell::action),
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT).optionalFieldOf("params", Map.of()).forGetter(Spell::params),
            TextColor.CODEC.xmap(TextColor::getValue, TextColor::fromRgb).optionalFieldOf("color", 13421772).forGetter(Spell::color)
    ).apply(instance, Spell::new));

    /** A tuning number from the file, the default covering the omission. */
    public float param(String key, float fallback) {
        // A key absent from params returns the fallback.
        Float value = params.get(key);
        return value == null ? fallback : value;
    }

    /** A duration stated in seconds, returned in ticks. */
    public int ticks(String key, float fallbackSeconds) {
        // Rounds to the nearest tick: 1.5 s gives 30, and 0.03 s gives 0.6, which rounds to 1.
        return Math.round(param(key, fallbackSeconds) * 20);
    }

    /** The file's cooldown in ticks. */
    public int cooldownTicks() {
        // The default of 1.0 gives 20 ticks, and 0.49 gives 9.8, which rounds to 10.
        return Math.round(cooldown * 20);
    }

    public static MutableComponent displayName(ResourceLocation id) {
        // Only the path forms the key, so ids with the same path in different namespaces share one
        // name.
        return Component.translatable("quasium.spell." + id.getPath());
    }
}
