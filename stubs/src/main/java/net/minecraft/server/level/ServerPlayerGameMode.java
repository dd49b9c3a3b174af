// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** How a player's clicks reach the world: using items on blocks and breaking blocks. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = gameType;
        // Minecraft also sends the new abilities and tells clients of the mode change; this stub
        // only stores the modes and sets the ability flags.
        gameType.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    public boolean isSurvival() {
        return gameModeForPlayer == GameType.SURVIVAL || gameModeForPlayer == GameType.ADVENTURE;
    }

    /** The block's own item handling first, then its plain use, then the item's use on the block. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Minecraft lets a spectator open the block's menu, if it has one, and returns success;
        // this stub always passes.
        if (gameModeForPlayer == GameType.SPECTATOR) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        if (!event.getUseItem().isFalse()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, new UseOnContext(player, hand, hit));
            if (first != InteractionResult.PASS) {
                return first;
            }
        }
        boolean hands = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean skip = event.getUseBlock().isFalse()
                || player.isSecondaryUseActive() && hands && !event.getUseBlock().isTrue();
        if (!skip) {
            ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result.consumesAction()) {
                return result.result();
            }
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) {
                    return plain;
                }
            }
        }
        if (!stack.isEmpty() && !event.getUseItem().isFalse()) {
            UseOnContext context = new UseOnContext(player, hand, hit);
            if (isCreative()) {
                int count = stack.getCount();
                InteractionResult result = stack.useOn(context);
                stack.setCount(count);
                return result;
            }
            return stack.useOn(context);
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        InteractionResult cancelled = CommonHooks.onItemRightClick(player, hand);
        if (cancelled != null) {
            return cancelled;
        }
        // Unlike Minecraft, count and damage are not restored in creative, and an emptied stack is
        // not cleared from the hand.
        var result = stack.use(level, player, hand);
        ItemStack after = result.getObject();
        if (after != stack) {
            player.setItemInHand(hand, after);
        }
        return result.getResult();
    }

    /** Breaks the block as this player would: the block hears of it and, out of creative, drops its loot. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        // Unlike Minecraft, this stub skips the game-master, adventure and creative-sword checks,
        // neither wears the tool nor checks that it can harvest the block, and drops loot whenever
        // removal outside creative succeeds.
        BlockState removed = block.playerWillDestroy(level, pos, state, player);
        boolean changed = level.removeBlock(pos, false);
        if (changed) {
            block.destroy(level, pos, removed);
        }
        if (!isCreative() && changed) {
            ItemStack tool = player.getMainHandItem();
            block.playerDestroy(level, player, pos, removed, blockEntity, tool.copy());
        }
        return changed;
    }
}
