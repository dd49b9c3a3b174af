/*
 * Places a clay golem where the player uses this item on a block, but only on the server: it
 * chooses the spot, spawns the golem, claims it for the player, plays the ready sound and place
 * event, then uses up one item. The tooltip adds one gray line.
 */
package net.norralix.quasium.golem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;
import net.norralix.quasium.sound.ModSoundEvents;

public class ClayGolemItem extends Item {

	public ClayGolemItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (!(context.getLevel() instanceof ServerLevel level)) {
			return InteractionResult.SUCCESS; // the client only reports success
		}
		BlockPos clicked = context.getClickedPos();
		// A block with no collision shape can hold the golem itself; otherwise the golem goes into
		// the neighbour on the clicked face, so clicking the top of a block at y 64 spawns at y
		// 65.
		BlockPos spot = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty()
				? clicked : clicked.relative(context.getClickedFace());
		// The extra vertical offset applies only when placed on top of a block.
		boolean onTop = !spot.equals(clicked) && context.getClickedFace() == Direction.UP;
		ClayGolemEntity golem = ClayGolems.CLAY_GOLEM.get().spawn(level, context.getItemInHand(), context.getPlayer(),
				spot, MobSpawnType.MOB_SUMMONED, true, onTop);
		// A failed spawn returns before the item is consumed, so nothing is lost.
		if (golem == null) {
			return InteractionResult.FAIL;
		}
		golem.claim(context.getPlayer());
		level.playSound(null, spot, ModSoundEvents.GOLEM_READY.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
		level.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, spot);
		context.getItemInHand().consume(1, context.getPlayer());
		return InteractionResult.CONSUME;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable("item.quasium.clay_golem.tooltip").withStyle(ChatFormatting.GRAY));
	}
}
