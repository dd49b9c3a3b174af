package net.norralix.quasium.draft;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * The auto-distiller beside a distillation cube. It has no tank of its own — the
 * cube is the vessel; draft supplied here boosts the cube's boil, and the cube's
 * notes are tapped through here.
 */
public class AutoDistillerBlockEntity extends BlockEntity implements DraftNode, NoteNode {

    public AutoDistillerBlockEntity(BlockPos pos, BlockState state) {
        super(DraftBlocks.AUTO_DISTILLER_BE.get(), pos, state);
    }

    /** The cube this distiller sits beside, if any. */
    private @Nullable DistillationCubeBlockEntity cube() {
        if (level == null) return null;
        // Sides are checked in Direction.values() order, so if several cubes touch the distiller,
        // the first one found is used.
        for (Direction d : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(d)) instanceof DistillationCubeBlockEntity c) return c;
        }
        return null;
    }

    @Override
    public int draftDemand(Direction side) {
        // With no cube beside it, the distiller asks for no draft, so none is sent here.
        return cube() == null ? 0 : Config.DISTILLER_DEMAND.getAsInt();
    }

    @Override
    public void draftSupplied(Direction side, float efficiency) {
        DistillationCubeBlockEntity c = cube();
        if (c == null || level == null) return;

        // Full efficiency boils the cube at the full multiplier; a trickle barely speeds it.
        float multiplier = 1f + (Config.DISTILLER_SPEED_MULTIPLIER.getAsInt() - 1) * efficiency;
        // With a speed multiplier of 3, efficiency 0.5 gives 1 + 2 × 0.5 = 2, and efficiency 0
        // gives 1, which is no boost.
        c.boost(multiplier, level.getGameTime() + 1);
    }

    @Override
    public Map<NoteType, Integer> noteSupply() {
        DistillationCubeBlockEntity c = cube();
        if (c == null) return Map.of();
        Map<NoteType, Integer> out = new EnumMap<>(NoteType.class);
        for (NoteType t : NoteType.values()) {
            int n = c.noteAmount(t);
            // Only notes with a positive amount are listed, so an empty cube gives an empty map.
            if (n > 0) out.put(t, n);
        }
        return out;
    }

    @Override
    public int takeNote(NoteType type, int amount) {
        DistillationCubeBlockEntity c = cube();
        // Returns whatever the cube reports as taken, and 0 when no cube is beside the distiller.
        return c == null ? 0 : c.extractNote(type, amount);
    }
}
