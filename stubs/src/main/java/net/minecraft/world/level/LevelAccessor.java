// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface LevelAccessor extends LevelReader {
    long getGameTime();

    long getDayTime();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    boolean destroyBlock(BlockPos pos, boolean dropBlock);

    boolean addFreshEntity(Entity entity);

    void scheduleTick(BlockPos pos, Block block, int delay);

    /**
     * Minecraft schedules a fluid tick here; this default does nothing, so an implementor that
     * does not override it never ticks the fluid.
     */
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    Difficulty getDifficulty();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    @Nullable
    MinecraftServer getServer();

    RandomSource getRandom();

    void blockUpdated(BlockPos pos, Block block);

    void neighborShapeChanged(Direction direction, BlockState neighborState, BlockPos pos, BlockPos neighborPos, int flags, int recursionLeft);

    void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);

    void levelEvent(@Nullable Player player, int type, BlockPos pos, int data);

    default void levelEvent(int type, BlockPos pos, int data) {
        this.levelEvent(null, type, pos, data);
    }

    void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context);

    default void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, Vec3 pos) {
        this.gameEvent(event, pos, new GameEvent.Context(entity, null));
    }

    default void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {
        this.gameEvent(event, Vec3.atCenterOf(pos), new GameEvent.Context(entity, null));
    }

    default void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
        this.gameEvent(event, Vec3.atCenterOf(pos), context);
    }

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    /**
     * Minecraft's two-argument form leaves out spectators, but this one passes every entity of the
     * type in the box.
     */
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return this.getEntitiesOfClass(type, box, entity -> true);
    }

    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    /**
     * This form also keeps spectators, which Minecraft's two-argument form skips.
     */
    default List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return this.getEntities(except, box, entity -> true);
    }

    List<? extends Player> players();

    @Nullable
    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : this.players()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestDistance = -1.0;
        for (Player player : this.players()) {
            if (filter != null && !filter.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (bestDistance == -1.0 || d < bestDistance)) {
                bestDistance = d;
                best = player;
            }
        }
        return best;
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double distance) {
        return this.getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeOnlyIgnored) {
        // The flag is ignored because both branches skip only spectators; in Minecraft, true also
        // skips creative players.
        return this.getNearestPlayer(x, y, z, distance, creativeOnlyIgnored ? (Predicate<Entity>) e -> !((Player) e).isSpectator() : e -> !((Player) e).isSpectator());
    }
}
