/*
 * Program mark: a SmokeMarkBlock of type PROGRAM backed by a ProgramTableBlockEntity. It is a full
 * cube rather than a flat patch. A right-click checks editing rights on the block entity, then
 * opens the program menu with the table's position sent to the client. Scheduled block ticks let
 * the block entity spill markers it still holds.
 */
package net.norralix.quasium.golem.program;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.golem.MarkType;
import net.norralix.quasium.golem.SmokeMarkBlock;
import net.norralix.quasium.screen.ProgramTableMenu;

import org.jetbrains.annotations.Nullable;

/**
 * The program mark: a table holding a golem program. Its placer owns it; only the owner opens it
 * once it is claimed. Placing it is not placing a smoke mark.
 */
public class ProgramTableBlock extends SmokeMarkBlock {
    /**
     * Overrides the parent's codec, which would otherwise decode a plain SmokeMarkBlock rather
     * than a table.
     */
    public static final MapCodec<ProgramTableBlock> CODEC = simpleCodec(ProgramTableBlock::new);

    /**
     * No default state is registered because this block defines no state properties.
     */
    public ProgramTableBlock(BlockBehaviour.Properties properties) {
        super(MarkType.PROGRAM, properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The parent's one-pixel patch is replaced with a full block shape.
        return Shapes.block();
    }

    @Override
    protected boolean firesMarkPlace() {
        // Only the mark_place advancement is skipped. The parent's setPlacedBy still claims the
        // table and binds it to the placer's staff.
        return false;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ProgramTableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client reports success for the hand swing. The server decides everything else.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof ProgramTableBlockEntity table)) return InteractionResult.PASS;
        // The owner check lives on the block entity. A refused player gets an action-bar message,
        // and CONSUME keeps the click from doing anything else.
        if (!table.mayEdit(player)) {
            player.displayClientMessage(Component.translatable("quasium.golem.not_owner"), true);
            return InteractionResult.CONSUME;
        }
        // The client menu reads the table's position from the buffer.
        ((ServerPlayer) player).openMenu(new SimpleMenuProvider(
                (containerId, inventory, viewer) -> new ProgramTableMenu(containerId, inventory, table), getName()), pos);
        // This point is reached only on the server, where the player is a ServerPlayer, so the
        // cast above holds.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Scheduled by the block entity's onLoad when it still stores markers of an old save.
        if (level.getBlockEntity(pos) instanceof ProgramTableBlockEntity table) {
            // A tick that arrives after the block entity is gone does nothing.
            table.spillOldMarkers();
        }
    }
}
