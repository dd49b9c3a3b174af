package net.norralix.quasium;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.QuasiumHost;

/** The tests' way into the running mod: the host starts once per test run. */
public final class Kit {
    private static int spots;
    private static int players;
    private static long lastClick;

    private Kit() {
    }

    public static QuasiumHost host() {
        return QuasiumHost.get();
    }

    public static ServerLevel level() {
        return host().overworld;
    }

    /** A fresh 9 x 9 stone floor at y 64, far from every other test's spot; the block above its centre is returned. */
    public static synchronized BlockPos spot() {
        BlockPos centre = new BlockPos(2000 + 32 * (spots % 40), 65, 2000 + 32 * (spots / 40));
        spots++;
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level().setBlockAndUpdate(centre.offset(x, -1, z), Blocks.STONE.defaultBlockState());
            }
        }
        return centre;
    }

    /** A new player logged in to the overworld, standing at pos. */
    public static synchronized ServerPlayer player(BlockPos pos) {
        String name = "Tester" + players++;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(host().server, level(), profile, ClientInformation.createDefault());
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        host().server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * The local player (Dev, the client's own player) standing at pos, healthy, with an empty inventory, no effects and no
     * menu or screen open, after one tick so its client sees it.
     */
    public static ServerPlayer local(BlockPos pos) {
        ServerPlayer player = host().player;
        player.resetFallDistance();
        player.setHealth(player.getMaxHealth());
        player.removeAllEffects();
        player.closeContainer();
        Minecraft.getInstance().setScreen(null);
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        tick(1);
        return player;
    }

    /** The local player takes stack in its main hand (seen by its client after one tick). */
    public static void hold(ItemStack stack) {
        host().player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        tick(1);
    }

    /** The local player right-clicks the top of the block at pos with what it holds, through the client's game mode. */
    public static InteractionResult click(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        afterClickCooldown();
        lastClick = level().getGameTime();
        return minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The mod's client click handler turns down every block click, the server's too, for ten ticks after one it took. */
    private static void afterClickCooldown() {
        long wait = lastClick + 10 - level().getGameTime();
        if (wait > 0) tick((int) wait);
    }

    /** The local player right-clicks in the air with what it holds, through the client's game mode. */
    public static InteractionResult click() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
    }

    public static BlockState place(BlockPos pos, Block block) {
        level().setBlockAndUpdate(pos, block.defaultBlockState());
        return level().getBlockState(pos);
    }

    /** The player right-clicks the top of the block at pos holding stack, as the game does. */
    public static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack stack) {
        afterClickCooldown();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player uses the held stack in the air. */
    public static InteractionResult useItem(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItem(player, level(), stack, InteractionHand.MAIN_HAND);
    }

    /**
     * Lays the structure out on the flat preset's ground in the first chunk from chunkX westward, on row chunkZ, where it
     * starts, placing its pieces as the game's structure step does.
     */
    public static StructureStart layOut(ResourceKey<Structure> key, int chunkX, int chunkZ) {
        Structure structure = level().registryAccess().registryOrThrow(Registries.STRUCTURE).getOrThrow(key);
        ChunkGenerator generator = level().registryAccess().registryOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.FLAT)
                .overworld().orElseThrow().generator();
        StructureStart start = StructureStart.INVALID_START;
        for (int x = chunkX; !start.isValid(); x--) {
            start = structure.generate(level().registryAccess(), generator, generator.getBiomeSource(), level().getChunkSource().randomState(),
                    level().getStructureManager(), level().getSeed(), new ChunkPos(x, chunkZ), 0, level(), biome -> true);
        }
        for (StructurePiece piece : start.getPieces()) {
            piece.postProcess(level(), level().structureManager(), generator, level().getRandom(), piece.getBoundingBox(), start.getChunkPos(),
                    piece.getLocatorPosition());
        }
        return start;
    }

    public static List<String> command(String line) {
        return host().command(line);
    }

    public static void tick(int n) {
        host().tick(n);
    }
}
