package net.norralix.quasium.magic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * What a spell's action does when cast; every hook is optional.
 */
public interface SpellAction {
    /** Called when the spell hits a living entity. */
    default void hitEntity(CastContext ctx, LivingEntity target) {
    }

    /** Called when the spell hits a block. */
    default void hitBlock(CastContext ctx, BlockPos pos) {
    }

    /** Called where a flying charge lands; defaults to {@link #hitBlock}. */
    default void impactBlock(CastContext ctx, BlockPos pos) {
        // Overriding hitBlock alone also covers where charges land.
        hitBlock(ctx, pos);
    }

    /** Whether the action works on blocks. */
    default boolean usesBlocks() {
        return false;
    }

    /** The same, with the cast context at hand; defaults to {@link #usesBlocks()}. */
    default boolean usesBlocks(CastContext ctx) {
        // Overriding either form works. Callers holding a context should ask this one.
        return usesBlocks();
    }

    /** Called while a cloud hangs, with the entities inside it. */
    default void cloudTick(CastContext ctx, Vec3 center, float radius, List<LivingEntity> inside) {
    }

    /**
     * Called for a single burst of the spell around a center.
     */
    default void pulse(CastContext ctx, Vec3 center, float radius) {
    }
}
