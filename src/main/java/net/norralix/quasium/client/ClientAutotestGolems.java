/*
 * Schedules a server-and-client sequence, at tick offsets from start, that builds a golem feeder,
 * a zone mark, a small oak tree and two golems, marks the zone with the staff, then screenshots
 * the zone, the feeder's menu, a calloud golem's work tab and the feeder up close. Server steps
 * act on the player and the level; client steps drive whatever screen is open. build must run
 * before stretchZone, which looks for the clay golem and the zone mark it placed. openGolem must
 * open the golem screen before workTab clicks it. schedule returns the tick just after its last
 * step.
 */
package net.norralix.quasium.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.golem.CalloudGolemEntity;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemFeederBlockEntity;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.SmokeMarkBlockEntity;
import net.norralix.quasium.golem.WorkerGolem;
import net.norralix.quasium.screen.GolemMenu;

/**
 * The golems: a zone marked with the staff, the feeder, and a golem's work tab.
 */
final class ClientAutotestGolems {

    /** Everything the sequence builds is placed relative to this position. */
    private static final BlockPos BASE = ClientAutotest.ORIGIN.offset(12, 0, 6);
    /**
     * The feeder sits on BASE itself; the other positions are offsets from it.
     */
    private static final BlockPos FEEDER = BASE;
    private static final BlockPos ZONE = BASE.offset(2, 0, -1);
    /**
     * The second point the staff is used on: six blocks along x, four up and six along z from
     * ZONE.
     */
    private static final BlockPos CORNER = BASE.offset(8, 4, 5);
    /**
     * Trunk x and z fall between ZONE and CORNER, and its top leaves reach y+4, the same height as
     * CORNER.
     */
    private static final BlockPos TREE = BASE.offset(6, 0, 2);

    private ClientAutotestGolems() {
    }

    /** Captures the staff, the zone it marked, the feeder's screen, a golem's work tab and the feeder. */
    static int schedule(int start) {
        // stretchZone waits 10 ticks after build, so the blocks and golems it looks up already
        // exist.
        ClientAutotest.server(start, ClientAutotestGolems::build);
        ClientAutotest.server(start + 10, ClientAutotestGolems::stretchZone);

        // Yaw 0 faces positive z, toward the zone; pitch 20 tilts the view down.
        ClientAutotest.server(start + 14, player -> {
            // In front of the zone, looking down at it.
            player.connection.teleport(BASE.getX() + 3.5, BASE.getY(), BASE.getZ() - 6.5, 0.0F, 20.0F);
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        });
        ClientAutotest.shot(start + 40, "67_golem_zone");

        // The hand is emptied, and use is given ItemStack.EMPTY, so the feeder is used bare-handed
        // rather than with the staff.
        ClientAutotest.server(start + 44, player -> {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            use(player, ItemStack.EMPTY, FEEDER);
        });
        ClientAutotest.shot(start + 66, "68_feeder_gui");
        // The feeder screen is closed on the client before the golem menu is opened on the server.
        ClientAutotest.client(start + 69, () -> Minecraft.getInstance().player.closeContainer());

        // The work tab is clicked 10 ticks later, leaving time for the opened menu to reach the
        // client.
        ClientAutotest.server(start + 74, player -> openGolem(player, CalloudGolems.CALLOUD_GOLEM.get()));
        ClientAutotest.client(start + 84, ClientAutotestGolems::workTab);
        ClientAutotest.shot(start + 100, "69_calloud_work");
        ClientAutotest.client(start + 103, () -> Minecraft.getInstance().player.closeContainer());

        // 1.8 blocks short of the feeder's centre along z, pitched 50 degrees down onto it.
        ClientAutotest.server(start + 106, player -> player.connection.teleport(
                FEEDER.getX() + 0.5, FEEDER.getY(), FEEDER.getZ() - 1.8, 0.0F, 50.0F));
        ClientAutotest.shot(start + 120, "70_feeder_close");
        // Four ticks after the last shot at start + 120.
        return start + 124;
    }

