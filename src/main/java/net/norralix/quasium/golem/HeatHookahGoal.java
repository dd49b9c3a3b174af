/*
 * Runs a golem errand that heats hookahs while the golem carries coal. find scans loaded chunks
 * around the golem for the nearest hookah whose calloud is below the configured heat share and
 * that has room for the next coal piece or holds a piece to relight. arrive re-checks that
 * condition at the target. It then either adds the coal already lit, using up one item, or
 * relights the coldest piece when there is no room. After that it syncs the block, plays effects,
 * fires the owner's advancement trigger and marks the job done. Calloud contents are rebuilt into
 * new lists and written back through the data component.
 */
package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.component.ModDataComponents.CalloudData;
import net.norralix.quasium.component.ModDataComponents.CharcoalData;
import net.norralix.quasium.component.ModDataComponents.CharcoalSize;
import net.norralix.quasium.item.CalloudItem;
import net.norralix.quasium.item.CharcoalItem;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/** Finds a hookah that needs heat and adds or relights a piece of coal in it. */
final class HeatHookahGoal extends GolemErrandGoal {
    /**
     * Total volume a calloud holds, summed over base and stacked pieces.
     */
    private static final int CALLOUD_VOLUME = 12;
    /**
     * heatingProgress value that counts as fully lit; new and relit pieces are set to it.
     */
    private static final float LIT = 100.0F;

    HeatHookahGoal(CalloudGolemEntity golem) {
        super(golem, 40, "heat");
    }

    @Override
    protected boolean wanted() {
        return golem.hasCoal();
    }

    @Nullable
    @Override
    protected BlockPos find() {
        // The next coal is passed along so that room is judged against its size.
        ItemStack coal = golem.nextCoal();
        HookahBlockEntity hookah = nearestHookah(golem, candidate -> wantsCoal(candidate, coal));
        return hookah == null ? null : hookah.getBlockPos();
    }

    /** The closest hookah in range that the predicate accepts. */
    @Nullable
    static HookahBlockEntity nearestHookah(CalloudGolemEntity golem, Predicate<HookahBlockEntity> wanted) {
        Level level = golem.level();
        BlockPos center = golem.blockPosition();
        int range = Config.COAL_GOLEM_RANGE.get();
        // Chunk bounds cover a square of plus or minus range blocks in x and z. With range 16 at
        // x=5, x runs from -11 to 21, which is chunks -1 to 1.
        ChunkPos from = new ChunkPos(center.offset(-range, 0, -range));
        ChunkPos to = new ChunkPos(center.offset(range, 0, range));
        HookahBlockEntity nearest = null;
        // The bound starts at range squared, so only hookahs inside the sphere of that radius
        // qualify, and each accepted hookah tightens it.
        double nearestDistance = (double) range * range;
        for (int x = from.x; x <= to.x; x++)
            for (int z = from.z; z <= to.z; z++) {
                // Unloaded chunks are skipped, so the scan never loads chunks.
                if (!level.hasChunk(x, z)) continue;
                for (BlockEntity entity : level.getChunk(x, z).getBlockEntities().values()) {
                    double distance = entity.getBlockPos().distSqr(center);
                    // A distance equal to the current best is not rejected, so among ties the last
                    // one scanned wins.
                    if (distance > nearestDistance || !(entity instanceof HookahBlockEntity hookah) || !wanted.test(hookah)) continue;
                    nearest = hookah;
                    nearestDistance = distance;
                }
            }
        return nearest;
    }

