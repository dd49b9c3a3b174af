package net.norralix.quasium.mind.dream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.mind.BlockFinder;
import net.norralix.quasium.mind.MindConfig;

/**
 * The compass dream: for a while a trail of smoke points the dreamer towards
 * the nearest block in {@link #TARGETS}. The target is found once, when the
 * dream starts.
 */
public final class DreamCompass {

    /** Blocks the compass points to. */
    public static final TagKey<Block> TARGETS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("quasium", "dream_compass"));

    /**
     * until is an absolute game time in ticks; the course is still live on that tick itself.
     */
    private record Course(BlockPos target, long until) {}

    /**
     * Kept in memory only and keyed by player, so each player has one course and a new dream
     * replaces the old one.
     */
    private static final Map<UUID, Course> COURSES = new HashMap<>();

    private DreamCompass() {}

    static void start(ServerPlayer player) {
        // The radius is in blocks: the configured chunk count times 16, so 4 chunks search 64
        // blocks.
        List<BlockPos> found = BlockFinder.near(player.serverLevel(), player.blockPosition(),
                MindConfig.COMPASS_SEARCH_CHUNKS.getAsInt() * 16,
                state -> state.is(TARGETS), 1);
        // With no target in range, the dream ends with a message and no course is stored.
        if (found.isEmpty()) {
            player.displayClientMessage(Component.translatable("quasium.dream.compass.nothing"), false);
            return;
        }
        // Seconds become ticks at 20 per second in long arithmetic; 30 s gives now + 600.
        COURSES.put(player.getUUID(), new Course(found.get(0),
                player.level().getGameTime() + MindConfig.COMPASS_SECONDS.getAsInt() * 20L));
    }

    /** Draws the smoke trail in the player's view and ends the course once it expires. */
    public static void tick(ServerPlayer player) {
        Course course = COURSES.get(player.getUUID());
        if (course == null) return;
        // The check is strictly after until, so the expiry tick still draws the trail.
        if (player.level().getGameTime() > course.until()) {
            COURSES.remove(player.getUUID());
            return;
        }

        // A short line of smoke from the eye towards the target.
        Vec3 eye = player.getEyePosition();
        Vec3 way = Vec3.atCenterOf(course.target()).subtract(eye).normalize();
        // Six puffs 0.8 blocks apart reach 4.8 blocks out, and each is lowered 0.3 so it sits
        // below the eye line.
        for (int step = 1; step <= 6; step++) {
            Vec3 at = eye.add(way.scale(step * 0.8));
            // Passing the player as the first argument sends the particles to that player alone.
            player.serverLevel().sendParticles(player, ParticleTypes.CAMPFIRE_COSY_SMOKE, false,
                    at.x, at.y - 0.3, at.z, 1, 0.02, 0.02, 0.02, 0);
        }
    }

    /** Drops the player's course. */
    public static void forget(UUID player) {
        COURSES.remove(player);
    }
}
