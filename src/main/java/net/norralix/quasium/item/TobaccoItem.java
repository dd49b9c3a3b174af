package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.component.ModDataComponents;

/**
 * A pack of bought tobacco of one flavour, measured in grams. Right-click it to take out one
 * 1g serving ({@link OneGramTobaccoItem}) of that flavour.
 */
public class TobaccoItem extends Item {

    private final String flavor;

    public TobaccoItem(String flavor, Item.Properties properties) {
        super(properties);
        this.flavor = flavor;
    }

    public String getFlavor() {
        return flavor;
    }

    /** One loose gram of the given flavour, as the hookah bowl takes it. */
    public static ItemStack oneGram(String flavor) {
        ItemStack gram = new ItemStack(ModItems.ONE_GRAM_TOBACCO.get());
        gram.set(ModDataComponents.TOBACCO_FLAVOR.get(), flavor);
        return gram;
    }

    /**
     * Runs only on the server; the client returns success straight away. Each use takes exactly
     * one gram. An emptied pack stays in the hand.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack self = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResultHolder.success(self);

        int weight = self.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0);
        if (weight <= 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.5f, 1.0f);
            return InteractionResultHolder.fail(self);
        }
        self.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight - 1);
        ItemStack gram = oneGram(flavor);
        if (!player.getInventory().add(gram)) {
            player.drop(gram, false);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.2f, 1.0f);
        return InteractionResultHolder.sidedSuccess(self, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipComponents, flag);
        if (stack.has(ModDataComponents.TOBACCO_WEIGHT.get())) {
            int weight = stack.get(ModDataComponents.TOBACCO_WEIGHT.get());
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_weight", weight)
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
