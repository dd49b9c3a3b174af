/*
 * Makes a drinkable tea item: use starts drinking at once, lasts a configured number of ticks, and
 * on finishing applies the tea effects on the server and hands back an empty tea cup. The effect
 * logic sits in a public static method so other drink sources can reuse it without the item.
 */
package net.norralix.quasium.tea;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * A cup of tea: drinking it cures nausea, grants vigor and leaves the empty cup.
 */
public class CupOfTeaItem extends Item {

    public CupOfTeaItem(Properties properties) {
        super(properties);
    }

    /**
     * Vigor lasts VIGOR_SECONDS converted at 20 ticks a second, so 30 seconds becomes 600 ticks.
     * The advancement trigger fires only for server players.
     */
    public static void drink(LivingEntity drinker) {
        drinker.removeEffect(MobEffects.CONFUSION);            // tea cures nausea
        drinker.addEffect(new MobEffectInstance(TeaBlocks.VIGOR,
                EcologyConfig.VIGOR_SECONDS.getAsInt() * 20));
        if (drinker instanceof ServerPlayer player) {
            SmokecraftTrigger.fire(player, "tea_cup");
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity drinker) {
        // Only the effects are server-side; the stack and cup handling below runs on both sides.
        if (!level.isClientSide) {
            drink(drinker);
        }
        // Creative players keep the cup of tea unchanged and receive no empty cup.
        if (drinker instanceof Player player && player.getAbilities().instabuild) {
            return stack;
        }
        ItemStack cup = new ItemStack(TeaBlocks.TEA_CUP.get());
        stack.shrink(1);
        // On the last cup, the returned stack replaces the one in hand, so the empty cup lands
        // straight in the hand.
        if (stack.isEmpty()) {
            return cup;
        }
        // With tea left in the stack, the empty cup goes into the inventory or is dropped when the
        // inventory is full. A non-player drinker gets no cup in this case.
        if (drinker instanceof Player player && !player.getInventory().add(cup)) {
            player.drop(cup, false);
        }
        return stack;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return ConfigArgs.synced(EcologyConfig.TEA_DRINK_TICKS);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public SoundEvent getDrinkingSound() {
        return SoundEvents.GENERIC_DRINK;
    }

    /**
     * Returns the drinking sound here as well, so both sound hooks play the same drink sound.
     */
    @Override
    public SoundEvent getEatingSound() {
        return SoundEvents.GENERIC_DRINK;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return ItemUtils.startUsingInstantly(level, player, hand);
    }
}
