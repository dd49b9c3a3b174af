// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE);
    }

    public static boolean checkMonsterSpawnRules(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                                 MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Allows every spawn, while the game refuses on Peaceful difficulty and in too much light.
        return true;
    }

    public static boolean checkAnyLightMonsterSpawnRules(EntityType<? extends Monster> type, net.minecraft.world.level.LevelAccessor level,
                                                         MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Also always true, where the game still refuses on Peaceful.
        return true;
    }
}