    @Override
    protected void arrive(BlockPos pos) {
        ItemStack coal = golem.nextCoal();

        // On arrival the hookah may be gone or no longer want coal, and then the method returns
        // without calling jobDone.
        if (!(golem.level() instanceof ServerLevel level) || !(level.getBlockEntity(pos) instanceof HookahBlockEntity hookah) || !wantsCoal(hookah, coal)) return;

        ItemStack calloud = hookah.getItemHandler().getStackInSlot(0);
        CalloudData data = contents(calloud);
        // The cast holds because wantsCoal has just checked that the coal is a CharcoalItem.
        boolean room = hasRoom(data, ((CharcoalItem) coal.getItem()).getSize());
        if (room) {
            calloud.set(ModDataComponents.CALLOUD_CONTENTS, withLitCoal(data, coal));
            // Only inserting uses up coal; relighting spends none.
            coal.shrink(1);
        } else {
            calloud.set(ModDataComponents.CALLOUD_CONTENTS, withColdestRelit(data));
        }
        golem.note(room ? "heated" : "relit", pos);
        hookah.setChanged();
        // Flag 2 sends the block update to clients.
        level.sendBlockUpdated(pos, hookah.getBlockState(), hookah.getBlockState(), 2);
        level.playSound(null, pos, ModSoundEvents.COAL_GOLEM_IGNITE.get(), SoundSource.NEUTRAL, 0.8F, 1.0F);
        level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 8, 0.2, 0.1, 0.2, 0.01);
        ServerPlayer owner = golem.onlineOwner();
        if (owner != null) SmokecraftTrigger.fire(owner, "golem_heat");
        golem.jobDone();
    }

    /** Does this hookah want coal? Fuel slotted, coal carried, and a need either way. */
    private static boolean wantsCoal(HookahBlockEntity hookah, ItemStack coal) {
        ItemStack calloud = hookah.getItemHandler().getStackInSlot(0);
        if (!(calloud.getItem() instanceof CalloudItem) || !(coal.getItem() instanceof CharcoalItem piece)) return false;
        CalloudData data = contents(calloud);
        float max = data.maxPossibleHeat();
        // A calloud with zero or negative max heat always counts as cooling. Otherwise, with max
        // 200 and a 50 percent setting, the threshold is 100, so a total of 80 wants coal.
        boolean cooling = max <= 0.0F || data.totalHeat() < max * Config.COAL_GOLEM_HEAT_PCT.get() / 100.0F;
        // Without room, the hookah still qualifies if some piece can be relit.
        return cooling && (hasRoom(data, piece.getSize()) || coldest(data) != null);
    }

    /** The piece to relight: the coldest one that still has burn time and is not fully lit. */
    @Nullable
    private static CharcoalData coldest(CalloudData data) {
        CharcoalData coldest = null;
        for (CharcoalData piece : data.charcoals())
            if (piece.remainingTicks() > 0 && piece.heatingProgress() < LIT
                    && (coldest == null || piece.heatingProgress() < coldest.heatingProgress()))
                coldest = piece;
        return coldest;
    }

    /** The coldest piece, burning again. */
    private static CalloudData withColdestRelit(CalloudData data) {
        CharcoalData coldest = coldest(data);
        List<CharcoalData> base = new ArrayList<>();
        for (CharcoalData piece : data.charcoals())
            base.add(piece == coldest ? new CharcoalData(piece.size(), piece.remainingTicks(), LIT) : piece);
        return new CalloudData(base, data.stackedCharcoals());
    }

    private static boolean hasRoom(CalloudData data, CharcoalSize size) {
        int volume = size.getVolume();
        for (CharcoalData piece : data.charcoals()) volume += piece.size().getVolume();
        for (CharcoalData piece : data.stackedCharcoals()) volume += piece.size().getVolume();
        // Besides volume, a piece needs a free base slot (up to 4) or a base piece to stack on.
        boolean freeSlot = data.charcoals().size() < 4 || data.stackedCharcoals().size() < data.charcoals().size();
        // The volume includes the new piece, so existing pieces of volume 10 plus a new piece of
        // volume 3 give 13 and there is no room.
        return freeSlot && volume <= CALLOUD_VOLUME;
    }

    /** The hookah's contents with one more piece of coal that is already burning. */
    private static CalloudData withLitCoal(CalloudData data, ItemStack coal) {
        CharcoalSize size = ((CharcoalItem) coal.getItem()).getSize();
        // Coal without charcoal data counts as fresh, with its size's full tick count; only the
        // remaining ticks carry over.
        CharcoalData piece = coal.getOrDefault(ModDataComponents.CHARCOAL_DATA, new CharcoalData(size, size.getMaxTicks(), 0.0F));
        List<CharcoalData> base = new ArrayList<>(data.charcoals());
        List<CharcoalData> stacked = new ArrayList<>(data.stackedCharcoals());
        (base.size() < 4 ? base : stacked).add(new CharcoalData(size, piece.remainingTicks(), LIT));
        return new CalloudData(base, stacked);
    }

    private static CalloudData contents(ItemStack calloud) {
        // A calloud without the component counts as empty.
        return calloud.getOrDefault(ModDataComponents.CALLOUD_CONTENTS, new CalloudData(List.of(), List.of()));
    }
}
