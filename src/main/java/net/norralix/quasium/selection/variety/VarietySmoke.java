package net.norralix.quasium.selection.variety;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.entity.ToxicSmokeEntity;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * Effects of self-mixed leaves burning in the bowl on exhale:
 * <ul>
 *   <li>Echo leaf muffles the smoker, so sculk and Wardens hear nothing.</li>
 *   <li>Ashen leaf breathes fire ahead and grants fire resistance.</li>
 *   <li>Chorus leaf blinks the player forward along the line of sight onto safe ground.</li>
 * </ul>
 */
public final class VarietySmoke {

    /** Persistent-data key holding the game time the next blink is allowed. */
    private static final String CHORUS_READY_AT = "QuasiumChorusReadyAt";
    /** Tolerance for a floor top level with the spot. */
    private static final double FLOOR_EPSILON = 0.0001;

    private VarietySmoke() {
    }

    public static void onExhale(ServerPlayer player, @Nullable ModDataComponents.HookahBowlContents contents) {
        if (contents == null) {
            return;
        }
        List<ModDataComponents.BowlTobaccoGroup> groups = contents.groups();
        // Slots pointing outside the group list are skipped, and the set collapses repeats, so
        // each effect fires at most once per exhale however many slots hold that leaf.
        Set<String> burning = contents.slotAssignments().values().stream()
                .filter(slot -> slot >= 0 && slot < groups.size())
                .map(groups::get)
                .filter(ModDataComponents.BowlTobaccoGroup::isSelfMixed)
                .map(ModDataComponents.BowlTobaccoGroup::base)
                .collect(Collectors.toSet());
        // Muffle is applied before blink, so when both leaves burn, the teleport game event raised
        // by blink already finds the smoker muffled.
        if (burning.contains("echo")) {
            muffle(player);
        }
        if (burning.contains("ashen")) {
            breatheFire(player);
        }
        if (burning.contains("chorus")) {
            blink(player);
        }
    }

    public static void muffle(ServerPlayer player) {
        // Seconds become ticks at 20 per second: 10 seconds give 200 ticks.
        player.addEffect(new MobEffectInstance(ModEffects.ECHO_MUFFLE,
                SelectionConfig.ECHO_MUFFLE_SECONDS.get() * 20));
        player.playNotifySound(ModSoundEvents.ECHO_LEAF_MUFFLE.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /** Fire resistance, and a burning smoke puff sent out along the player's look. */
    public static void breatheFire(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE,
                SelectionConfig.ASHEN_FIRE_RESISTANCE_SECONDS.get() * 20));
        Vec3 look = player.getLookAngle();
        /* Spawned just in front of the eyes. */
        ToxicSmokeEntity flame = new ToxicSmokeEntity(player.level(), player,
                player.getEyePosition().add(look.scale(0.35)), look.scale(0.45),
                SelectionConfig.ASHEN_BREATH_DAMAGE.get(), false);
        // Set before the entity is added, so it enters the world already burning.
        flame.setBurning(true);
        player.level().addFreshEntity(flame);
    }

    /**
     * Teleports the player to {@link #blinkTarget}. Returns false when still on cooldown or when there is
     * nowhere to land.
     */
    public static boolean blink(ServerPlayer player) {
        long now = player.level().getGameTime();
        // A missing key reads as 0, so the first blink is never on cooldown.
        long readyAt = player.getPersistentData().getLong(CHORUS_READY_AT);
        if (now < readyAt) {
            player.displayClientMessage(Component.translatable("quasium.message.chorus.cooldown",
                    (readyAt - now + 19) / 20), true);
            return false;
        }
        Vec3 target = blinkTarget(player);
        if (target == null) {
            player.displayClientMessage(Component.translatable("quasium.message.chorus.nowhere"), true);
            return false;
        }
        // Taken before the move, so the teleport event is raised at the departure point.
        Vec3 from = player.position();
        // A riding player is dismounted first, so the mount stays behind.
        player.stopRiding();
        player.teleportTo(target.x, target.y, target.z);
        // Fall distance built up before the blink does not carry over to the landing.
        player.resetFallDistance();
        player.level().gameEvent(GameEvent.TELEPORT, from, GameEvent.Context.of(player));
        player.level().playSound(null, target.x, target.y, target.z,
                SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
        // The cooldown starts only after a successful blink; the two failures above leave it
        // unchanged.
        player.getPersistentData().putLong(CHORUS_READY_AT, now
                + SelectionConfig.CHORUS_TELEPORT_COOLDOWN_SECONDS.get() * 20L);
        return true;
    }

    /**
     * Where the blink lands: the farthest landing along the line of sight, up to the first block hit,
     * tried every half block back to one block away.
     */
    @Nullable
    public static Vec3 blinkTarget(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double range = SelectionConfig.CHORUS_TELEPORT_RANGE.get();
        // The ray ignores fluids and passes through water and lava; landingAt rejects liquid
        // landings instead.
        HitResult wall = player.level().clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double reach = wall.getType() == HitResult.Type.MISS
                ? range : wall.getLocation().distanceTo(eye);
        // Steps back half a block at a time: a reach of 3 tries 3, 2.5, 2, 1.5 and 1. A reach
        // under 1 tries nothing and gives null.
        for (double d = reach; d >= 1.0; d -= 0.5) {
            Vec3 land = landingAt(player, eye.add(look.scale(d)));
            if (land != null) {
                return land;
            }
        }
        return null;
    }

    /**
     * The feet position on the highest floor at or below {@code spot} under the player's footprint. Null
     * when the chunk is not loaded, a block reaches through {@code spot}, there is no floor, or the player
     * would not fit or would stand in liquid there.
     */
    @Nullable
    public static Vec3 landingAt(ServerPlayer player, Vec3 spot) {
        Level level = player.level();
        if (!level.hasChunkAt(BlockPos.containing(spot))) {
            return null;
        }
        /* Floors count across the player's whole width, not only under the centre. */
        AABB footprint = player.getBoundingBox().move(spot.x - player.getX(), 0.0, spot.z - player.getZ());
        // Scans down block by block to the bottom of the world. The first block holding a floor
        // under the footprint decides the result, and nothing lower is tried.
        for (BlockPos pos = BlockPos.containing(spot); pos.getY() >= level.getMinBuildHeight(); pos = pos.below()) {
            double floor = Double.NEGATIVE_INFINITY;
            for (AABB part : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) {
                AABB placed = part.move(pos);
                boolean overFoot = placed.maxX > footprint.minX && placed.minX < footprint.maxX
                        && placed.maxZ > footprint.minZ && placed.minZ < footprint.maxZ;
                if (!overFoot) {
                    continue;
                }
                // A part whose top is above the spot blocks it if it also reaches down to the spot
                // or below. A part lying wholly above the spot is passed over. FLOOR_EPSILON lets
                // a top level with the spot still count as floor.
                if (placed.maxY > spot.y + FLOOR_EPSILON) {
                    if (placed.minY <= spot.y) {
                        return null;
                    }
                    continue;
                }
                // The highest qualifying top wins: a bottom slab at y 64 gives a floor of 64.5.
                floor = Math.max(floor, placed.maxY);
            }
            if (floor != Double.NEGATIVE_INFINITY) {
                Vec3 feet = new Vec3(spot.x, floor, spot.z);
                AABB box = player.getBoundingBox().move(feet.subtract(player.position()));
                // If the player would collide or stand in liquid, the result is null rather than a
                // lower floor.
                return level.noCollision(player, box) && !level.containsAnyLiquid(box) ? feet : null;
            }
        }
        return null;
    }
}
