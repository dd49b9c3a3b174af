package net.norralix.quasium.tea;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.ecology.EcologyConfig;

@EventBusSubscriber(modid = "quasium")
public class VigorEffect extends MobEffect {
    public VigorEffect() {
        super(MobEffectCategory.BENEFICIAL, COLOR);
    }

    /*
     * +KAIF while dosed is spread across the effect's lifetime as several small
     * discrete additions, at most one per second.
     */
    public static int kaifEveryTicks() {
        int total = EcologyConfig.TEA_KAIF.getAsInt();
        if (total <= 0) {
            return 0;
        }
        // Integer division spreads TEA_KAIF over the effect's length, e.g. 60 seconds and 5 kaif
        // give 1200 / 5 = 240 ticks; the floor of 20 keeps it to one addition per second. A zero
        // or negative total returns 0, meaning no additions.
        return Math.max(SECOND, EcologyConfig.VIGOR_SECONDS.getAsInt() * SECOND / total);
    }

    /*
     * Overdose is held back while the player is under the effect.
     */
    public static boolean pausesOverdose(Player player) {
        return player.hasEffect(TeaBlocks.VIGOR);
    }

    // Interval, in remaining effect ticks, between withdrawal additions.
    public static final int WITHDRAWAL_TICKS = 600;

    private static final int COLOR = 0xC8823C;
    private static final int SECOND = 20;

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Effect ticks run only when the remaining duration is a whole second, so both checks
        // below only ever see multiples of 20.
        return duration % SECOND == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Only server players gain kaif. Returning true for any other entity keeps the effect
        // running.
        if (entity instanceof ServerPlayer player) {
            MobEffectInstance vigor = player.getEffect(TeaBlocks.VIGOR);
            if (vigor == null) {
                return true;
            }

            int left = vigor.getDuration();
            int kaif = kaifEveryTicks();
            // An addition happens on the one applied tick that lies less than 20 ticks above each
            // multiple of the interval. For example, an interval of 30 fires at 120, 100, 60 and
            // 40 ticks left.
            if (kaif > 0 && left % kaif < SECOND) {
                PlayerKaifData.addKaif(player, 1);
            }

            /*
             * The withdrawal: while kaif is below zero, every WITHDRAWAL_TICKS of the
             * effect's remaining duration adds the configured extra. Quantised to whole
             * intervals and measured from the remaining duration.
             */
            int penalty = EcologyConfig.VIGOR_WITHDRAWAL_MULTIPLIER.getAsInt() - 1;
            // A multiplier of 1 or less gives no penalty. 600 is a multiple of 20, so this lines
            // up with the applied ticks and fires every 30 seconds of remaining time.
            if (penalty > 0 && left % (WITHDRAWAL_TICKS) == 0 && PlayerKaifData.getKaifValue(player) < 0) {
                PlayerKaifData.addKaif(player, penalty);
            }
        }
        return true;
    }

    /*
     * Nausea cannot be applied while the player is under the effect.
     */
    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (event.getEffectInstance().is(MobEffects.CONFUSION) && event.getEntity().hasEffect(TeaBlocks.VIGOR)) {
            // The effect only blocks new nausea from being applied. Nausea the player already has
            // is left alone.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }
}
