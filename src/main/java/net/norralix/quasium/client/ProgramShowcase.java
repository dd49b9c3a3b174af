/*
 * Builds a small stage in the world, writes a three-step program into a table there, then spawns a
 * golem bound to that table and captures screenshots while it works. The schedule() method queues
 * every step with ClientShowcase under a tick number and returns the last one. Lambdas that take a
 * player use the server-side player and change the world; the others change only client state such
 * as the GUI or the camera. Because of this order, the stage and its program exist before the
 * table is opened at tick 60, and before the golem starts at tick 160.
 */
package net.norralix.quasium.client;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * Scripted showcase: builds a small stage with a rock patch, a chest and a lamp, programs a
 * table, and films a golem running that program frame by frame.
 */
final class ProgramShowcase {
    private static final BlockPos TABLE = new BlockPos(0, -60, 0);
    /**
     * The patch box runs from offset (2,0,-4) to (4,1,-2), which is 3 by 2 by 3, so 18 blocks.
     */
    private static final BlockPos PATCH_FROM = TABLE.offset(2, 0, -4);
    private static final BlockPos PATCH_TO = TABLE.offset(4, 1, -2);
    private static final BlockPos CHEST = TABLE.offset(3, 0, 1);
    private static final BlockPos LAMP = TABLE.offset(-2, 0, -2);
    private static final BlockPos LEVER = LAMP.above();
    private static final Vec3 CAMERA = new Vec3(1.0, -57.6, 4.6);
    private static final BlockPos LOOK_AT = TABLE.offset(1, -1, -2);

    private static final List<Block> ROCK = List.of(
            Blocks.STONE, Blocks.COAL_ORE, Blocks.STONE, Blocks.IRON_ORE, Blocks.STONE);

    private static final int FRAME_EVERY = 2;
    private static final int FILM_TICKS = 900;

    private ProgramShowcase() {}

    static int schedule() {
        ClientShowcase.server(20, ProgramShowcase::buildStage);
        ClientShowcase.server(60, player -> open(player, TABLE));

        ClientShowcase.at(105, () -> ClientAutotest.hover(-1, -1));
        ClientShowcase.shot(110, "program_01_window");

        ClientShowcase.at(130, () -> Minecraft.getInstance().player.closeContainer());
        ClientShowcase.server(135, player -> player.setGameMode(GameType.SPECTATOR));
        ClientShowcase.at(140, () -> Minecraft.getInstance().options.hideGui = true);
        ClientShowcase.shot(150, "program_02_stage");

        ClientShowcase.server(160, ProgramShowcase::startTheGolem);
        int last = 160 + FILM_TICKS;
        // Pinning starts at 138, after the switch to spectator at 135 and before the stage shot at
        // 150. That stage shot therefore uses the same fixed view as the film frames.
        for (int tick = 138; tick <= last; tick++) {
            ClientShowcase.at(tick, ProgramShowcase::pinCamera);
        }
        // Ticks 160, 162, and so on up to 1058 give 450 frames named 0000 to 0449. The last tick,
        // 1060, gets the program_03_done shot instead.
        for (int tick = 160; tick < last; tick += FRAME_EVERY) {
            ClientShowcase.shot(tick, "program_frame_%04d".formatted((tick - 160) / FRAME_EVERY));
        }
        ClientShowcase.shot(last, "program_03_done");

        ClientShowcase.at(last + 2, () -> Minecraft.getInstance().options.hideGui = false);
        ClientShowcase.server(last + 4, player -> open(player, CHEST));
        ClientShowcase.at(last + 30, () -> ClientAutotest.hover(-1, -1));
        ClientShowcase.shot(last + 35, "program_04_chest");
        ClientShowcase.at(last + 45, () -> Minecraft.getInstance().stop());
        // Returns 1105, the tick at which the client is stopped.
        return last + 45;
    }

