package net.norralix.quasium.smokelands.block;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.smokelands.SmokelandsConfig;

/**
 * Smouldering ground of the Coal Marsh: a player sinks two pixels into it and loses kaif each
 * second while standing in it. It never hurts.
 */
public class SmolderBlock extends Block {

    private static final VoxelShape COLLISION = Block.box(0, 0, 0, 16, 14, 16);

    /** Game time of each player's last drain, so the drain comes at most once a second. */
    private static final Map<UUID, Long> LAST_DRAIN = new HashMap<>();

    public SmolderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.isClientSide && entity instanceof Player player) {
            drain(player);
        }
    }

    /** Takes the configured kaif from the player, at most once per second. */
    public static void drain(Player player) {
        long now = player.level().getGameTime();
        Long last = LAST_DRAIN.get(player.getUUID());
        if (last != null && now - last < 20 && now >= last) {
            return;
        }
        LAST_DRAIN.put(player.getUUID(), now);
        int kaif = SmokelandsConfig.SMOLDER_KAIF_PER_SECOND.get();
        if (kaif > 0) {
            PlayerKaifData.subtractKaif(player, kaif);
        }
    }
}
