package net.norralix.quasium.kiln;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.norralix.quasium.magic.NoteType;

/** Menthol-infused pickaxes break ice and snow into themselves, dropping the block instead of its usual loot. */
@EventBusSubscriber(modid = "quasium")
public final class MentholInfusion {

    /**
     * Blocks.SNOW is the layered snow, and its drop count comes from the layer property below.
     */
    private static final Set<Block> FROZEN = Set.of(
            Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.SNOW_BLOCK, Blocks.SNOW);

    private MentholInfusion() {}

    /**
     * LOW priority lets other handlers cancel the break first; a cancelled event does not reach
     * this handler.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        ItemStack tool = player.getMainHandItem();
        BlockState state = event.getState();
        // Creative breaks are left alone. Level accessors that are not a Level cannot take the
        // block operations below.
        if (player.isCreative()
                || !FROZEN.contains(state.getBlock())
                || !tool.is(ItemTags.PICKAXES)
                || NoteInfusion.of(tool) != NoteType.MENTHOL
                || !(event.getLevel() instanceof Level level)) {
            return;
        }

        BlockPos pos = event.getPos();
        // the block is removed here and dropped as itself in place of the normal break
        event.setCanceled(true);
        // This runs the block's own pre-break hook before removal, as a normal break would.
        state.getBlock().playerWillDestroy(level, pos, state, player);
        level.removeBlock(pos, false);
        // Example: a snow layer of height 5 drops a stack of 5 snow layers.
        Block.popResource(level, pos, state.is(Blocks.SNOW)
                ? new ItemStack(Items.SNOW, state.getValue(SnowLayerBlock.LAYERS))
                : new ItemStack(state.getBlock()));
        // runs the tool's block-mined hook as a normal break would and counts the stat
        tool.mineBlock(level, state, pos, player);
        player.awardStat(Stats.BLOCK_MINED.get(state.getBlock()));
    }
}
