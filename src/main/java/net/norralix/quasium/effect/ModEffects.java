/*
 * Registers four mob effects in the "quasium" namespace through a deferred register, which only
 * takes effect once register() attaches it to the mod event bus. The two harmful effects also
 * carry attribute modifiers. The two beneficial ones have only a category and a color, so any
 * behaviour they have must come from code that checks for them. SmokeEffect exists only so
 * instances can be built, because MobEffect's constructor is protected.
 */
package net.norralix.quasium.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(
            Registries.MOB_EFFECT, "quasium");

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the final attribute by (1 + amount), so -0.8 leaves 20% of
     * the usual jump strength at the base level.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HEAVY = EFFECTS.register("heavy",
            () -> new SmokeEffect(MobEffectCategory.HARMFUL, 0x5A4A3A)
                    .addAttributeModifier(Attributes.JUMP_STRENGTH, id("heavy_jump"), -0.8,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * At the base level, speed is scaled by 1 - 0.9 = 0.1 and follow range by 1 - 1.0 = 0, which
     * leaves mobs with no range to track targets.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DROWSY = EFFECTS.register("drowsy",
            () -> new SmokeEffect(MobEffectCategory.HARMFUL, 0xB06CCF)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("drowsy_speed"), -0.9,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.FOLLOW_RANGE, id("drowsy_range"), -1.0,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    public static final DeferredHolder<MobEffect, MobEffect> ECHO_MUFFLE = EFFECTS.register("echo_muffle",
            () -> new SmokeEffect(MobEffectCategory.BENEFICIAL, 0x29DFEB));

    public static final DeferredHolder<MobEffect, MobEffect> SNACKED = EFFECTS.register("snacked",
            () -> new SmokeEffect(MobEffectCategory.BENEFICIAL, 0xE0A030));

    private ModEffects() {}

    /**
     * The namespaced ids keep these modifiers apart from other modifiers on the same attributes,
     * so they can be added and removed without touching each other.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    public static void register(IEventBus modEventBus) {
        EFFECTS.register(modEventBus);
    }

    /**
     * A bare subclass that only reaches the protected MobEffect constructor and adds no behaviour
     * of its own.
     */
    private static final class SmokeEffect extends MobEffect {
        private SmokeEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }
}
