package net.norralix.quasium.golem;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.Tags;
import net.norralix.quasium.item.ModItems;

/**
 * A golem's trade, derived from the tool it holds; {@link #TOBACCO} when no
 * other job fits.
 */
public enum GolemJob {
    TOBACCO, LUMBERJACK, HERDER, SHEARER, FISHER;

    /**
     * Decided by tool actions, checked in order: axe, sword, shears. Fishing
     * rods are recognised by action or by tag.
     */
    public static GolemJob of(ItemStack tool) {
        // Checked in this order, so the first matching action wins. A tool that is both axe and
        // sword is a LUMBERJACK.
        if (tool.canPerformAction(ItemAbilities.AXE_DIG)) return LUMBERJACK;
        if (tool.canPerformAction(ItemAbilities.SWORD_DIG)) return HERDER;
        if (tool.canPerformAction(ItemAbilities.SHEARS_HARVEST)) return SHEARER;
        if (tool.canPerformAction(ItemAbilities.FISHING_ROD_CAST) || tool.is(Tags.Items.TOOLS_FISHING_ROD))
            return FISHER;
        return TOBACCO;
    }

    /**
     * What the golem will hold as a tool: a hookah pipe, a job's tool, or
     * anything damageable that isn't armor.
     */
    public static boolean isTool(ItemStack stack) {
        // The pipe counts as a tool even though its job falls through to TOBACCO.
        if (stack.is(ModItems.HOOKAH_PIPE.get())) return true;
        if (of(stack) != TOBACCO) return true;
        // Any damageable non-armor item is held as a tool, even when its job is TOBACCO.
        return stack.isDamageableItem() && !(stack.getItem() instanceof ArmorItem);
    }

    /**
     * Locale.ROOT keeps keys the same under any default locale.
     */
    public String key() { return "quasium.golem.job." + name().toLowerCase(Locale.ROOT); }

    public Component title() { return Component.translatable(key()); }
}
