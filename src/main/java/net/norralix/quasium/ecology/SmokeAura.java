/*
 * Raises positive kaif gains on the server by a configured percentage when the chunk under the
 * player has reached the density threshold. thick, bonusPct and boosted are public, so other gains
 * can apply the same density rule with their own bonus setting.
 */
package net.norralix.quasium.ecology;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.norralix.quasium.api.KaifChangeEvent;

/**
 * Если дым у игрока под ногами не реже {@link EcologyConfig#BONUS_THRESHOLD},
 * прирост кайфа в {@link KaifChangeEvent} получает бонус.
 */
@EventBusSubscriber(modid = "quasium")
public final class SmokeAura {

    private SmokeAura() {
    }

    public static boolean thick(Level level, BlockPos pos) {
        return SmokeDensity.get(level, pos) >= EcologyConfig.BONUS_THRESHOLD.getAsInt();
    }

    public static int bonusPct(Level level, BlockPos pos, ModConfigSpec.IntValue bonus) {
        return thick(level, pos) ? bonus.getAsInt() : 0;
    }

    public static int boosted(Level level, BlockPos pos, int amount, ModConfigSpec.IntValue bonus) {
        // The bonus percentage and a fresh random roll in [0, 1) from the level are passed to
        // SmogMath.withBonus, which computes the final amount.
        return SmogMath.withBonus(amount, bonusPct(level, pos, bonus), level.random.nextDouble());
    }

    @SubscribeEvent
    public static void onKaifChange(KaifChangeEvent event) {
        Player player = event.player();
        // Losses, zero changes and client-side events are left untouched.
        if (event.delta() <= 0 || player.level().isClientSide) return;

        event.setDelta(boosted(player.level(), player.blockPosition(), event.delta(), EcologyConfig.BONUS_KAIF_PCT));
    }
}
