package net.norralix.quasium.client.hint;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.hint.HintScene;

import org.slf4j.Logger;

/** The state of a scene at a step: every block placed up to the step, its placing order, and the build's bounds. */
final class HintStage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final BlockState FLOOR_LIGHT = Blocks.WHITE_CONCRETE.defaultBlockState();
    private static final BlockState FLOOR_DARK = Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();

    private final HintScene scene;
    /** Block states parsed lazily the first time a scene needs each one, present only when the block parses and has a model. */
    private final Map<String, Optional<BlockState>> parsed = new HashMap<>();
    /**
     * Keeps floor blocks first, then placements in order. Re-placing an existing position keeps
     * its first slot.
     */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    /** Blocks placed during the current step in placing order, read by the renderer for the drop order. */
    private final Map<BlockPos, Integer> fresh = new HashMap<>();
    private final AABB bounds;

    HintStage(HintScene scene) {
        this.scene = scene;
        this.bounds = measure(scene);
    }

    /** Build the stage up to and including the given step, with only that step's blocks counted as fresh. */
    void show(int step) {
        // Rebuilt from scratch on every call by replaying steps 0 to step, so jumping backward
        // undoes later steps.
        this.blocks.clear();
        this.fresh.clear();
        for (int x = 0; x < this.scene.floor(); x++) {
            // Checkerboard at y = -1, with the light colour at (0, 0).
            for (int z = 0; z < this.scene.floor(); z++) this.blocks.put(new BlockPos(x, -1, z), ((x + z) % 2 == 0) ? FLOOR_LIGHT : FLOOR_DARK);
        }
        for (int i = 0; i <= step; i++) {
            HintScene.Step entry = this.scene.steps().get(i);
            // Removals run before the same step's placements, and they can take out floor blocks.
            entry.remove().forEach(this.blocks::remove);
            for (HintScene.Placement placement : entry.place()) {
                Optional<BlockState> state = this.parsed.computeIfAbsent(placement.state(), HintStage::read);
                if (state.isEmpty()) continue; // unparsable or modelless, already logged
                this.blocks.put(placement.pos(), state.get());
                // The index counts this step's successful placements, starting at 0.
                if (i == step) this.fresh.put(placement.pos(), this.fresh.size());
            }
        }
    }

    Map<BlockPos, BlockState> blocks() {
        // This is the live map, which each show call replaces.
        return this.blocks;
    }

    /** Drop order of a block placed this step, or -1 for an earlier or floor block. */
    int dropOrder(BlockPos pos) {
        return this.fresh.getOrDefault(pos, -1);
    }

    /** Number of blocks placed this step. */
    int dropCount() {
        return this.fresh.size();
    }

    AABB bounds() {
        return this.bounds;
    }

    int floor() {
        return this.scene.floor();
    }

    private static AABB measure(HintScene scene) {
        AABB box = scene.floor() > 0 ? new AABB(0, -1, 0, scene.floor(), 0, scene.floor()) : null;
        // Spans every placement of every step, including later-removed ones, so the bounds and the
        // scene scale stay fixed across steps.
        for (HintScene.Step step : scene.steps()) for (HintScene.Placement placement : step.place()) box = grow(box, new AABB(placement.pos()));
        // An empty scene with no floor falls back to a unit cube.
        return box == null ? new AABB(Vec3.ZERO, new Vec3(1, 1, 1)) : box;
    }

    private static AABB grow(AABB box, AABB part) {
        return box == null ? part : box.minmax(part);
    }

    private static Optional<BlockState> read(String state) {
        try {
            // The false flag rejects block entity data in the state string.
            BlockState parsedState = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), state, false).blockState();
            Minecraft minecraft = Minecraft.getInstance();
            // A state that parses but would render with the missing model is treated as unusable.
            if (minecraft.getBlockRenderer().getBlockModel(parsedState) == minecraft.getModelManager().getMissingModel()) {
                LOGGER.warn("Hint scene block {} has no model, skipped", state);
                return Optional.empty();
            }
            return Optional.of(parsedState);
        } catch (CommandSyntaxException exception) {
            LOGGER.warn("Hint scene block {} does not parse, skipped: {}", state, exception.getMessage());
            return Optional.empty();
        }
    }
}
