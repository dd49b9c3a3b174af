/*
 * Item for a hookah bowl whose tobacco mix is kept in the HOOKAH_BOWL_CONTENTS data component.
 * Using it on the server opens HookahBowlMenu for the hand holding it. The same contents value
 * goes to the server-side menu and, through the extra buffer, to the client side of the menu. The
 * tooltip reads that component to list heat, weight, compatibility and each group's share. It then
 * adds the focus essences and the spell that Spells.forBowl picks from the viewer's known spells.
 */
package net.norralix.quasium.item;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.screen.HookahBowlMenu;

import org.jetbrains.annotations.Nullable;

public class HookahBowlItem extends Item {
    public HookahBowlItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack itemstack = player.getItemInHand(usedHand);

        // Only the server opens the menu; the client skips this block but still returns success,
        // so both sides agree the use was handled.
        if (!level.isClientSide()) {
            // A bowl without the component is treated as cleared contents, so the menu and the
            // buffer never get null.
            ModDataComponents.HookahBowlContents contents = itemstack.getOrDefault(
                    ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                    ModDataComponents.HookahBowlContents.cleared()
            );

            // The menu factory and the buffer both capture the same contents snapshot, taken
            // before the menu opens.
            player.openMenu(
                    new SimpleMenuProvider(
                            (containerId, playerInventory, playerEntity) ->
                                    new HookahBowlMenu(containerId, playerInventory, usedHand, contents),
                            Component.translatable("container.quasium.hookah_bowl")
                    ),
                    buf -> {
                        // The hand ordinal is written before the contents, so whatever reads this
                        // buffer must read them in that same order.
                        buf.writeVarInt(usedHand.ordinal());
                        ModDataComponents.HookahBowlContents.STREAM_CODEC.encode(buf, contents);
                    }
            );
        }
        return InteractionResultHolder.success(itemstack);
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        ModDataComponents.HookahBowlContents contents = stack.get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get());
        // A missing component and a bowl with no slot assignments both show as empty.
        if (contents == null || contents.slotAssignments().isEmpty()) {
            tooltipComponents.add(Component.translatable("gui.quasium.empty").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            if (contents.heated()) {
                tooltipComponents.add(Component.translatable("quasium.tooltip.heated_tobacco").withStyle(ChatFormatting.RED));
            }

            // The filled slot count is passed as the weight argument, so each filled slot counts
            // as one unit of weight.
            int grams = contents.filledSlotCount();
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_weight", grams)
                    .withStyle(ChatFormatting.GRAY));

            if (!contents.isCompatible()) {
                tooltipComponents.add(Component.translatable("quasium.tooltip.incompatible_mix").withStyle(ChatFormatting.RED));
            }

            // Both maps are keyed by the group's index in contents.groups(); a group absent from
            // either map gets no line.
            Map<Integer, Integer> groupWeights = contents.getGroupWeights();
            Map<Integer, Integer> groupPercentages = contents.getGroupPercentages();

            for (int i = 0; i < contents.groups().size(); i++) {
                ModDataComponents.BowlTobaccoGroup group = contents.groups().get(i);
                Integer weight = groupWeights.get(i);
                Integer pct = groupPercentages.get(i);
                if (weight == null || pct == null) continue;

                // Regular groups show their flavor key in aqua. Other groups show their base key
                // and strength in gold, with the strength formatted to one decimal in the default
                // locale, e.g. a strength of 2 prints as 2.0.
                if (group.isRegular()) {
                    tooltipComponents.add(
                            Component.literal(pct + "% ")
                                    .append(Component.translatable("quasium.flavor." + group.flavor()))
                                    .withStyle(ChatFormatting.AQUA)
                    );
                } else {
                    tooltipComponents.add(
                            Component.literal(pct + "% ")
                                    .append(Component.translatable("quasium.base." + group.base()))
                                    .append(Component.literal(" ("))
                                    .append(Component.translatable(
                                            "quasium.tooltip.tobacco_strength_short",
                                            String.format("%.1f", group.strength())
                                    ))
                                    .append(Component.literal(")"))
                                    .withStyle(ChatFormatting.GOLD)
                    );
                }
            }
        }

        // Focus lines are added whether or not the tobacco part was empty.
        appendFocus(stack, tooltipComponents);
    }

    /**
     * Focus contents and the spell it charges to (see {@link Spells#forBowl}).
     */
    private static void appendFocus(ItemStack bowl, List<Component> tooltip) {
        List<FocusEssence> focus = Spells.focusOf(bowl);
        // allMatch is true on an empty list too, so a bowl with no focus entries, or only empty
        // ones, adds nothing, not even the no-spell line.
        if (focus.stream().allMatch(FocusEssence::isEmpty)) return;
        for (FocusEssence entry : focus) {
            if (entry.isEmpty()) continue;
            tooltip.add(Component.translatable("quasium.tooltip.focus_essence",
                    Component.translatable("item.quasium.essence_bottle." + entry.essence()),
                    entry.ml()).withStyle(ChatFormatting.DARK_PURPLE));
        }
        // The spell depends on the spells the client knows, so two viewers can see different
        // lines; null is shown as the gray no-spell line.
        ResourceLocation spell = Spells.forBowl(bowl, ClientMind.knownSpells());
        tooltip.add(spell == null
                ? Component.translatable("quasium.tooltip.focus_no_spell").withStyle(ChatFormatting.DARK_GRAY)
                : Component.translatable("quasium.tooltip.focus_spell", Spell.displayName(spell))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
