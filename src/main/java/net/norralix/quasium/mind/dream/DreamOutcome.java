package net.norralix.quasium.mind.dream;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindRegistry;

/**
 * The possible dreams. Weights are read from the config at the moment of the
 * roll, so config changes take effect immediately.
 */
public enum DreamOutcome {
    /**
     * id() is built from the constant's name and used for translation keys, journal keys,
     * counters, triggers and lucid choices, so renaming a constant changes all of them.
     */
    INSPIRATION(MindConfig.WEIGHT_INSPIRATION, MindRegistry.DREAM_INSPIRATION),
    COMPASS(MindConfig.WEIGHT_COMPASS, MindRegistry.DREAM_COMPASS),
    RECIPE(MindConfig.WEIGHT_RECIPE, MindRegistry.DREAM_RECIPE),
    INSIGHT(MindConfig.WEIGHT_INSIGHT, MindRegistry.DREAM_INSIGHT),
    LUCID(MindConfig.WEIGHT_LUCID, MindRegistry.DREAM_LUCID);

    private final ModConfigSpec.IntValue weight;
    private final DeferredHolder<SoundEvent, SoundEvent> sound;

    DreamOutcome(ModConfigSpec.IntValue weight, DeferredHolder<SoundEvent, SoundEvent> sound) {
        this.weight = weight;
        this.sound = sound;
    }

    public String id() {
        // Locale.ROOT keeps the lower-casing independent of the default locale; INSIGHT always
        // becomes "insight".
        return name().toLowerCase(Locale.ROOT);
    }

    public Component title() {
        return Component.translatable("quasium.dream." + id());
    }

    /** Lucid dreams use their own weight for players with dream control. */
    int weight(boolean controlled) {
        // Dream control changes only LUCID's weight; every other outcome uses its own config
        // weight.
        return this == LUCID && controlled ? MindConfig.WEIGHT_LUCID_CONTROLLED.getAsInt() : weight.getAsInt();
    }

    SoundEvent sound() {
        return sound.get();
    }
}
