/*
 * Applies a hookah puff's potion effects to a player from the bowl's contents. An incompatible mix
 * skips every effect and sends a message, plus nausea when the player's kaif value is negative
 * enough. A compatible bowl gives each group a duration proportional to its percentage of the puff
 * length, rounded up to whole seconds. Regular groups map their flavor to one effect. Self-mixed
 * groups get flavor-combination bonuses and their stored effects, lengthened by essence. Every
 * effect goes through stack, which extends an existing effect of the same amplifier instead of
 * replacing it.
 */
package net.norralix.quasium.hookah;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.util.HookahLogic;

import org.jetbrains.annotations.Nullable;

public final class PuffEffects {
    private static final int TICKS_PER_SECOND = 20;
    private static final int NAUSEA_SECONDS = 5;

    private PuffEffects() {}

    public static void apply(ServerPlayer player, int puffTicks, ModDataComponents.HookahBowlContents contents) {
        if (!contents.isCompatible()) {
            player.sendSystemMessage(Component.translatable("quasium.message.incompatible_mix_effects"));
            // The nausea is applied only when kaif is negative enough, so an incompatible bowl may
            // give the player nothing but the message.
            nauseaFromNegativeKaif(player);
            return;
        }
        Map<Integer, Integer> groupPercentages = contents.getGroupPercentages();
        // The percentage map is keyed by group index, so the loop walks indices; a group with no
        // map entry gets no effect.
        for (int groupIdx = 0; groupIdx < contents.groups().size(); groupIdx++) {
            Integer percentage = groupPercentages.get(groupIdx);
            if (percentage == null) {
                continue;
            }
            // The int product percentage × puffTicks is formed before the cast and rounded up to
            // whole seconds: 40% of a 60-tick puff is 2400 / 20 / 100 = 1.2, which becomes 2 s (40
            // ticks); even 1% of a 1-tick puff yields 1 s.
            int durationSeconds = (int) Math.ceil((double) (percentage * puffTicks) / TICKS_PER_SECOND / 100.0D);
            int durationTicks = durationSeconds * TICKS_PER_SECOND;
            // This happens only when percentage or puffTicks is zero or negative.
            if (durationTicks <= 0) {
                continue;
            }
            ModDataComponents.BowlTobaccoGroup group = contents.groups().get(groupIdx);
            if (group.isRegular()) {
                applyRegular(player, group, percentage, durationTicks);
            } else {
                applySelfMixed(player, group, durationTicks);
            }
        }
    }

    /**
     * Extends the effect only when the current one has the same amplifier and a finite duration;
     * the cap is the configured seconds × 20 ticks. Any other case, including a different
     * amplifier, adds a fresh effect of exactly ticks.
     */
    public static void stack(LivingEntity smoker, Holder<MobEffect> effect, int ticks, int amplifier) {
        MobEffectInstance current = smoker.getEffect(effect);
        boolean sameLevel = current != null && current.getAmplifier() == amplifier && !current.isInfiniteDuration();
        int duration = sameLevel
                ? HookahLogic.stackedEffectTicks(current.getDuration(), ticks, Config.PUFF_EFFECT_CAP_SECONDS.get() * TICKS_PER_SECOND)
                : ticks;
        smoker.addEffect(new MobEffectInstance(effect, duration, amplifier));
    }

    public static void nauseaFromNegativeKaif(ServerPlayer player) {
        int kaif = PlayerKaifData.getKaifValue(player);
        // Integer division sets the level: kaif -35 gives 3 (amplifier 2), kaif -5 gives 0 (no
        // effect), and kaif -50 or lower reaches the amplifier ceiling of 4.
        int nauseaLevel = kaif < 0 ? -kaif / 10 : 0;
        if (nauseaLevel <= 0) {
            return;
        }
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, NAUSEA_SECONDS * TICKS_PER_SECOND, Math.min(nauseaLevel - 1, 4)));
    }

    /**
     * This is a case-sensitive substring test, so compound flavor strings such as one holding both
     * "mint" and "lime" match.
     */
    public static boolean containsCitrus(String flavor) {
        return flavor.contains("lemon") || flavor.contains("lime")
                || flavor.contains("orange") || flavor.contains("grapefruit");
    }

    /**
     * Flavors with no mapping apply nothing; amplifier 1 needs a percentage above 70, so 70 gives
     * 0 and 71 gives 1.
     */
    private static void applyRegular(ServerPlayer player, ModDataComponents.BowlTobaccoGroup group, int percentage, int durationTicks) {
        Holder<MobEffect> effect = effectForFlavor(group.flavor());
        if (effect == null) {
            return;
        }
        stack(player, effect, durationTicks, percentage > 70 ? 1 : 0);
    }

    private static void applySelfMixed(ServerPlayer player, ModDataComponents.BowlTobaccoGroup group, int durationTicks) {
        String flavor = group.flavor();
        // Each essence unit adds 15%: with essence 2 and 40 ticks, the multiplier 1.3 gives 52
        // ticks; the max keeps the base duration if the product would be smaller.
        float essenceMultiplier = 1.0F + group.essenceAmount() * 0.15F;
        int mixTicks = Math.max(durationTicks, Math.round(durationTicks * essenceMultiplier));
        // The two combination checks are independent, so one flavor string can trigger both
        // bonuses.
        if (flavor.contains("mint") && containsCitrus(flavor)) {
            stack(player, MobEffects.MOVEMENT_SPEED, mixTicks, 1);
        }
        if (flavor.contains("berry") && flavor.contains("honey")) {
            stack(player, MobEffects.REGENERATION, mixTicks, 0);
        }
        // The strength bonus raises only the stored template effects, not the combination bonuses
        // above.
        int strengthBonus = group.strength() > 0.5F ? 1 : 0;
        for (MobEffectInstance template : group.effects()) {
            stack(player, template.getEffect(), mixTicks, template.getAmplifier() + strengthBonus);
        }
    }

    @Nullable
    private static Holder<MobEffect> effectForFlavor(String flavor) {
        // Unlike containsCitrus, this needs an exact match, so a compound flavor string maps to
        // null.
        return switch (flavor) {
            case "mint", "anise" -> MobEffects.MOVEMENT_SPEED;
            case "lemon", "lime", "orange", "grapefruit", "cinnamon" -> MobEffects.DAMAGE_BOOST;
            case "berry" -> MobEffects.JUMP;
            case "lavender", "rose" -> MobEffects.REGENERATION;
            case "cocoa", "coconut" -> MobEffects.DAMAGE_RESISTANCE;
            case "apple" -> MobEffects.HEALTH_BOOST;
            case "watermelon" -> MobEffects.WATER_BREATHING;
            case "grape" -> MobEffects.LUCK;
            case "cherry" -> MobEffects.NIGHT_VISION;
            case "vanilla" -> MobEffects.SLOW_FALLING;
            case "coffee" -> MobEffects.DIG_SPEED;
            default -> null;
        };
    }
}
