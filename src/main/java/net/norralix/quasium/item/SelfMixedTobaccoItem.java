/*
 * Splits a self-mixed tobacco pack into one-gram servings. On the server, use reads the pack's
 * gram count and takes one gram off. It then hands the player a new one-gram stack whose
 * components copySelfMixedComponents copies from the pack. createOneGram builds the same stack for
 * other callers without touching the source. The pack's tooltip lists its stored components,
 * including the remaining weight.
 */
package net.norralix.quasium.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.quality.LeafQuality;

/**
 * A self-mixed tobacco pack measured in grams. Right-click it to take out one
 * 1g serving ({@link OneGramSelfMixedTobaccoItem}) carrying the pack's components.
 */
public class SelfMixedTobaccoItem extends Item {

    public SelfMixedTobaccoItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack self = player.getItemInHand(hand);
        // Only the server changes the pack and hands out the gram. The client reports success
        // without changing anything.
        if (level.isClientSide()) return InteractionResultHolder.success(self);

        // A pack without a weight component counts as 0 grams and is treated as empty.
        int weight = self.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0);
        if (weight <= 0) {
            // With a null player no one is excluded from the sound, so the user hears the fail
            // sound too.
            level.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.5f, 1.0f);
            return InteractionResultHolder.fail(self);
        }
        // The gram copies the pack's components before the hand may be emptied below.
        // TOBACCO_WEIGHT is not among the copied components.
        ItemStack gram = new ItemStack(ModItems.ONE_GRAM_SELF_MIXED_TOBACCO.get());
        copySelfMixedComponents(self, gram);

        // For example, a 3-gram pack becomes 2 and yields one gram, while a 1-gram pack drops to 0
        // and is removed from the hand below.
        self.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight - 1);
        if (weight - 1 <= 0) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        // When the inventory cannot take the gram, it is dropped into the world at the player
        // rather than lost.
        if (!player.getInventory().add(gram)) {
            player.drop(gram, false);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.2f, 1.0f);
        return InteractionResultHolder.sidedSuccess(self, level.isClientSide());
    }

    /** A loose gram carrying the components of a self-mixed pack. */
    public static ItemStack createOneGram(ItemStack source) {
        // The source is only read, so its weight and components stay as they are.
        ItemStack gram = new ItemStack(ModItems.ONE_GRAM_SELF_MIXED_TOBACCO.get());
        copySelfMixedComponents(source, gram);
        return gram;
    }

    /**
     * Each component is copied only when the source has it, so absent components stay absent on
     * the target instead of getting defaults. For effects, a source list is copied as it is.
     * Otherwise a single POTION_EFFECT is wrapped in a one-element list, so the target never
     * receives POTION_EFFECT itself.
     */
    private static void copySelfMixedComponents(ItemStack source, ItemStack target) {
        if (source.has(ModDataComponents.TOBACCO_BASE.get()))
            target.set(ModDataComponents.TOBACCO_BASE.get(), source.get(ModDataComponents.TOBACCO_BASE.get()));
        if (source.has(ModDataComponents.TOBACCO_DAMAGE.get()))
            target.set(ModDataComponents.TOBACCO_DAMAGE.get(), source.get(ModDataComponents.TOBACCO_DAMAGE.get()));
        if (source.has(ModDataComponents.MOLASSES_AMOUNT.get()))
            target.set(ModDataComponents.MOLASSES_AMOUNT.get(), source.get(ModDataComponents.MOLASSES_AMOUNT.get()));
        if (source.has(ModDataComponents.ESSENCE_TYPE.get()))
            target.set(ModDataComponents.ESSENCE_TYPE.get(), source.get(ModDataComponents.ESSENCE_TYPE.get()));
        if (source.has(ModDataComponents.ESSENCE_AMOUNT.get()))
            target.set(ModDataComponents.ESSENCE_AMOUNT.get(), source.get(ModDataComponents.ESSENCE_AMOUNT.get()));
        // Quality grade and kaif percentage carry over to the target.
        target.copyFrom(source, SelectionRegistry.LEAF_QUALITY.get(),
                SelectionRegistry.KAIF_PCT.get());
        if (source.has(ModDataComponents.TOXIC.get()))
            target.set(ModDataComponents.TOXIC.get(), source.get(ModDataComponents.TOXIC.get()));
        if (source.has(ModDataComponents.SELF_MIXED_EFFECTS.get())) {
            target.set(ModDataComponents.SELF_MIXED_EFFECTS.get(), source.get(ModDataComponents.SELF_MIXED_EFFECTS.get()));
        } else if (source.has(ModDataComponents.POTION_EFFECT.get())) {
            List<MobEffectInstance> effects = new ArrayList<>();
            effects.add(source.get(ModDataComponents.POTION_EFFECT.get()));
            target.set(ModDataComponents.SELF_MIXED_EFFECTS.get(), effects);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag flag) {
        // Lines follow a fixed order: base, quality, weight, strength, molasses, toxic warning,
        // effects, then the default lines from super last.
        if (stack.has(ModDataComponents.TOBACCO_BASE.get())) {
            String base = stack.get(ModDataComponents.TOBACCO_BASE.get());
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_base",
                            Component.translatable("quasium.base." + base))
                    .withStyle(ChatFormatting.GOLD));
        }
        LeafQuality.appendTooltip(stack, tooltipComponents);
        if (stack.has(ModDataComponents.TOBACCO_WEIGHT.get())) {
            // This is the remaining gram count, which use lowers by one per serving.
            int weight = stack.get(ModDataComponents.TOBACCO_WEIGHT.get());
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_weight", weight)
                    .withStyle(ChatFormatting.GRAY));
        }
        if (stack.has(ModDataComponents.TOBACCO_DAMAGE.get())) {
            float strength = stack.get(ModDataComponents.TOBACCO_DAMAGE.get());
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_strength", String.format("%.1f", strength))
                    .withStyle(ChatFormatting.RED));
        }
        if (stack.has(ModDataComponents.MOLASSES_AMOUNT.get())) {
            int ml = stack.get(ModDataComponents.MOLASSES_AMOUNT.get());
            tooltipComponents.add(Component.translatable("quasium.tooltip.molasses_ml", ml)
                    .withStyle(ChatFormatting.AQUA));
        }
        // Toxic defaults to false, so only a stored true adds the warning line.
        if (stack.getOrDefault(ModDataComponents.TOXIC.get(), false)) {
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_toxic")
                    .withStyle(ChatFormatting.DARK_GREEN));
        }
        // This uses the same precedence as the copy: the list is shown if present, otherwise the
        // single POTION_EFFECT.
        if (stack.has(ModDataComponents.SELF_MIXED_EFFECTS.get())) {
            List<MobEffectInstance> effects = stack.get(ModDataComponents.SELF_MIXED_EFFECTS.get());
            for (MobEffectInstance effect : effects) {
                Component effectName = Component.translatable(effect.getDescriptionId());
                tooltipComponents.add(Component.translatable("quasium.tooltip.potion_effect", effectName)
                        .withStyle(ChatFormatting.BLUE));
            }
        } else if (stack.has(ModDataComponents.POTION_EFFECT.get())) {
            MobEffectInstance effect = stack.get(ModDataComponents.POTION_EFFECT.get());
            Component effectName = Component.translatable(effect.getDescriptionId());
            tooltipComponents.add(Component.translatable("quasium.tooltip.potion_effect", effectName)
                    .withStyle(ChatFormatting.BLUE));
        }
        super.appendHoverText(stack, context, tooltipComponents, flag);
    }
}
