package net.norralix.quasium.data;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Handles Kaif ability buffs.
 *
 * Abilities (level >= 20):  haste — dig speed
 * Abilities (level >= 40):  night vision
 * Abilities (level >= 60):  regeneration
 * Abilities (level >= 80):  resistance — damage resistance
 */
public class KaifAbilitiesHandler {
    /**
     * Thresholds are inclusive. getActiveAbilityNames reads the same constants, so the effects
     * granted and the names listed stay in step.
     */
    private static final int MIN_KAIF_HASTE = 20;
    private static final int MIN_KAIF_NIGHT_VISION = 40;
    private static final int MIN_KAIF_REGENERATION = 60;
    private static final int MIN_KAIF_RESISTANCE = 80;

    /**
     * Persistent-data flags that record which abilities are currently granted. They survive
     * relogs, so the gain message is sent once per crossing, not every tick.
     */
    private static final String KAIF_ABILITY_HASTE_KEY = "QuasiumKaifAbilityHaste";
    private static final String KAIF_ABILITY_NIGHT_VISION_KEY = "QuasiumKaifAbilityNightVision";
    private static final String KAIF_ABILITY_REGENERATION_KEY = "QuasiumKaifAbilityRegeneration";
    private static final String KAIF_ABILITY_RESISTANCE_KEY = "QuasiumKaifAbilityResistance";

    /**
     * Private constructor to prevent instantiation of the class.
     */
    private KaifAbilitiesHandler() { }

    /**
     * Static method to tick the Kaif abilities handler.
     * @param serverPlayer The ServerPlayer instance for which the Kaif abilities are being handled.
     */
    public static void tick(ServerPlayer serverPlayer) {
        int kaifLevel = PlayerKaifData.getKaifValue(serverPlayer);
        // A level of exactly 0 skips every check, leaving flags and effects as they were.
        if (kaifLevel == 0) return;

        applyOrRemoveAbility(serverPlayer, kaifLevel, MIN_KAIF_HASTE, MobEffects.DIG_SPEED, KAIF_ABILITY_HASTE_KEY, Component.translatable("quasium.ability.haste"), Component.translatable("quasium.ability.haste_desc"));
        applyOrRemoveAbility(serverPlayer, kaifLevel, MIN_KAIF_NIGHT_VISION, MobEffects.NIGHT_VISION, KAIF_ABILITY_NIGHT_VISION_KEY, Component.translatable("quasium.ability.night_vision"), Component.translatable("quasium.ability.night_vision_desc"));
        applyOrRemoveAbility(serverPlayer, kaifLevel, MIN_KAIF_REGENERATION, MobEffects.REGENERATION, KAIF_ABILITY_REGENERATION_KEY, Component.translatable("quasium.ability.regeneration"), Component.translatable("quasium.ability.regeneration_desc"));
        applyOrRemoveAbility(serverPlayer, kaifLevel, MIN_KAIF_RESISTANCE, MobEffects.DAMAGE_RESISTANCE, KAIF_ABILITY_RESISTANCE_KEY, Component.translatable("quasium.ability.resistance"), Component.translatable("quasium.ability.resistance_desc"));
    }

    /**
     * Acts when the flag and the level disagree. Granting adds a 600-tick (30-second)
     * level-I effect and sets the flag. While the level stays high enough, the effect is added again
     * once it has worn off. Falling below the threshold removes that effect and clears
     * the flag. While the state matches and the effect is active, nothing is done.
     */
    private static void applyOrRemoveAbility(ServerPlayer serverPlayer,
                                              int kaifLevel,
                                              int requiredLevel,
                                              Holder<MobEffect> effect,
                                              String nbtKey,
                                              Component abilityName,
                                              @SuppressWarnings("unused") Component abilityDesc) {
        boolean shouldHave = kaifLevel >= requiredLevel;
        boolean hadAbility = serverPlayer.getPersistentData().getBoolean(nbtKey);

        if (shouldHave && !hadAbility) {
            serverPlayer.addEffect(new MobEffectInstance(effect, 600, 0));
            serverPlayer.getPersistentData().putBoolean(nbtKey, true);
            serverPlayer.sendSystemMessage(Component.translatable("quasium.ability.gained", abilityName));
        } else if (shouldHave && !serverPlayer.hasEffect(effect)) {
            serverPlayer.addEffect(new MobEffectInstance(effect, 600, 0));
        } else if (!shouldHave && hadAbility) {
            // removeEffect drops any active instance of this effect, whatever applied it.
            serverPlayer.removeEffect(effect);
            serverPlayer.getPersistentData().putBoolean(nbtKey, false);
        }
    }

    /**
     * Returns the rank information for a given Kaif level, including the translation key and color.
     * @param kaifValue The Kaif level for which to get the rank information.
     * @return A RankInfo record containing the translation key and color for the rank.
     */
    public static RankInfo getKaifRank(int kaifValue) {
        // Bounds are strict, so each boundary value belongs to the higher rank: -80 is severe
        // withdrawal, 0 is relaxed and 100 is max. Colors are 0xRRGGBB.
        if (kaifValue < -80) return new RankInfo("quasium.rank.overdose", 0xFF0000);
        if (kaifValue < -50) return new RankInfo("quasium.rank.severe_withdrawal", 0xAA0000);
        if (kaifValue < -20) return new RankInfo("quasium.rank.withdrawal", 0x888888);
        if (kaifValue < 0) return new RankInfo("quasium.rank.sober", 0xAAAAAA);
        if (kaifValue < 20) return new RankInfo("quasium.rank.relaxed", 0x88CC88);
        if (kaifValue < 40) return new RankInfo("quasium.rank.warm", 0x88CCFF);
        if (kaifValue < 60) return new RankInfo("quasium.rank.flight", 0xFFAA00);
        if (kaifValue < 80) return new RankInfo("quasium.rank.trance", 0xFF66AA);
        if (kaifValue < 100) return new RankInfo("quasium.rank.euphoria", 0xFFDD00);
        return new RankInfo("quasium.rank.max", 0xFF4444);
    }

    /**
     * Returns a list of active ability names based on the current Kaif level.
     * @param kaifValue The current Kaif level.
     * @param out The list to which active ability names will be added.
     */
    public static void getActiveAbilityNames(int kaifValue, List<Component> out) {
        // Appends without clearing out; callers pass an empty list to get only these names.
        if (kaifValue >= MIN_KAIF_HASTE) out.add(Component.translatable("quasium.ability.haste"));
        if (kaifValue >= MIN_KAIF_NIGHT_VISION) out.add(Component.translatable("quasium.ability.night_vision"));
        if (kaifValue >= MIN_KAIF_REGENERATION) out.add(Component.translatable("quasium.ability.regeneration"));
        if (kaifValue >= MIN_KAIF_RESISTANCE) out.add(Component.translatable("quasium.ability.resistance"));
    }

    /**
     * Record to hold rank information, including a translation key and a color code.
     * @param translationKey The translation key for the rank's display name.
     * @param color The color code associated with the rank.
     */
    public record RankInfo(String translationKey, int color) {}
}
