/*
 * Runs an auto-firing turret on the server. Draft arriving through draftSupplied is banked as
 * charge up to one shot's worth, and ash arrives through fillAsh or acceptNote. Every AIM_TICKS
 * ticks serverTick fires at the nearest monster in range with a clear line, but only when both
 * charge and ash suffice. A shot resets charge, spends one shot's ash, raises smoke density and
 * turns FACING towards the target. draftDemand falls to zero once charged, so the network stops
 * feeding the cannon until the next shot.
 */
package net.norralix.quasium.draft;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.norralix.quasium.Config;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * The cannon's mind. Each ten ticks it hunts: if it is charged and the tank
 * holds a full shot's worth of ash, the nearest visible monster in range gets
 * a smoke shot. Draft supplied to the cannon is banked as charge until it
 * reaches one shot's worth.
 */
public class SmokeCannonBlockEntity extends BlockEntity implements DraftNode, NoteNode {

    /**
     * Targeting runs only on game ticks divisible by this, twice a second.
     */
    private static final int AIM_TICKS = 10;
    /**
     * Speed handed to shoot, in blocks per tick.
     */
    private static final float SHOT_SPEED = 1.5f;
    /** Height of the barrel above the block centre. */
    private static final double BARREL_LIFT = 0.19;
    /** How far in front of the barrel centre, towards the target, the shot spawns. */
    private static final double MUZZLE = 0.9;

    /**
     * Handed to every shot; null until setOwner is called, and null again after loading a tag
     * without it.
     */
    @Nullable
    private UUID owner;
    /**
     * Banked draft from 0 up to shotDraft(); a float so small supplies add up.
     */
    private float charge;
    /**
     * Ash in millilitres, kept between 0 and tankCapacity() by fillAsh.
     */
    private int ash;

    public SmokeCannonBlockEntity(BlockPos pos, BlockState state) {
        super(ForgeBlocks.SMOKE_CANNON_BE.get(), pos, state);
    }

    /**
     * Capacity and draft per shot are both read from config on every call, so changes apply to
     * live cannons.
     */
    public static int tankCapacity() {
        return Config.CANNON_TANK_ML.getAsInt();
    }

    private static int shotDraft() {
        return Config.CANNON_DRAFT_PER_SHOT.getAsInt();
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        setChanged();
    }

    public int ashMl() {
        return ash;
    }

    public boolean charged() {
        // With draft per shot set to 0 or less this is always true.
        return charge >= shotDraft();
    }

    public int chargePercent() {
        // A zero or negative divisor reports 100 instead of dividing. Example: charge 30 with 40
        // per shot gives 75.
        return shotDraft() <= 0 ? 100 : Math.round(charge * 100f / shotDraft());
    }

    /** Pours at most {@code ml} of ash into the tank; returns what fit. */
    public int fillAsh(int ml) {
        // Example: capacity 1000 holding 900, fillAsh(250) accepts 100. A full tank or a negative
        // amount returns 0 without marking the entity changed.
        int accepted = Math.min(ml, tankCapacity() - ash);
        if (accepted <= 0) {
            return 0;
        }
        ash += accepted;
        setChanged();
        return accepted;
    }

    @Override
    public int acceptNote(NoteType note, int ml, boolean simulate) {
        if (note != NoteType.ASH) {
            return 0;
        }
        // Simulation computes the amount fillAsh would take, clamped at zero, without touching the
        // tank; notes other than ASH are refused.
        return simulate ? Math.max(0, Math.min(ml, tankCapacity() - ash)) : fillAsh(ml);
    }

    @Override
    public int draftDemand(Direction side) {
        // Asks for a full shot's draft until charged, then nothing, until firing resets charge.
        return charged() ? 0 : shotDraft();
    }

    @Override
    public void draftSupplied(Direction side, float efficiency) {
        // Each call adds efficiency/20 of a shot, so at efficiency 1 twenty calls fill it and at
        // 0.5 forty. The min caps charge at one shot.
        charge = Math.min(shotDraft(), charge + efficiency * shotDraft() / 20f);
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SmokeCannonBlockEntity cannon) {
        // Client levels and ticks off the aim interval return at once.
        if (!(level instanceof ServerLevel serverLevel) || level.getGameTime() % AIM_TICKS != 0) {
            return;
        }
        // Charge and ash are checked before the entity search and ray casts.
        if (!cannon.charged() || cannon.ash < Config.CANNON_ASH_PER_SHOT.getAsInt()) {
            return;
        }
        // Aim origin: block centre raised to barrel height.
        Vec3 barrel = Vec3.atCenterOf(pos).add(0, BARREL_LIFT, 0);
        Monster target = cannon.nearestVisibleMonster(serverLevel, barrel);
        if (target != null) {
            cannon.fire(serverLevel, state, barrel, target.getBoundingBox().getCenter());
        }
    }

