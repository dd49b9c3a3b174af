/*
 * Stamps each stack with a flavor mix computed from the world seed when it ticks in an inventory
 * on the server, then reads that stored list back to build its tooltip. The tick handler is the
 * only writer of the component in this class and the tooltip handler is the only reader. Until a
 * server tick has stamped the stack, the tooltip adds nothing.
 */
package net.norralix.quasium.selection.quality;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;

/**
 * The "secret recipe": its flavor mix is derived from the server seed and stored on the stack the first time it
 * ticks in an inventory on the server, so every secret recipe in a world shares one composition.
 */
public class SecretRecipeItem extends Item {

    public SecretRecipeItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity,
                              int slot, boolean selected) {
        // Client levels are skipped so the mix always comes from the server seed, and the presence
        // check means the seed is turned into flavors once per stack, not on every tick.
        if (level instanceof ServerLevel server && !stack.has(SelectionRegistry.SECRET_MIX.get())) {
            stack.set(SelectionRegistry.SECRET_MIX.get(), SecretMix.flavors(server.getSeed()));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag tooltipFlag) {
        List<String> mix = stack.get(SelectionRegistry.SECRET_MIX.get());
        // A stack that has never ticked on a server has no mix, so it gets no flavor line and no
        // bonus line either.
        if (mix == null || mix.isEmpty()) return;
        // Each flavor id becomes the translation key quasium.flavor.<id>, and the entries are
        // joined with " + ". For example, a mix of [x, y] shows the translated name for x, then "
        // + ", then the translated name for y.
        Component flavors = ComponentUtils.formatList(mix, Component.literal(" + "),
                flavor -> Component.translatable("quasium.flavor." + flavor));
        tooltip.add(Component.translatable("quasium.tooltip.secret_recipe", flavors).withStyle(ChatFormatting.GOLD));
        // The bonus percentage is taken from SelectionConfig through ConfigArgs.synced and passed
        // as the translation argument.
        tooltip.add(Component.translatable("quasium.tooltip.secret_recipe.bonus",
                ConfigArgs.synced(SelectionConfig.SECRET_MIX_KAIF_BONUS_PCT)).withStyle(ChatFormatting.GRAY));
    }
}
