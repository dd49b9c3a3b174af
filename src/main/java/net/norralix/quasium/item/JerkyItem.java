/*
 * Jerky whose dryness is stored as a percent in DRYING_PROGRESS and read as 100 when absent.
 * calculateKaif turns dryness into a signed kaif amount. finishUsingItem applies that amount on
 * the server when the jerky is eaten, and the tooltip shows it in advance. The same value also
 * sets the item bar's width and hue. dryingTime is only stored and returned here.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;

/**
 * Jerky whose degree of dryness (a percent stored in a data component) decides how much kaif
 * is gained or lost when it is eaten.
 */
public class JerkyItem extends Item {
    /**
     * Minimum degree of dryness (percent) at which eating the jerky gives kaif instead of costing it.
     */
    public static final int SAFE_DRYING_PERCENT = 70;
    /**
     * Upper clamp for the degree of dryness.
     */
    public static final int MAX_DRYING_PERCENT = 150;

    /**
     * Set once in the constructor; this class reads it only through the getter.
     */
    private final int dryingTime;

    public JerkyItem(int dryingTime, Properties properties) {
        super(properties);
        this.dryingTime = dryingTime;
    }

    public int getDryingTime() {
        return dryingTime;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Clamped to 0..150 before use; a missing component counts as 100, which gives +6 kaif.
        int dryingPercent = Mth.clamp(stack.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 100),
                0, MAX_DRYING_PERCENT);

        // Kaif changes only on the server and only for players; other entities just finish eating.
        if (!level.isClientSide && entity instanceof Player player) {
            int kaifChange = calculateKaif(dryingPercent);
            // Zero or more goes to addKaif, and a loss goes to subtractKaif as its magnitude, so
            // neither receives a negative amount.
            if (kaifChange >= 0) {
                PlayerKaifData.addKaif(player, kaifChange);
            } else {
                PlayerKaifData.subtractKaif(player, -kaifChange);
            }

            // Non-negative changes get an explicit plus, e.g. "+0". Negative ones keep their own
            // minus sign. The true flag sends the message to the action bar.
            player.displayClientMessage(Component.translatable(
                    "quasium.message.jerky.kaif",
                    dryingPercent,
                    kaifChange >= 0 ? "+" + kaifChange : Integer.toString(kaifChange)
            ), true);
        }

        // Kaif is applied before the base item's normal consumption runs.
        return super.finishUsingItem(stack, level, entity);
    }

    /**
     * Degree of dryness → kaif change. Undercooked (less than {@value SAFE_DRYING_PERCENT}%)
     * costs kaif (the lower, the more), conversely ideal dryness grants <= 15 kaif.
     */
    public static int calculateKaif(int dryingPercent) {
        // Below 70 the cost is the shortfall divided by 10, rounded up: 69 gives -1, 0 gives
        // (70+9)/10 = -7.
        if (dryingPercent < SAFE_DRYING_PERCENT) {
            return -Math.max(1, (SAFE_DRYING_PERCENT - dryingPercent + 9) / 10);
        }
        // Integer division: 70 gives 1, 100 gives 1 + 420/80 = 6, 150 gives 15. The cap keeps
        // unclamped tooltip values above 150 at 15.
        return Math.min(15, 1 + (dryingPercent - SAFE_DRYING_PERCENT) * 14 / (MAX_DRYING_PERCENT - SAFE_DRYING_PERCENT));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar appears only when the component is present, even though the other methods treat
        // a missing value as 100.
        return stack.has(ModDataComponents.DRYING_PROGRESS.get());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int progress = Mth.clamp(stack.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 100), 0, MAX_DRYING_PERCENT);
        // Maps 0..150 onto 0..13 pixels, e.g. 100 gives round(8.67) = 9.
        return Math.round(13.0F * progress / MAX_DRYING_PERCENT);
    }

    public int getBarColor(ItemStack stack) {
        // A hue of progress/450 puts 75% at 1/6, which is yellow.
        int progress = Mth.clamp(stack.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 100), 0, MAX_DRYING_PERCENT);
        // hue from red (0%) to green (150%)
        return Mth.hsvToRgb(progress / 450.0F, 1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Unlike the other methods, this value is not clamped, so a stored value outside 0..150 is
        // shown as stored.
        int progress = stack.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 100);
        // Red marks dryness that costs kaif, yellow 70 to 99, green 100 and up.
        ChatFormatting color = progress < SAFE_DRYING_PERCENT ? ChatFormatting.RED
                : progress < 100 ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
        tooltip.add(Component.translatable("quasium.tooltip.jerky.drying", progress).withStyle(color));
        tooltip.add(Component.translatable("quasium.tooltip.jerky.kaif", calculateKaif(progress))
                .withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
