/*
 * A quasium bud or cluster whose drops depend on the breaking player's kaif. getDrops hands back
 * the block itself under silk touch, or otherwise a rawQuasium stack sized by
 * GeodeDrops.clusterCount. playerDestroy calls super first, which rolls those drops, then tells a
 * low-kaif player why nothing fell or fires the geode advancement. animateTick passes client
 * visuals to GeodeAmbience.
 */
package net.norralix.quasium.selection.geode;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.QuasiumOreBlock;
import net.norralix.quasium.client.geode.GeodeAmbience;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionConfig;

import org.jetbrains.annotations.Nullable;

/** A quasium bud or cluster whose break drop depends on the breaking player's kaif. */
public class QuasiumClusterBlock extends AmethystClusterBlock {
    public QuasiumClusterBlock(float height, float aabbOffset, BlockBehaviour.Properties properties) {
        // Height and offset shape the bud's hitbox exactly as in the vanilla amethyst cluster.
        super(height, aabbOffset, properties);
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
        // The client side and silk-touch breaks stop here, since a silk-touch break got the block
        // itself and earns neither message nor trigger.
        if (!(player instanceof ServerPlayer serverPlayer) || QuasiumOreBlock.hasSilkTouch(player, tool)) return;

        // Without enough kaif the cluster gives nothing.
        if (PlayerKaifData.getKaifValue(player) < SelectionConfig.CLUSTER_DROP_MIN_KAIF.get()) {
            // The same floor makes GeodeDrops.clusterCount return 0, so this message always
            // accompanies an empty drop.
            player.displayClientMessage(Component.translatable("quasium.message.quasium_ore.low_kaif"), true);
        } else {
            // The advancement fires only on a break at or above the kaif floor.
            SmokecraftTrigger.fire(serverPlayer, "geode");
        }
    }

    /**
     * Silk touch drops the block itself; otherwise rawQuasium, counted from the
     * player's kaif.
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Without a player entity, as in an explosion, nothing drops, not even under silk touch.
        if (!(params.getOptionalParameter(LootContextParams.THIS_ENTITY) instanceof Player player)) {
            return List.of();
        }
        ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
        // The tool parameter is optional, so it is null-checked before the silk-touch test.
        if (tool != null && QuasiumOreBlock.hasSilkTouch(player, tool)) {
            return List.of(new ItemStack(this));
        }
        // Example with kaif 100, floor 40, min 1, max 3: fortune is min(3, 60 / 30) = 2, span is
        // 2, so the count is 1 plus a roll in 0..2.
        int count = GeodeDrops.clusterCount(PlayerKaifData.getKaifValue(player), player.getRandom());
        // A zero count returns an empty list rather than an empty stack.
        return count > 0 ? List.of(new ItemStack(ModItems.RAWQUASIUM.get(), count)) : List.of();
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        GeodeAmbience.animate(level, pos, random);
    }
}
