// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A plain explosion: breaks the blocks within the radius whose resistance the power beats, and hurts entities nearby. */
public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    @Nullable
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = interaction;
    }

    /**
     * Chooses blocks by distance alone, so the result is fixed and blocks never shield one
     * another; Minecraft casts rays with random strength that each block on the path weakens.
     */
    public void explode() {
        int r = (int) Math.ceil(this.radius);
        BlockPos center = BlockPos.containing(this.x, this.y, this.z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (distance > this.radius) continue;
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState state = this.level.getBlockState(pos);
                    if (state.isAir()) continue;
                    float power = this.radius * (1.0F - (float) (distance / this.radius)) * 1.3F;
                    float resistance = (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F;
                    if (power > resistance) this.toBlow.add(pos);
                }
            }
        }
        double reach = this.radius * 2.0;
        AABB box = new AABB(this.x - reach, this.y - reach, this.z - reach, this.x + reach, this.y + reach, this.z + reach);
        Vec3 center3 = new Vec3(this.x, this.y, this.z);
        for (Entity entity : this.level.getEntities(this.source, box)) {
            double d = Math.sqrt(entity.distanceToSqr(center3)) / reach;
            if (d > 1.0) continue;
            double impact = 1.0 - d;
            // No exposure factor or knockback here, unlike Minecraft, which scales impact by how
            // much of the entity the blast reaches.
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            entity.hurt(this.damageSource != null ? this.damageSource : this.level.damageSources().explosion(this.source, this.source), damage);
        }
    }

    /**
     * The particle flag and fire are ignored and drops pop per block, while Minecraft also plays
     * sound, may place fire and merges drops.
     */
    public void finalizeExplosion(boolean spawnParticles) {
        if (this.blockInteraction == BlockInteraction.KEEP || this.level.isClientSide) return;
        for (BlockPos pos : this.toBlow) {
            BlockState state = this.level.getBlockState(pos);
            state.onExplosionHit(this.level, pos, this, (stack, at) -> net.minecraft.world.level.block.Block.popResource(this.level, at, stack));
        }
    }

    public List<BlockPos> getToBlow() {
        return this.toBlow;
    }

    public void clearToBlow() {
        this.toBlow.clear();
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return this.source;
    }

    public Vec3 center() {
        return new Vec3(this.x, this.y, this.z);
    }

    public float radius() {
        return this.radius;
    }

    public boolean fire() {
        return this.fire;
    }

    public BlockInteraction getBlockInteraction() {
        return this.blockInteraction;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK;
    }
}
