package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemJournal;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * Shared body for the program-table proofs: the floor, the worker, the table, the programs set on
 * it, and the golem's saved program cursor.
 */
final class ProgramTestKit {

    /** The table the worker is bound to, on the floor {@link GolemTestKit#floor} lays. */
    static final BlockPos TABLE = new BlockPos(0, 1, 8);

    /** Where the worker spawns. */
    static final BlockPos SPAWN = new BlockPos(1, 1, 1);

    /** The cursor's attachment id in the golem's saved data. */
    static final String CURSOR = "quasium:program_cursor";

    private ProgramTestKit() {}

    /** A clay golem on the test floor at {@link #SPAWN}, holding {@code tool}. */
    static ClayGolemEntity worker(GameTestHelper helper, ItemStack tool) {
        GolemTestKit.floor(helper);
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), SPAWN);
        golem.setItemSlot(EquipmentSlot.MAINHAND, tool);
        return golem;
    }

    /** The program table at {@link #TABLE}, with the block entity behind it. */
    static ProgramTableBlockEntity table(GameTestHelper helper) {
        return GolemTestKit.programTable(helper, TABLE);
    }

    /** Distance from the golem to the bottom center of the block above {@code marked}. */
    static double away(GameTestHelper helper, ClayGolemEntity golem, BlockPos marked) {
        // The golem is measured against the spot above the marked block. Standing on it gives 0,
        // and standing one block off sideways gives 1.0.
        return Math.sqrt(golem.distanceToSqr(Vec3.atBottomCenterOf(helper.absolutePos(marked.above()))));
    }

    /** The keys of the golem's journal entries. */
    static List<String> keys(ClayGolemEntity golem) {
        return golem.journal().entries().stream().map(GolemJournal.Entry::key).toList();
    }

    /** The entity's own save. */
    static CompoundTag saved(ClayGolemEntity golem) {
        CompoundTag tag = new CompoundTag();
        // This must run before the golem is discarded, since a discarded entity saves nothing
        // here; the tag also holds the entity id that EntityType.create reads back.
        golem.saveAsPassenger(tag);
        return tag;
    }

    /**
     * The golem, discarded and loaded back as a new entity from {@code tag}, so only what was saved
     * comes back.
     */
    static ClayGolemEntity reload(GameTestHelper helper, ClayGolemEntity golem, CompoundTag tag) {
        golem.discard();
        // A failed load gives null, so the assertion below reports it instead of throwing here.
        Entity copy = EntityType.create(tag, helper.getLevel()).orElse(null);
        helper.assertTrue(copy instanceof ClayGolemEntity, "the saved golem should load back");
        helper.getLevel().addFreshEntity(copy);
        return (ClayGolemEntity) copy;
    }

    /** Sets {@code blocks} as the table's program. */
    static ProgramTableBlockEntity program(GameTestHelper helper, ProgramBlock... blocks) {
        ProgramTableBlockEntity table = table(helper);
        table.setProgram(new Program(List.of(blocks)));
        return table;
    }

    /** A bracket filled with {@code body} in its first body. */
    static ProgramBlock wrap(ProgramBlock bracket, ProgramBlock... body) {
        // Only body 0 is filled; a bracket with a second body keeps it as it was.
        return bracket.withBody(0, List.of(body));
    }

    /** An If / Else with a then body and an else body. */
    static ProgramBlock ifElse(Check check, List<ProgramBlock> then, List<ProgramBlock> otherwise) {
        // Body 0 is the then branch and body 1 the else branch.
        return ProgramBlock.of(BlockKind.IF_ELSE)
                .withCheck(check)
                .withBody(0, then)
                .withBody(1, otherwise);
    }

    /** A block of {@code kind} with {@code places} and the given check. */
    static ProgramBlock checked(GameTestHelper helper, BlockKind kind, Check check, BlockPos... places) {
        return GolemTestKit.block(helper, kind, 0, places).withCheck(check);
    }

    /** The golem's saved program cursor attachment. */
    static CompoundTag savedCursor(ClayGolemEntity golem) {
        // getCompound gives an empty tag when the key is absent, so a golem with no cursor yields
        // an empty compound, not null.
        return saved(golem).getCompound("neoforge:attachments").getCompound(CURSOR);
    }

    /** Steps of the path the golem saved, or of the top-level path 0 when none is saved or it does not parse. */
    static List<Integer> savedPath(ClayGolemEntity golem) {
        // No path saved, or one that does not parse, both fall back to the steps of top-level path
        // 0.
        Tag path = savedCursor(golem).get("path");
        ProgramPath top = ProgramPath.top(0);
        return path == null
                ? top.steps()
                : ProgramPath.CODEC.parse(NbtOps.INSTANCE, path).result().orElse(top).steps();
    }

    /** Whether the golem stands within 1.5 blocks of the spot above {@code marked}. */
    static boolean near(GameTestHelper helper, ClayGolemEntity golem, BlockPos marked) {
        // A golem 1.5 blocks or less from the spot counts as arrived, which allows for where it
        // stops.
        return away(helper, golem, marked) <= 1.5;
    }

    /** Nine stone blocks on the floor, a 3 by 3 patch. */
    static List<BlockPos> stonePatch(GameTestHelper helper) {
        List<BlockPos> patch = new ArrayList<>();
        // Rows x 4..6 by z 4..6 at y 1 give the nine positions.
        for (int x = 4; x <= 6; x++) {
            for (int z = 4; z <= 6; z++) patch.add(new BlockPos(x, 1, z));
        }
        patch.forEach(pos -> helper.setBlock(pos, Blocks.STONE));
        return patch;
    }
}
