/*
 * Spawns a calloud golem where a player uses the item on a block, claims it for that player, then
 * uses up one item, plays a ready sound and raises a placement game event.
 */
package net.norralix.quasium.golem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;
import net.norralix.quasium.sound.ModSoundEvents;

public class CalloudGolemItem extends Item {
    public CalloudGolemItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client reports success only so the hand swings; the golem is spawned on the server.
        if (!(context.getLevel() instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        // A clicked block without collision is spawned into directly; a solid one puts the golem
        // on the neighbour across the clicked face.
        BlockPos spawnPos = serverLevel.getBlockState(clicked).getCollisionShape(serverLevel, clicked).isEmpty()
                ? clicked : clicked.relative(face);

        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // Wraps the claim callback with the stack's default entity setup, such as its custom name.
        Consumer<CalloudGolemEntity> setup = EntityType.appendDefaultStackConfig(
                golem -> golem.claim(player), serverLevel, stack, player);
        // Extra lift is requested only when the golem goes on top of a solid block.
        boolean raised = !spawnPos.equals(clicked) && face == Direction.UP;
        CalloudGolemEntity golem = CalloudGolems.CALLOUD_GOLEM.get().spawn(serverLevel, setup,
                spawnPos, MobSpawnType.MOB_SUMMONED, true, raised);

        // A refused spawn fails and leaves the stack untouched.
        if (golem == null) {
            return InteractionResult.FAIL;
        }

        stack.shrink(1);
        serverLevel.playSound(null, spawnPos, ModSoundEvents.GOLEM_READY.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        serverLevel.gameEvent(player, GameEvent.ENTITY_PLACE, spawnPos);

        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("quasium.tooltip.calloud_golem").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("quasium.tooltip.calloud_golem.marks").withStyle(ChatFormatting.GRAY));
    }
}
