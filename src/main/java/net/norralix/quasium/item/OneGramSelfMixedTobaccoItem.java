/*
 * Builds the tooltip of a loose one-gram serving. It appends its own lines after the default lines
 * from super, reading base, leaf quality, strength, effects and the heated marker from the stack's
 * data components. A line is skipped when its component is absent, except the weight line, which
 * is always added.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.selection.quality.LeafQuality;

public class OneGramSelfMixedTobaccoItem extends Item {
    public OneGramSelfMixedTobaccoItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Default lines come first, so this item's own lines appear below them.
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        if (stack.has(ModDataComponents.TOBACCO_BASE.get())) {
            String base = stack.get(ModDataComponents.TOBACCO_BASE.get());
            // The stored base id becomes its own translation key under quasium.base. and is nested
            // as the argument of the base line.
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_base",
                            Component.translatable("quasium.base." + base))
                    .withStyle(ChatFormatting.GOLD));
        }
        LeafQuality.appendTooltip(stack, tooltipComponents);
        if (stack.has(ModDataComponents.TOBACCO_DAMAGE.get())) {
            float strength = stack.get(ModDataComponents.TOBACCO_DAMAGE.get());
            // Strength is formatted to one decimal in the default locale, so 3f shows as 3.0 and
            // the separator may be a comma.
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_strength", String.format("%.1f", strength))
                    .withStyle(ChatFormatting.RED));
        }
        // A stored effect list takes precedence over a single POTION_EFFECT. An empty list yields
        // no effect lines and still hides the single effect.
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
        // The weight is always the constant 1, and any TOBACCO_WEIGHT component on the stack is
        // ignored here.
        tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_weight", 1)
                .withStyle(ChatFormatting.GRAY));
        // has() guards the get(), so both a missing marker and a stored false leave the heated
        // line out.
        if (stack.has(ModDataComponents.HEATED_MARKER.get()) && stack.get(ModDataComponents.HEATED_MARKER.get())) {
            tooltipComponents.add(Component.translatable("quasium.tooltip.heated_tobacco")
                    .withStyle(ChatFormatting.RED));
        }
    }
}