    private static void buildStage(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Day time 6000 is midday, so the stage is lit the same way in every shot.
        level.setDayTime(6000);
        int index = 0;
        for (BlockPos pos : BlockPos.betweenClosed(PATCH_FROM, PATCH_TO)) {
            // The 18 patch blocks cycle through the five ROCK entries in iteration order. Index 5,
            // for example, wraps to 5 % 5 = 0 and places stone again.
            level.setBlockAndUpdate(pos, ROCK.get(index++ % ROCK.size()).defaultBlockState());
        }
        level.setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(LAMP, Blocks.REDSTONE_LAMP.defaultBlockState());
        level.setBlockAndUpdate(LEVER, Blocks.LEVER.defaultBlockState().setValue(
                LeverBlock.FACE, AttachFace.FLOOR));
        level.setBlockAndUpdate(TABLE, ProgramBlocks.PROGRAM_TABLE.get().defaultBlockState());
        // The program is written only if the placed block entity really is a program table.
        // Otherwise the table stays empty.
        if (level.getBlockEntity(TABLE) instanceof ProgramTableBlockEntity table) {
            table.setProgram(program(level));
        }
        // Places the player two blocks south of the table center. Yaw 180 faces north toward the
        // stage and pitch 30 tilts the view down.
        player.connection.teleport(TABLE.getX() + 0.5, TABLE.getY(),
                TABLE.getZ() + 2.5, 180.0F, 30.0F);
    }

    /**
     * The program has three top-level steps. First it loops over the patch corners with a break in
     * its body. Then it puts into the chest. Last, it branches on the lamp's signal: the first
     * body is a wait with number 2, and the second presses the lever.
     */
    private static Program program(ServerLevel level) {
        ProgramBlock area = ProgramBlock.of(BlockKind.FOR_EACH)
                .withPlace(0, place(level, PATCH_FROM))
                .withPlace(1, place(level, PATCH_TO))
                .withBody(0, List.of(ProgramBlock.of(BlockKind.BREAK)));
        ProgramBlock unload = ProgramBlock.of(BlockKind.PUT).withPlace(0, place(level, CHEST));
        ProgramBlock lamp = ProgramBlock.of(BlockKind.IF_ELSE).withCheck(Check.SIGNAL)
                .withPlace(0, place(level, LAMP))
                .withBody(0, List.of(ProgramBlock.of(BlockKind.WAIT).withNumber(2)))
                .withBody(1, List.of(ProgramBlock.of(BlockKind.PRESS)
                        .withPlace(0, place(level, LEVER))));
        return new Program(List.of(area, unload, lamp));
    }

    /**
     * Every marked place uses the UP face in the level's own dimension. It is wrapped in Optional
     * to match what withPlace takes.
     */
    private static Optional<MarkedPlace> place(ServerLevel level, BlockPos pos) {
        return Optional.of(new MarkedPlace(GlobalPos.of(level.dimension(), pos), Direction.UP));
    }

    /**
     * Simulates an empty-hand use on the top face at the block's center, so the block's own use
     * behaviour opens its screen.
     */
    private static void open(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        level.getBlockState(pos).useWithoutItem(
                level, player, new BlockHitResult(
                        Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Holds the camera on the stage so the frame shows blocks, not a wandering player. */
    private static void pinCamera() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Aims from the eye point, not the feet, toward the center of LOOK_AT. Horizontally the
        // look is (0.5, -6.1), so the yaw is atan2(-0.5, -6.1), about -175 degrees, facing almost
        // due north.
        Vec3 look = Vec3.atCenterOf(LOOK_AT).subtract(CAMERA.add(0, player.getEyeHeight(), 0));
        player.setPos(CAMERA);
        // Zeroing motion stops any drift carrying the player off CAMERA between ticks.
        player.setDeltaMovement(Vec3.ZERO);
        ClientShowcase.turn(player,
                (float) Math.toDegrees(Math.atan2(-look.x, look.z)),
                (float) Math.toDegrees(-Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z))));
    }

    /** Spawns a golem with a pickaxe and binds it to the table. */
    private static void startTheGolem(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ClayGolemEntity golem = ClayGolems.CLAY_GOLEM.get().create(level);
        // If creation fails, nothing spawns and the filmed frames show no golem.
        if (golem == null) {
            return;
        }
        // Spawns one block east of the table, on the same level.
        golem.moveTo(TABLE.getX() + 1.5, TABLE.getY(), TABLE.getZ() + 0.5, 0.0F, 0.0F);
        golem.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        golem.claim(player);
        level.addFreshEntity(golem);
        // Binding happens only after the golem has been claimed by the player and added to the
        // level.
        GolemBindings.set(player, golem, TABLE, true);
    }
}