    private static void build(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        level.setBlockAndUpdate(FEEDER, MarkBlocks.GOLEM_FEEDER.get().defaultBlockState());
        // Only a GolemFeederBlockEntity is filled; false means the insert is not simulated, so
        // slot 0 gets 12 apples and slot 1 two golden apples.
        if (level.getBlockEntity(FEEDER) instanceof GolemFeederBlockEntity feeder) {
            feeder.food().insertItem(0, new ItemStack(Items.APPLE, 12), false);
            feeder.food().insertItem(1, new ItemStack(Items.GOLDEN_APPLE, 2), false);
        }
        // The zone mark, beside the feeder.
        level.setBlockAndUpdate(ZONE, MarkBlocks.ZONE_MARK.get().defaultBlockState());

        // A small tree inside the zone, so the clay golem has something to chop.
        for (int y = 0; y < 4; y++) {
            level.setBlockAndUpdate(TREE.above(y), Blocks.OAK_LOG.defaultBlockState());
        }
        // A 3x3 box of leaves over the trunk's top two levels; isEmptyBlock skips the log at y+3,
        // and PERSISTENT leaves do not decay.
        for (BlockPos leaf : BlockPos.betweenClosed(TREE.offset(-1, 3, -1), TREE.offset(1, 4, 1))) {
            if (level.isEmptyBlock(leaf)) {
                level.setBlockAndUpdate(leaf,
                        Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
            }
        }

        // spawn may return null, so claiming and arming are guarded.
        ClayGolemEntity clay = spawn(level, ClayGolems.CLAY_GOLEM.get(), BASE.offset(4, 0, 1));
        if (clay != null) {
            clay.claim(player);
            // The axe is put straight into its hand.
            clay.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        }
        CalloudGolemEntity calloud = spawn(level, CalloudGolems.CALLOUD_GOLEM.get(), BASE.offset(1, 0, 2));
        if (calloud != null) {
            calloud.claim(player);
        }
    }

    /** Marks the zone and stretches it to its corner with the staff, then uses the staff on a golem. */
    private static void stretchZone(ServerPlayer player) {
        // The same stack instance is passed to every use and to interactLivingEntity below.
        ItemStack staff = new ItemStack(MarkBlocks.GOLEM_STAFF.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);

        // Only the first use, on ZONE, is made sneaking; the use on CORNER is not.
        player.setShiftKeyDown(true);
        use(player, staff, ZONE);
        player.setShiftKeyDown(false);
        use(player, staff, CORNER);

        // The staff is used on a nearby clay golem, then on the zone mark again.
        List<? extends ClayGolemEntity> clays = player.serverLevel().getEntities(ClayGolems.CLAY_GOLEM.get(),
                golem -> golem.blockPosition().closerThan(BASE, 8.0));
        // The clay golem spawned at BASE+(4,0,1) is about 4.1 blocks from BASE, inside the 8-block
        // radius; if none is found this step is skipped.
        clays.stream().findFirst().ifPresent(golem -> {
            staff.getItem().interactLivingEntity(staff, player, golem, InteractionHand.MAIN_HAND);
            use(player, staff, ZONE);
        });

        // The run fails unless ZONE holds a SmokeMarkBlockEntity with a corner set.
        if (!(player.level().getBlockEntity(ZONE) instanceof SmokeMarkBlockEntity mark)
                || mark.corner() == null) {
            ClientAutotest.fail("the staff did not stretch the zone mark to its corner");
        }
    }

    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // Acts as a click on the top face at the block's centre.
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static <T extends Mob> T spawn(
            ServerLevel level, EntityType<T> type, BlockPos pos) {
        // COMMAND spawn type; the result is null when spawning fails.
        return type.spawn(level, pos, MobSpawnType.COMMAND);
    }

    /** Opens the menu of the player's first golem of the given type, standing in front of it. */
    private static void openGolem(ServerPlayer player, EntityType<? extends WorkerGolem> type) {
        // Only golems owned by the player count; with none, nothing opens and workTab finds no
        // container screen.
        player.serverLevel().getEntities(type, golem -> golem.isOwnedBy(player)).stream()
                .findFirst().ifPresent(golem -> {
                    // Stands 2 blocks back along z, facing positive z toward the golem.
                    player.connection.teleport(golem.getX(), golem.getY(), golem.getZ() - 2.0, 0.0F, 20.0F);
                    // The buffer writer sends the golem's opening data, with an empty list,
                    // alongside the menu.
                    player.openMenu(new SimpleMenuProvider(
                            (id, inventory, viewer) -> new GolemMenu(id, inventory, golem), golem.getDisplayName()),
                            (Consumer<RegistryFriendlyByteBuf>) buf -> GolemMenu.writeOpening(buf, golem, List.of()));
                });
    }

    /** Opens the work tab of the golem screen that is already open. */
    private static void workTab() {
        if (Minecraft.getInstance().screen instanceof AbstractContainerScreen<?> screen) {
            // 94 pixels right of the frame's left edge and 14 above its top, so the click lands
            // above the frame.
            screen.mouseClicked(screen.getGuiLeft() + 13 + 81, screen.getGuiTop() - 14, 0);
        }
    }
}
