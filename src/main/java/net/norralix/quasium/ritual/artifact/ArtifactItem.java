/*
 * Item base that adds one grey tooltip line keyed by the item's registry id plus ".tooltip", so an
 * item ns:path uses item.ns.path.tooltip. Subclasses pass a supplier of format arguments, which is
 * called on every hover so the shown values stay current.
 */
package net.norralix.quasium.ritual.artifact;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Base for the reality artifacts: a grey '.tooltip' line, filled with the supplied arguments.
 */
public class ArtifactItem extends Item {
	private final Supplier<Object[]> tooltipArgs;

	public ArtifactItem(Properties properties) {
		// No arguments, for tooltips without placeholders.
		this(properties, () -> new Object[0]);
	}
	public ArtifactItem(Properties properties, Supplier<Object[]> tooltipArgs) {
		super(properties);
		this.tooltipArgs = tooltipArgs;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable(BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item") + ".tooltip", tooltipArgs.get()).withStyle(ChatFormatting.GRAY));
	}
}
