package net.norralix.quasium.golem;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A smoke warden folded into an item. Placing it brings the warden back with the loadout, health
 * and name the item carries, and the placer as its owner.
 */
public class SmokeWardenItem extends Item {
    public SmokeWardenItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client returns success without spawning; the server does the work.
        if (!(context.getLevel() instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        BlockPos spawnPos = serverLevel.getBlockState(clicked).getCollisionShape(serverLevel, clicked).isEmpty()
                ? clicked : clicked.relative(face);

        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // The stack's entity data (friends, fuel, shots, health) and custom name are applied
        // with the claim.
        Consumer<SmokeWardenEntity> setup = EntityType.appendDefaultStackConfig(
                warden -> warden.claim(player), serverLevel, stack, player);
        boolean raised = !spawnPos.equals(clicked) && face == Direction.UP;
        SmokeWardenEntity warden = WardenGolems.SMOKE_WARDEN.get().spawn(serverLevel, setup,
                spawnPos, MobSpawnType.MOB_SUMMONED, true, raised);

        if (warden == null) {
            return InteractionResult.FAIL;
        }

        stack.shrink(1);
        serverLevel.gameEvent(player, GameEvent.ENTITY_PLACE, spawnPos);
        return InteractionResult.CONSUME;
    }
}
