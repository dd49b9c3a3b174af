package net.norralix.quasium.gametest;

import com.mojang.logging.LogUtils;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.DraftNetwork;
import net.norralix.quasium.draft.DraftNetworks;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.draft.MachineBlocks;
import net.norralix.quasium.draft.SmokeBoilerBlockEntity;

import org.slf4j.Logger;

/** The pipe network and the hookahs at scale: a busy floor and many hookahs, measured together. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class PerformanceGameTests {

	private static final Logger LOGGER = LogUtils.getLogger();
	/** Side of the square pipe floor. */
	private static final int SIDE = 32;
	/** Ticks in one measurement window. */
	private static final int WINDOW = 100;
	/**
	 * Nanoseconds per millisecond.
	 */
	private static final long MS = 1_000_000;

	private PerformanceGameTests() {}

	@GameTest(template = "wide", batch = "performance", timeoutTicks = 400)
	public static void wideNetworkAndHundredHookahsStayCheap(GameTestHelper helper) {
		// An array, so the first scheduled lambda can hand the idle value to the second.
		long[] idle = new long[1];
		// First the idle tick, then the scene is built; a window later the
		// busy tick is taken with the scene running.
		helper.runAtTickTime(101L, () -> {
			idle[0] = medianTick(helper);
			build(helper);
		});
		// 230 - 101 = 129 ticks after the build, more than one full window, so every sampled tick
		// ran with the scene. The 400-tick timeout leaves room for this.
		helper.runAtTickTime(230L, () -> {
			long busy = medianTick(helper);

			// Invalidate the network at one pipe and time its rebuild.
			BlockPos pipe = helper.absolutePos(new BlockPos(5, 2, 5));
			// The timing includes networkAt, which performs the rebuild after the invalidation.
			long start = System.nanoTime();
			DraftNetworks.invalidate(helper.getLevel(), pipe);
			DraftNetwork network = DraftNetworks.networkAt(helper.getLevel(), pipe);
			long rebuild = System.nanoTime() - start;

			LOGGER.info("perf: median tick {} us idle, {} us with {} pipes, 64 machines and 100 hot hookahs; rebuilding the network took {} us",
					idle[0] / 1_000, busy / 1_000, network == null ? 0 : network.pipes().size(), rebuild / 1_000);

			// Two layers of 32 x 32 give 2048 pipes, all expected in one network.
			helper.assertTrue(network != null && network.pipes().size() == SIDE * SIDE * 2, "the pipe floor should be one network");
			// The scene may add at most 10 ms to the median tick. The rebuild below may take at
			// most 50 ms.
			helper.assertTrue(busy - idle[0] < 10 * MS, "the scene adds " + (busy - idle[0]) / 1_000 + " us to every tick");
			helper.assertTrue(rebuild < 50 * MS, "rebuilding the network took " + rebuild / 1_000 + " us");
			helper.succeed();
		});
	}

	private static void build(GameTestHelper helper) {
		// A 32x32 pipe floor two blocks thick, with a machine under every
		// fourth block in each direction.
		for (int x = 0; x < SIDE; x++) for (int z = 0; z < SIDE; z++) {
			// x and z in 1, 5, ..., 29 give 8 x 8 = 64 machines at y 1, under the floor. x + z = 2
			// + 4(i + j), so half of them are boilers.
			if (x % 4 == 1 && z % 4 == 1)
				machine(helper, new BlockPos(x, 1, z), (x + z) % 8 == 2);
			for (int y = 2; y <= 3; y++) {
				BlockPos pos = new BlockPos(x, y, z);
				// The connected state is computed from the absolute position in the level.
				helper.setBlock(pos, DraftBlocks.COPPER_PIPE.get().connectedState(helper.getLevel(), helper.absolutePos(pos)));
			}
		}
		// Hookahs on a lattice above the floor, each hot with mint in the bowl.
		for (int x = 1; x < SIDE; x += 3) for (int z = 1; z < SIDE; z += 3) {
			BlockPos pos = new BlockPos(x, 4, z);
			helper.setBlock(pos, ModBlocks.HOOKAH_BLOCK.get());
			HookahBlockEntity hookah = (HookahBlockEntity) helper.getBlockEntity(pos);
			hookah.getItemHandler().setStackInSlot(0, CartGameTests.hotCalloud());
			hookah.getItemHandler().setStackInSlot(1, CartGameTests.mintBowl());
		}
	}

	/** Places a watered, fuelled boiler, or else a ventilation machine. */
	private static void machine(GameTestHelper helper, BlockPos pos, boolean boiler) {
		if (!boiler) {
			helper.setBlock(pos, MachineBlocks.VENTILATION.get());
			return;
		}
		helper.setBlock(pos, GeneratorBlocks.SMOKE_BOILER.get());
		SmokeBoilerBlockEntity be = (SmokeBoilerBlockEntity) helper.getBlockEntity(pos);
		// 4000 water and 8 coal, so the boiler has water and fuel from the start.
		be.addWater(4000);
		be.getItems().setStackInSlot(0, new ItemStack(Items.COAL, 8));
	}

	/** The median of the server's recent tick times: robust against a single slow tick. */
	private static long medianTick(GameTestHelper helper) {
		// Cloned so the sort does not reorder the server's own array.
		long[] ticks = helper.getLevel().getServer().getTickTimesNanos().clone();
		Arrays.sort(ticks);
		// For 100 samples this is index 50, the upper of the two middle values.
		return ticks[ticks.length / 2];
	}
}