    /** Nearest living monster in range with a clear line from the muzzle to its centre. */
    @Nullable
    private Monster nearestVisibleMonster(ServerLevel level, Vec3 barrel) {
        double range = Config.CANNON_RANGE.getAsInt();
        // The box query is a cube of side twice the range around the block. The predicate trims it
        // to a sphere around the barrel using squared distances. Rays are then cast nearest first,
        // stopping at the first clear one.
        return level.getEntitiesOfClass(Monster.class,
                        new AABB(worldPosition).inflate(range),
                        monster -> monster.isAlive()
                                && aim(monster).distanceToSqr(barrel) <= range * range)
                .stream()
                .sorted(Comparator.comparingDouble(monster -> aim(monster).distanceToSqr(barrel)))
                .filter(monster -> clearShot(level, barrel, aim(monster)))
                .findFirst()
                .orElse(null);
    }

    /**
     * Aims at the bounding-box centre rather than the entity's feet.
     */
    private static Vec3 aim(Monster monster) {
        return monster.getBoundingBox().getCenter();
    }

    /** Where the shot spawns: {@link #MUZZLE} blocks from the barrel towards the aim point. */
    private static Vec3 muzzle(Vec3 barrel, Vec3 aim) {
        // The normalized direction keeps the spawn point MUZZLE blocks out whatever the target
        // distance.
        return barrel.add(aim.subtract(barrel).normalize().scale(MUZZLE));
    }

    private static boolean clearShot(ServerLevel level, Vec3 barrel, Vec3 aim) {
        // The ray covers the segment the shot starts along, from spawn point to target centre.
        // Only block collision shapes stop it and fluids are ignored; entities in between are not
        // tested. MISS means nothing solid lies on the line.
        ClipContext ray = new ClipContext(muzzle(barrel, aim), aim,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
        return level.clip(ray).getType() == HitResult.Type.MISS;
    }

    private void fire(ServerLevel level, BlockState state, Vec3 barrel, Vec3 aim) {
        // The heading is left unnormalized; shoot uses only its direction, with SHOT_SPEED as the
        // speed and 0 inaccuracy.
        Vec3 heading = aim.subtract(barrel);
        Vec3 muzzle = muzzle(barrel, aim);

        SmokeShotEntity shot = new SmokeShotEntity(level, muzzle, owner);
        shot.shoot(heading.x, heading.y, heading.z, SHOT_SPEED, 0f);
        level.addFreshEntity(shot);

        // Each shot spends the whole charge and one shot's ash, and releases the configured
        // density at the cannon's position.
        charge = 0;
        ash -= Config.CANNON_ASH_PER_SHOT.getAsInt();
        SmokeDensity.add(level, worldPosition, Config.CANNON_DENSITY_PER_SHOT.getAsInt());
        setChanged();

        // Pitch varies between 0.9 and 1.1 so repeated shots don't sound identical.
        level.playSound(null, worldPosition, ModSoundEvents.CANNON_SHOT.get(), SoundSource.BLOCKS, 1f,
                0.9f + level.random.nextFloat() * 0.2f);
        // Muzzle puff at the shot's spawn point.
        level.sendParticles(ModParticles.noteSmoke(NoteType.ASH.color()),
                muzzle.x, muzzle.y, muzzle.z, 6, 0.1, 0.1, 0.1, 0.03);

        // Zeroing y makes the facing the nearest horizontal direction; the state is rewritten only
        // when it differs.
        Direction facing = Direction.getNearest(heading.x, 0, heading.z);
        if (facing != state.getValue(SmokeCannonBlock.FACING)) {
            level.setBlock(worldPosition, state.setValue(SmokeCannonBlock.FACING, facing), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The owner key is written only when set, matching the hasUUID check on load.
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putFloat("Charge", charge);
        tag.putInt("Ash", ash);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        charge = tag.getFloat("Charge");
        ash = tag.getInt("Ash");
    }
}
