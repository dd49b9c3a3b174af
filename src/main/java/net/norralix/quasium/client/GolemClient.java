/*
 * Client-side handlers for golem features. They register the golem, feeder and program table
 * screens, and turn a Ctrl-Shift main-hand use on a worker golem, while holding food, into a feed
 * packet. Every fourth unpaused client tick they draw particle guides: an outline of any program
 * place held in either hand and, while the golem staff is held, tethers from each mark to its
 * bound golems and linked stores plus zone outlines. All drawing ends in the shared outline and
 * dots helpers, and each pass builds its golem lookup afresh, so no state is kept between ticks.
 */
package net.norralix.quasium.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.golem.GolemFeedPacket;
import net.norralix.quasium.golem.GolemMood;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.MarkType;
import net.norralix.quasium.golem.SmokeMarkBlockEntity;
import net.norralix.quasium.golem.WorkerGolem;
import net.norralix.quasium.golem.ZoneBox;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.screen.GolemFeederScreen;
import net.norralix.quasium.screen.GolemScreen;
import net.norralix.quasium.screen.ModMenuTypes;
import net.norralix.quasium.screen.ProgramTableScreen;

import org.jetbrains.annotations.Nullable;

/**
 * Registered on the client dist only; its static handlers are found through the annotations.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class GolemClient {

    /** Ticks between redraws of the marks' bindings. */
    private static final int BINDING_TICKS = 4;

    /** Horizontal range, in blocks, scanned for marks around the player. */
    private static final int BINDING_RANGE = 24;

    /** Spacing, in blocks, between one mark's client-side particle dots. */
    private static final double DOT_STEP = 0.5;

    /** Scale of one mark dot. */
    private static final float DOT_SIZE = 0.5F;

    /** Spacing, in blocks, of dots tracing a held program place outline. */
    private static final double EDGE_STEP = 0.2;

    /** Small dust tracing a held program place's edges. */
    private static final DustParticleOptions PLACE_EDGE =
            new DustParticleOptions(Vec3.fromRGB24(MarkType.PROGRAM.color()).toVector3f(), 0.4F);

    /** Full-size glow dust beside a held program place's marked face. */
    private static final DustParticleOptions PLACE_GLOW =
            new DustParticleOptions(Vec3.fromRGB24(MarkType.PROGRAM.color()).toVector3f(), 1.0F);

    /**
     * Holds only static handlers and is never instantiated.
     */
    private GolemClient() {}

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // Each registration binds a menu type to its screen constructor, so opening that menu on
        // the client shows the matching screen.
        event.register(ModMenuTypes.GOLEM_MENU.get(),
                (menu, inventory, title) -> new GolemScreen(menu, inventory, title));
        event.register(ModMenuTypes.GOLEM_FEEDER_MENU.get(),
                (menu, inventory, title) -> new GolemFeederScreen(menu, inventory, title));
        event.register(ModMenuTypes.PROGRAM_TABLE_MENU.get(),
                (menu, inventory, title) -> new ProgramTableScreen(menu, inventory, title));
    }

    /** Ctrl-Shift right-click a golem to feed it what you're holding. */
    @SubscribeEvent
    public static void onUse(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // Only a use press with the main hand and a player present goes on; off-hand presses are
        // left to vanilla.
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND || mc.player == null) {
            return;
        }
        // Both Ctrl and sneaking are required, otherwise the use goes through normally.
        if (!Screen.hasControlDown() || !mc.player.isShiftKeyDown()) {
            return;
        }
        // The crosshair must be on an entity, and that entity must be a WorkerGolem.
        if (!(mc.hitResult instanceof EntityHitResult hit) || !(hit.getEntity() instanceof WorkerGolem golem)) {
            return;
        }
        // A null from GolemMood.Food.of means the held item is not food, so the click falls
        // through to vanilla handling.
        if (GolemMood.Food.of(mc.player.getMainHandItem()) == null) {
            return;
        }
        // The packet carries only the golem's entity id; the held item itself is not included.
        PacketDistributor.sendToServer(new GolemFeedPacket(golem.getId()));
        // Swinging gives visible feedback, and cancelling stops vanilla from also interacting with
        // the golem.
        event.setSwingHand(true);
        event.setCanceled(true);
    }

    /**
     * Outlines held program places and, while the golem staff is held, draws the
     * bindings of every mark in range.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // Drawing happens only when the player's tickCount is a multiple of BINDING_TICKS, for
        // example ticks 0, 4 and 8, and never while paused.
        if (player == null || level == null || mc.isPaused() || player.tickCount % BINDING_TICKS != 0) {
            return;
        }

        // Both hands are checked so a place held in either is outlined; an item without the
        // component yields null, which showPlace ignores.
        for (InteractionHand hand : InteractionHand.values()) {
            showPlace(level, player.getItemInHand(hand).get(ProgramBlocks.MARKED_PLACE.get()));
        }

        // The staff check comes after the place outlines, so those show even without the staff.
        if (!player.isHolding(MarkBlocks.GOLEM_STAFF.get())) {
            return;
        }
        // Golems are keyed by UUID because marks store their golems that way. The box reaches
        // BINDING_RANGE * 2 (48 blocks) past the player, so a mark 24 blocks away can still tether
        // to a golem up to 24 blocks beyond it.
        Map<UUID, WorkerGolem> golems = new HashMap<>();
        for (WorkerGolem golem : level.getEntitiesOfClass(WorkerGolem.class,
                player.getBoundingBox().inflate(BINDING_RANGE * 2))) {
            golems.put(golem.getUUID(), golem);
        }
        // Corner blocks at 24 blocks either side become chunk coordinates. For a player at x = 10
        // they give -14 and 34, so chunks -1 through 2, and whole chunks are scanned, which can
        // include marks a little past the range.
        ChunkPos from = new ChunkPos(player.blockPosition().offset(-BINDING_RANGE, 0, -BINDING_RANGE));
        ChunkPos to = new ChunkPos(player.blockPosition().offset(BINDING_RANGE, 0, BINDING_RANGE));
        for (int x = from.x; x <= to.x; x++) {
            for (int z = from.z; z <= to.z; z++) {
                for (BlockEntity entity : level.getChunk(x, z).getBlockEntities().values()) {
                    if (entity instanceof SmokeMarkBlockEntity mark) {
                        drawBindings(level, mark, golems);
                    }
                }
            }
        }
    }

    /** Glow along a programmed place's edges and beside its marked face. */
    private static void showPlace(ClientLevel level, @Nullable MarkedPlace place) {
        // A null place is skipped, and so is a place in another dimension, so its coordinates are
        // not drawn in the wrong world.
        if (place == null || place.where().dimension() != level.dimension()) {
            return;
        }
        BlockPos pos = place.where().pos();
        // The 0.02 inflation puts the edge dots just outside the block's faces.
        outline(level, PLACE_EDGE, new AABB(pos).inflate(0.02), EDGE_STEP);

        RandomSource random = level.random;
        // The glow sits 0.75 from the block centre along the marked face, 0.25 outside it, and is
        // jittered by up to 0.2 on each axis, so it shifts with each draw.
        Vec3 glow = Vec3.atCenterOf(pos).relative(place.face(), 0.75)
                .add(random.nextDouble() * 0.4 - 0.2,
                        random.nextDouble() * 0.4 - 0.2,
                        random.nextDouble() * 0.4 - 0.2);
        level.addParticle(PLACE_GLOW, glow.x, glow.y, glow.z, 0, 0, 0);
    }

    /** Tether each bound golem to the mark, the mark to each linked store, and outline a zone's area. */
    private static void drawBindings(ClientLevel level, SmokeMarkBlockEntity mark,
                                     Map<UUID, WorkerGolem> golems) {
        // One dust per mark, coloured by the mark's type, is shared by all of its tethers and its
        // outline.
        DustParticleOptions dust =
                new DustParticleOptions(Vec3.fromRGB24(mark.type().color()).toVector3f(), DOT_SIZE);
        // All of this mark's tethers meet at this point, 0.15 above the centre of the mark block's
        // base.
        Vec3 spot = Vec3.atBottomCenterOf(mark.getBlockPos()).add(0, 0.15, 0);

        // A golem missing from the map is outside the scanned box and gets no tether; a found
        // golem is joined at half its bounding-box height.
        for (UUID id : mark.golems()) {
            WorkerGolem golem = golems.get(id);
            if (golem != null) {
                dots(level, dust, golem.position().add(0, golem.getBbHeight() * 0.5, 0), spot);
            }
        }
        for (BlockPos store : mark.links()) {
            dots(level, dust, spot, Vec3.atCenterOf(store));
        }

        // Only zone marks get an area outline, at the coarser DOT_STEP spacing.
        if (mark.type() == MarkType.ZONE) {
            outline(level, dust, ZoneBox.area(level, mark.getBlockPos()), DOT_STEP);
        }
    }

    /**
     * Traces the box's 12 edges: four along X for each y and z, four along Z for each y and x,
     * then four vertical edges for each x and z. The dots leave out edge ends, so corners get no
     * dot.
     */
    private static void outline(ClientLevel level, DustParticleOptions dust, AABB box, double step) {
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        for (double y : ys) {
            for (double z : zs) {
                dots(level, dust, new Vec3(box.minX, y, z), new Vec3(box.maxX, y, z), step);
            }
            for (double x : xs) {
                dots(level, dust, new Vec3(x, y, box.minZ), new Vec3(x, y, box.maxZ), step);
            }
        }
        for (double x : xs) {
            for (double z : zs) {
                dots(level, dust, new Vec3(x, box.minY, z), new Vec3(x, box.maxY, z), step);
            }
        }
    }

    /** Non-moving dots evenly spaced between two points, the ends left out. */
    private static void dots(ClientLevel level, DustParticleOptions dust, Vec3 from, Vec3 to) {
        // Uses the default DOT_STEP spacing.
        dots(level, dust, from, to, DOT_STEP);
    }

    private static void dots(ClientLevel level, DustParticleOptions dust, Vec3 from, Vec3 to, double step) {
        Vec3 path = to.subtract(from);
        // The count is the floor of length / step, and the dots fall at i / count for i = 1 to
        // count - 1. A 2.0 length at step 0.5 gives count 4 and dots at the quarter points. A
        // length of 1.2 gives count 2 and a single midpoint dot. Anything shorter than two steps
        // gives no dots.
        int count = (int) (path.length() / step);
        for (int i = 1; i < count; i++) {
            Vec3 dot = from.add(path.scale((double) i / count));
            level.addParticle(dust, dot.x, dot.y, dot.z, 0, 0, 0);
        }
    }
}
