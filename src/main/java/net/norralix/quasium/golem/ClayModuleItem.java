/*
 * Used on a clay golem, this item runs its install predicate on the server and consumes one item
 * only when the predicate returns true. The module string builds the translation keys for the
 * action-bar feedback and the tooltip.
 */
package net.norralix.quasium.golem;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A clay golem module: used on a clay golem it runs the install action and is
 * consumed if that succeeds. Any other target is passed through.
 */
public class ClayModuleItem extends Item {

    private final String module;
    private final Predicate<ClayGolemEntity> install;

    public ClayModuleItem(Properties properties, String module, Predicate<ClayGolemEntity> install) {
        super(properties);
        this.module = module;
        this.install = install;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
            LivingEntity target, InteractionHand hand) {
        // Other targets return PASS, so their own interactions still run.
        if (!(target instanceof ClayGolemEntity golem)) return InteractionResult.PASS;
        // The client answers SUCCESS without running install, which triggers the hand swing; the
        // install itself runs only on the server.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;
        // A false result keeps the stack and shows the "<module>_already" message; CONSUME still
        // ends the interaction.
        if (!install.test(golem)) {
            player.displayClientMessage(
                    Component.translatable("quasium.clay_golem." + module + "_already"), true);
            return InteractionResult.CONSUME;
        }
        // Consumes one item, which leaves creative-mode stacks unchanged.
        stack.consume(1, player);
        player.level().playSound(null, golem.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.0f, 1.2f);
        player.displayClientMessage(
                Component.translatable("quasium.clay_golem." + module + "_installed"), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        // For example, module "sommelier" reads item.quasium.sommelier_module.tooltip.
        tooltip.add(Component.translatable("item.quasium." + module + "_module.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
