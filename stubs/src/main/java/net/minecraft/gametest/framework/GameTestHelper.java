// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A game test's view of its level: positions relative to the test's origin, world edits, assertions
 * that throw {@link GameTestAssertException}, and the scheduling of checks over the test's ticks
 * (driven by {@link #tick()}).
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final Vec3i size;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<Runnable> successConditions = new ArrayList<>();
    private final List<GameTestSequence> sequences = new ArrayList<>();
    private long tick;
    private boolean done;
    private Throwable error;
    private GameTestAssertException lastWait;

    private record Scheduled(long at, Runnable task) {
    }

    public GameTestHelper(ServerLevel level, BlockPos origin, Vec3i size) {
        this.level = level;
        this.origin = origin;
        this.size = size;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public long getTick() {
        return tick;
    }

    public BlockPos absolutePos(BlockPos relative) {
        // Only offsets by the origin, whereas Minecraft's helper also rotates the position by the
        // test's rotation around the structure origin, so rotationSteps does not change positions
        // in this stub.
        return origin.offset(relative);
    }

    public BlockPos relativePos(BlockPos absolute) {
        return absolute.subtract(origin);
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public Vec3 relativeVec(Vec3 absolute) {
        return absolute.subtract(origin.getX(), origin.getY(), origin.getZ());
    }

    public AABB getBounds() {
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size.getX(), origin.getY() + size.getY(), origin.getZ() + size.getZ());
    }

    // World edits

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block.defaultBlockState());
    }

    public void setBlock(int x, int y, int z, BlockState state) {
        setBlock(new BlockPos(x, y, z), state);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, 3);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        BlockEntity found = level.getBlockEntity(absolutePos(pos));
        if (found == null) {
            throw new GameTestAssertException("Missing block entity at " + pos);
        }
        return (T) found;
    }

    public void destroyBlock(BlockPos pos) {
        level.destroyBlock(absolutePos(pos), false);
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        return spawn(type, Vec3.atBottomCenterOf(pos));
    }

    public <E extends Entity> E spawn(EntityType<E> type, int x, int y, int z) {
        return spawn(type, new BlockPos(x, y, z));
    }

    public <E extends Entity> E spawn(EntityType<E> type, float x, float y, float z) {
        return spawn(type, new Vec3(x, y, z));
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        E entity = type.create(level);
        if (entity == null) {
            // A type that cannot be created fails here with a GameTestAssertException, whereas
            // Minecraft's helper throws a NullPointerException.
            throw new GameTestAssertException("Failed to create " + type);
        }
        Vec3 at = absoluteVec(pos);
        entity.moveTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
        // Mobs are added without being marked persistence-required, unlike Minecraft's helper,
        // which sets that on each spawned mob before adding it.
        level.addFreshEntity(entity);
        return entity;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos pos) {
        E mob = spawn(type, pos);
        mob.removeFreeWill();
        return mob;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, int x, int y, int z) {
        return spawnWithNoFreeWill(type, new BlockPos(x, y, z));
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, float x, float y, float z) {
        return spawnWithNoFreeWill(type, new Vec3(x, y, z));
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 pos) {
        E mob = spawn(type, pos);
        mob.removeFreeWill();
        return mob;
    }

    public ItemEntity spawnItem(Item item, float x, float y, float z) {
        return spawnItem(item, new Vec3(x, y, z));
    }

    public ItemEntity spawnItem(Item item, Vec3 pos) {
        Vec3 at = absoluteVec(pos);
        ItemEntity entity = new ItemEntity(level, at.x, at.y, at.z, new ItemStack(item, 1));
        entity.setDeltaMovement(0.0, 0.0, 0.0);
        level.addFreshEntity(entity);
        return entity;
    }

    public void moveTo(Mob mob, float x, float y, float z) {
        Vec3 at = absoluteVec(new Vec3(x, y, z));
        mob.moveTo(at.x, at.y, at.z, mob.getYRot(), mob.getXRot());
    }

    public <E extends Entity> List<E> getEntities(EntityType<E> type) {
        return getEntities(type, getBounds());
    }

    @SuppressWarnings("unchecked")
    private <E extends Entity> List<E> getEntities(EntityType<E> type, AABB box) {
        List<E> found = new ArrayList<>();
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box, entity -> entity.getType() == type && entity.isAlive())) {
            found.add((E) entity);
        }
        return found;
    }

    public <E extends Entity> E findOneEntity(EntityType<E> type) {
        List<E> found = getEntities(type);
        if (found.isEmpty()) {
            throw new GameTestAssertException("Expected " + type + " to exist");
        }
        return found.get(0);
    }

    /** A survival-like player standing in the test level, not listed by the server. */
    public Player makeMockPlayer(GameType gameType) {
        // Builds a ServerPlayer and sets its game mode, whereas Minecraft's helper returns a bare
        // Player subclass that reports spectator or creative from the given game type.
        ServerPlayer player = new ServerPlayer(level.getServer(), level,
                new GameProfile(UUID.randomUUID(), "test-mock-player"), ClientInformation.createDefault());
        player.setGameMode(gameType);
        return player;
    }

    public void useBlock(BlockPos pos, Player player) {
        BlockPos absolute = absolutePos(pos);
        useBlock(pos, player, new BlockHitResult(Vec3.atCenterOf(absolute), Direction.NORTH, absolute, true));
    }

    /** Uses the held item on the block as a right click would: the block first, then the item. */
    public void useBlock(BlockPos pos, Player player, BlockHitResult hit) {
        BlockState state = level.getBlockState(absolutePos(pos));
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
        if (result.consumesAction()) {
            return;
        }
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                && state.useWithoutItem(level, player, hit).consumesAction()) {
            return;
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult ignored = player.getItemInHand(hand).useOn(context);
    }

    // Assertions

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void fail(String message, BlockPos pos) {
        // Appends the relative position to a plain GameTestAssertException, whereas Minecraft's
        // helper throws GameTestAssertPosException carrying both absolute and relative positions,
        // as its block and property checks also do.
        throw new GameTestAssertException(message + " at " + pos);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) {
            throw new GameTestAssertException(message);
        }
    }

    public <N> void assertValueEqual(N actual, N expected, String name) {
        if (!Objects.equals(actual, expected)) {
            throw new GameTestAssertException("Expected " + name + " to be " + expected + ", but was " + actual);
        }
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) {
            throw new GameTestAssertException("Expected " + block + " at " + pos + ", got " + state);
        }
    }

    public void assertBlockPresent(Block block, int x, int y, int z) {
        assertBlockPresent(block, new BlockPos(x, y, z));
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) {
            throw new GameTestAssertException("Did not expect " + block + " at " + pos);
        }
    }

    public void assertBlockNotPresent(Block block, int x, int y, int z) {
        assertBlockNotPresent(block, new BlockPos(x, y, z));
    }

    public void assertBlockState(BlockPos pos, Predicate<BlockState> test, Supplier<String> message) {
        if (!test.test(getBlockState(pos))) {
            throw new GameTestAssertException(message.get() + " at " + pos);
        }
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        BlockState state = getBlockState(pos);
        if (!state.hasProperty(property)) {
            throw new GameTestAssertException("Block at " + pos + " has no " + property.getName());
        }
        T actual = state.getValue(property);
        if (!actual.equals(value)) {
            throw new GameTestAssertException("Expected " + property.getName() + " to be " + value + ", was " + actual + " at " + pos);
        }
    }

    private List<ItemEntity> itemsNear(Item item, BlockPos pos, double range) {
        Vec3 center = Vec3.atBottomCenterOf(absolutePos(pos));
        AABB box = new AABB(center, center).inflate(range);
        return level.getEntitiesOfClass(ItemEntity.class, box, entity -> entity.getItem().is(item) && entity.isAlive());
    }

    public void assertItemEntityPresent(Item item, BlockPos pos, double range) {
        if (itemsNear(item, pos, range).isEmpty()) {
            throw new GameTestAssertException("Expected " + item + " item near " + pos);
        }
    }

    public void assertItemEntityNotPresent(Item item, BlockPos pos, double range) {
        if (!itemsNear(item, pos, range).isEmpty()) {
            throw new GameTestAssertException("Did not expect " + item + " item near " + pos);
        }
    }

    public void assertItemEntityCountIs(Item item, BlockPos pos, double range, int count) {
        int found = 0;
        for (ItemEntity entity : itemsNear(item, pos, range)) {
            found += entity.getItem().getCount();
        }
        if (found != count) {
            throw new GameTestAssertException("Expected " + count + " of " + item + " near " + pos + ", found " + found);
        }
    }

    public void assertEntityNotPresent(EntityType<?> type, Vec3 from, Vec3 to) {
        List<? extends Entity> found = getEntities(type, new AABB(from, to));
        if (!found.isEmpty()) {
            throw new GameTestAssertException("Did not expect " + type + " between " + from + " and " + to);
        }
    }

    public void assertContainerEmpty(BlockPos pos) {
        BlockEntity entity = level.getBlockEntity(absolutePos(pos));
        if (entity instanceof Container container && !container.isEmpty()) {
            throw new GameTestAssertException("Container should be empty at " + pos);
        }
    }

    public void assertContainerContains(BlockPos pos, Item item) {
        BlockEntity entity = level.getBlockEntity(absolutePos(pos));
        if (!(entity instanceof Container container)) {
            throw new GameTestAssertException("Expected a container at " + pos);
        }
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).is(item)) {
                return;
            }
        }
        throw new GameTestAssertException("Container should contain " + item + " at " + pos);
    }

    // Scheduling

    public void succeed() {
        done = true;
    }

    public void succeedIf(Runnable condition) {
        condition.run();
        succeed();
    }

    public void succeedWhen(Runnable condition) {
        // Conditions from every call are kept together and must all pass on one tick before the
        // test succeeds, whereas in Minecraft each call starts its own sequence that waits for its
        // condition and then succeeds.
        successConditions.add(condition);
    }

    public void runAfterDelay(long delay, Runnable task) {
        scheduled.add(new Scheduled(tick + delay, task));
    }

    public void runAtTickTime(long at, Runnable task) {
        scheduled.add(new Scheduled(at, task));
    }

    public void onEachTick(Runnable task) {
        everyTick.add(task);
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(this);
        sequences.add(sequence);
        return sequence;
    }

    void noteWaiting(GameTestAssertException waiting) {
        lastWait = waiting;
    }

    /**
     * One test tick (after the level's tick): scheduled tasks due now, the every-tick tasks,
     * sequences, then the success conditions. An assertion thrown by a task fails the test.
     */
    public void tick() {
        if (done || error != null) {
            return;
        }
        tick++;
        try {
            for (Scheduled task : List.copyOf(scheduled)) {
                if (task.at() <= tick) {
                    scheduled.remove(task);
                    task.task().run();
                }
            }
            for (Runnable task : List.copyOf(everyTick)) {
                task.run();
            }
            for (GameTestSequence sequence : List.copyOf(sequences)) {
                sequence.tick(tick);
            }
        } catch (Throwable e) {
            error = e;
            return;
        }
        if (!done && !successConditions.isEmpty()) {
            try {
                for (Runnable condition : successConditions) {
                    condition.run();
                }
                done = true;
            } catch (GameTestAssertException waiting) {
                lastWait = waiting;
            } catch (Throwable e) {
                error = e;
            }
        }
    }

    public boolean isDone() {
        return done;
    }

    public Throwable getError() {
        return error;
    }

    /** The test's failure: its error, or the last unmet condition when it ran out of ticks. */
    public Throwable failure() {
        return error != null ? error : lastWait;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
