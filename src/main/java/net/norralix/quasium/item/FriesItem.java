/*
 * Fries that give more when the eater is high enough on kaif. If the player's kaif reaches the
 * configured minimum, finishing the fries on the server adds extra food, applies Snacked for a
 * configured number of seconds, and shows an action-bar message. Normal eating then follows
 * through the base item. The tooltip quotes the threshold and duration from synced config values.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.Config;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * Fries: eaten with enough kaif (the munchies), they give extra food and the
 * Snacked effect for a configured number of seconds.
 */
public class FriesItem extends Item {

    /**
     * Saturation modifier for the extra munchies food, used alongside the configured food amount.
     */
    private static final float MUNCHIES_SATURATION = 0.6F;

    public FriesItem(Properties properties) {
        super(properties);
    }

    public static boolean munchies(Player player) {
        // The threshold is inclusive: kaif equal to the configured minimum already counts.
        return PlayerKaifData.getKaifValue(player) >= Config.FRIES_MUNCHIES_MIN_KAIF.getAsInt();
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The bonus runs only on the server and only with munchies. The base finishUsingItem below
        // runs in every case.
        if (!level.isClientSide && entity instanceof Player player && munchies(player)) {
            int seconds = Config.FRIES_KAIF_HOLD_SECONDS.getAsInt();
            player.getFoodData().eat(Config.FRIES_MUNCHIES_EXTRA_FOOD.getAsInt(), MUNCHIES_SATURATION);
            // Seconds become ticks at 20 per second, so 30 seconds is 600 ticks. The effect is
            // level I, not ambient and without particles, but shows its icon.
            player.addEffect(new MobEffectInstance(
                    ModEffects.SNACKED, seconds * 20, 0, false, false, true));
            player.displayClientMessage(
                    Component.translatable("quasium.message.fries.munchies", seconds), true);
        }
        return super.finishUsingItem(stack, level, entity);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("quasium.tooltip.fries",
                ConfigArgs.synced(Config.FRIES_MUNCHIES_MIN_KAIF),
                ConfigArgs.synced(Config.FRIES_KAIF_HOLD_SECONDS)).withStyle(ChatFormatting.GRAY));
    }
}
