/*
 * Tops up dymniks around players in the Smokelands on a fixed tick schedule. On each server level
 * tick it returns early unless the tick is a check tick, the level is the Smokelands, difficulty
 * is not peaceful and mob spawning is on. It then looks up the dymnik type from SmokeEvolution's
 * id. For each non-spectator player with no sultan throne nearby, fill counts dymniks in a box
 * around the player and calls spawnNear until the count reaches wanted or the per-check cap is
 * hit.
 */
package net.norralix.quasium.smokelands.mob;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.storm.CinderStorm;
import net.norralix.quasium.smokelands.sultan.SultanArena;

/**
 * Keeps the Smokelands' dymnik population up: every few seconds, each player
 * away from a sultan's throne gets dymniks spawned on the surface around them
 * until the wanted count is reached.
 */
@EventBusSubscriber(modid = "quasium")
public final class DymnikSwarm {

    /**
     * At 20 ticks a second, a check runs every 5 seconds. It is keyed to level game time, so all
     * players are checked on the same tick.
     */
    private static final int CHECK_TICKS = 100;

    /**
     * Added to each side of the player's bounding box, so the counted area is a box and not a
     * sphere.
     */
    private static final double REACH = 40;

    /**
     * Per player and per check: with wanted 6 and 1 dymnik near, 2 spawn now and the rest on later
     * checks.
     */
    private static final int PER_CHECK = 2;

    /**
     * Both bounds are inclusive in Mth.nextInt, so spawns land 14 to 28 blocks out from the
     * player's block.
     */
    private static final int MIN_DISTANCE = 14;
    private static final int MAX_DISTANCE = 28;

    private DymnikSwarm() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels also fire this event, and spawning must only happen on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!SmokelandsDimension.contains(level) || level.getGameTime() % CHECK_TICKS != 0) return;

        if (level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;

        SultanArena arenas = SultanArena.of(level);
        // If the dymnik id is not registered, the whole check is skipped.
        Optional<EntityType<?>> dymnik = BuiltInRegistries.ENTITY_TYPE.getOptional(SmokeEvolution.DYMNIK);
        if (dymnik.isEmpty()) return;

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            // Players near a sultan's throne are left alone.
            if (arenas.nearestThrone(player.blockPosition()).isPresent()) continue;
            fill(level, dymnik.get(), player);
        }
    }

    /**
     * How many dymniks a player should have within reach: the configured quota,
     * multiplied while a cinder storm rages.
     */
    public static int wanted(ServerLevel level) {
        // With a base of 4 and a storm multiplier of 3, wanted is 12 while the storm rages and 4
        // otherwise.
        int base = SmokelandsConfig.DYMNIKS_PER_PLAYER.get();
        return CinderStorm.raging(level) ? base * SmokelandsConfig.STORM_DYMNIK_MULTIPLIER.get() : base;
    }

    private static void fill(ServerLevel level, EntityType<?> dymnik, ServerPlayer player) {
        // Only mobs whose type is exactly dymnik count, so a dymnik that has evolved no longer
        // counts toward the quota.
        int near = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(REACH),
                        mob -> mob.getType() == dymnik)
                .size();

        // top up to the wanted count, at most PER_CHECK dymniks per check
        for (int spawned = 0; near + spawned < wanted(level) && spawned < PER_CHECK; spawned++) {
            // One failed attempt ends this player's top-up until the next check, so no retries
            // happen here. With near 3 and wanted 4, one spawn brings the sum to 4 and the loop
            // stops.
            if (spawnNear(level, dymnik, player).isEmpty()) return;
        }
    }

    private static Optional<Mob> spawnNear(ServerLevel level, EntityType<?> dymnik, ServerPlayer player) {
        RandomSource random = level.getRandom();
        // A full turn in radians, so every direction around the player is equally likely.
        float angle = random.nextFloat() * 6.2831855F;
        int distance = Mth.nextInt(random, MIN_DISTANCE, MAX_DISTANCE);
        // Offsets are rounded to whole blocks: angle 0 and distance 20 place the spawn 20 blocks
        // east along x with no z offset.
        int x = player.getBlockX() + Math.round(Mth.cos(angle) * distance);
        int z = player.getBlockZ() + Math.round(Mth.sin(angle) * distance);
        // Block coordinates shifted right by 4 give chunk coordinates. Unloaded chunks are skipped
        // rather than loaded.
        if (!level.hasChunk(x >> 4, z >> 4)) return Optional.empty();

        // The heightmap value is the first free block above the topmost motion-blocking, non-leaf
        // block, so the mob stands on the surface.
        BlockPos feet = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        // never spawn on top of a fluid
        if (!level.getFluidState(feet.below()).isEmpty()) return Optional.empty();

        // Fails when create yields nothing or an entity that is not a Mob.
        if (!(dymnik.create(level) instanceof Mob mob)) return Optional.empty();
        // Centres the mob on the block and gives it a random yaw.
        mob.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, random.nextFloat() * 360F, 0);
        // Checked after moveTo, because the collision test uses the mob's placed bounding box.
        if (!level.noCollision(mob)) return Optional.empty();

        // The spawn is finalized as an EVENT spawn with no group data before the mob is added to
        // the level.
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(feet), MobSpawnType.EVENT, null);
        level.addFreshEntity(mob);
        return Optional.of(mob);
    }
}
