package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Every breakable quasium block must have a tool that mines it, and a block needing a tool must be mineable by one. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class BlockToolGameTests {

    private static final String TEMPLATE = "empty";
    private static final List<TagKey<Block>> MINEABLE = List.of(
            BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_AXE,
            BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_HOE);

    private BlockToolGameTests() {}

    /** Collects every quasium block lacking a tool tag, except unbreakable, instant-break and wool blocks. */
    @GameTest(template = TEMPLATE)
    public static void everyBlockHasItsTool(GameTestHelper helper) {
        List<String> problems = new ArrayList<>();
        // Walks the whole block registry and keeps only the quasium namespace.
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (!"quasium".equals(id.getNamespace())) continue;
            BlockState state = block.defaultBlockState();
            // Hardness is read from the default state on an empty getter at the origin, so blocks
            // whose hardness depends on state or position are judged by their default.
            float speed = state.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            if (speed < 0) continue; // unbreakable is a deliberate choice

            boolean mineable = MINEABLE.stream().anyMatch(state::is);
            boolean instant = speed == 0; // instant-break blocks need no tool
            // Wool is exempt only from this check. The check below still applies to it and to
            // instant-break blocks.
            if (!instant && !mineable && !state.is(BlockTags.WOOL)) {
                problems.add(id + " has no tool that mines it faster");
            }
            if (state.requiresCorrectToolForDrops() && !mineable) {
                problems.add(id + " needs a tool but no tool counts, it never drops");
            }
        }
        // Every problem is collected before asserting, so a single run lists all offending blocks.
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }
}
