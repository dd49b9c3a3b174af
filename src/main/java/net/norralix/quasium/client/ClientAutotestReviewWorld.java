/*
 * Queues the second half of the scripted review: more book pages after fully awarding their
 * advancements, with two of them shot in the dark book style. Then it builds a stage of frozen
 * mobs, a caravan, a dymnik and a named clay golem in a bed, shoots three views of it, and removes
 * its mobs. Next it builds a brazier setup, checks on the client that ghost previews were synced,
 * and makes the brazier answer in chat before returning the player. Every step is tied to a time
 * offset from `start`, and `schedule` returns the time after the last one.
 */
package net.norralix.quasium.client;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.client.gui.ProgressionBookScreen;
import net.norralix.quasium.ecology.SmogMobs;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.selection.trade.CaravanSpawner;

/// The second halves of review passes 6 and 7 (see `ClientAutotestReview`): the sultan's
/// chapters, a frozen caravan with a dymnik and a sleeping golem, and the brazier with its ghosts.
final class ClientAutotestReviewWorld {
	private static final int STEP = 16;
	/**
	 * The stage lies 30 blocks north of ORIGIN; the brazier is 16 east of it and one block up, so
	 * the two setups do not overlap.
	 */
	private static final BlockPos STAGE = ClientAutotest.ORIGIN.offset(0, 0, -30);
	private static final BlockPos BRAZIER = ClientAutotest.ORIGIN.offset(STEP, 1, -30);
	/**
	 * Awarded in full by `openArticles` so the book can reach these chapters.
	 */
	private static final List<String> OPENED = List.of(
		"smokelands/root", "kaif/kaif_level_20", "smokecraft/overdose",
		"progression/obtained_essence", "progression/self_mixed_obtained",
		"progression/first_tobacco");

	private ClientAutotestReviewWorld() {
	}

	/**
	 * The stage gets 58 time units after `buildStage` before its first shot, and the client check
	 * waits 20 after `buildBrazier`.
	 */
	static int schedule(int start) {
		ClientAutotest.server(start, ClientAutotestReviewWorld::openArticles);
		ClientAutotest.client(start + 15, () -> Minecraft.getInstance().getToasts().clear());
		int at = start + 20;
		at = book(at, "r6_95_book_sultan", "sultan_of_smoke", 0);
		at = book(at, "r6_96_book_sultan_crown", "sultan_of_smoke", 2);
		at = book(at, "r6_97_book_kaif_ranks", "kaif_ranks", 0);
		at = book(at, "r6_98_book_overdose", "overdose", 0);
		at = book(at, "r6_99_book_hookah_master", "hookah_master", 0);
		/// Switches to the dark book for two pages, then back.
		ClientAutotest.client(at, QuasiumClientConfig::flipDarkBook);
		// Starting 2 later leaves room after the flip; the second flip after the next page
		// restores the normal book.
		at = book(at + 2, "r6_100_book_dark", "sultan_of_smoke", 0);
		at = book(at, "r6_101_book_dark_recipes", "drying_shelf", 2);
		ClientAutotest.client(at, QuasiumClientConfig::flipDarkBook);

		ClientAutotest.server(at + 2, ClientAutotestReviewWorld::buildStage);
		ClientAutotest.shot(at + 60, "r6_102_caravan_and_dymnik");
		ClientAutotest.server(at + 62, ClientAutotestReviewWorld::lookAtALlama);
		ClientAutotest.shot(at + 78, "r6_102_caravan_llama_close");
		// Yaw -90 faces east, toward the bed 9 blocks east of STAGE.
		ClientAutotest.server(at + 82, player -> player.connection.teleport(STAGE.getX() + 6.5,
			STAGE.getY() + 1, STAGE.getZ() + 0.5, -90, 25));
		ClientAutotest.shot(at + 100, "r6_103_sleeping_tumbleknot");
		ClientAutotest.server(at + 104, ClientAutotestReviewWorld::clearStage);

		ClientAutotest.server(at + 108, ClientAutotestReviewWorld::buildBrazier);
		ClientAutotest.client(at + 128, ClientAutotestReviewWorld::checkGhosts);
		ClientAutotest.shot(at + 140, "r6_104_brazier_ghosts_and_notes");
		ClientAutotest.server(at + 144, ClientAutotestReviewWorld::askTheBrazier);
		ClientAutotest.shotWithChat(at + 150, "r6_105_brazier_checklist");
		ClientAutotest.server(at + 154, player -> player.connection.teleport(
			-8.5, ClientAutotest.ORIGIN.getY(), -3, 0, 15));
		return at + 158;
	}

	/**
	 * Same timing as the first half: open, one right-arrow press per turn from `at + 3`, shot at
	 * `at + 10 + turns`, close 3 later, returning `at + 16 + turns`.
	 */
	private static int book(int at, String name, String article, int turns) {
		ClientAutotest.client(at, () -> Minecraft.getInstance().setScreen(ProgressionBookScreen.openAt(id(article))));
		for (int turn = 0; turn < turns; turn++)
			ClientAutotest.client(at + 3 + turn, () -> Minecraft.getInstance().screen.keyPressed(InputConstants.KEY_RIGHT, 0, 0));
		ClientAutotest.shot(at + 10 + turns, name);
		ClientAutotest.client(at + 13 + turns, () -> Minecraft.getInstance().setScreen(null));
		return at + 16 + turns;
	}

	/**
	 * Unknown advancements are logged and skipped; the rest are still awarded.
	 */
	private static void openArticles(ServerPlayer player) {
		for (String advancement : OPENED) {
			AdvancementHolder holder = player.server.getAdvancements().get(id(advancement));
			if (holder == null) {
				ClientAutotest.fail("no advancement " + advancement);
				continue;
			}
			holder.value().criteria().keySet()
				.forEach(criterion -> player.getAdvancements().award(holder, criterion));
		}
	}

	/// A caravan and a dymnik, all frozen, and a named clay golem asleep in a bed.
	private static void buildStage(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		player.connection.teleport(STAGE.getX() + 0.5, STAGE.getY(), STAGE.getZ() - 6.5, 0, 10);
		// The caravan arrives 2 blocks south of STAGE.
		if (CaravanSpawner.arrive(level, STAGE.offset(0, 0, 2), 2) == null)
			ClientAutotest.fail("the caravan did not arrive for the review");
		// Freezes every mob within 12 blocks of STAGE, including the caravan's.
		level.getEntities((Entity) null, new AABB(STAGE).inflate(12),
				e -> e instanceof Mob)
			.forEach(e -> ((Mob) e).setNoAi(true));

		// Created after the freeze, so it is frozen on its own; a null entity skips it without
		// failing.
		Mob dymnik = SmogMobs.DYMNIK.get().create(level);
		if (dymnik != null) {
			dymnik.setNoAi(true);
			dymnik.moveTo(STAGE.getX() - 3.5, STAGE.getY() + 1, STAGE.getZ() - 2.5, 180, 0);
			level.addFreshEntity(dymnik);
		}

		// The foot goes 9 east of STAGE and the head at 10, both facing east, and the golem sleeps
		// on the head block.
		BlockPos bed = STAGE.offset(9, 0, 0);
		BlockState foot = Blocks.RED_BED.defaultBlockState()
			.setValue(BedBlock.FACING, Direction.EAST);
		level.setBlockAndUpdate(bed, foot);
		level.setBlockAndUpdate(bed.east(),
			foot.setValue(BedBlock.PART, BedPart.HEAD));
		var golem = ClayGolems.CLAY_GOLEM.get().create(level);
		// Returns after the bed is placed, leaving the stage without its golem.
		if (golem == null) return;
		golem.setCustomName(Component.literal("Tumbleknot55"));
		golem.setNoAi(true);
		golem.moveTo(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5, 0, 0);
		level.addFreshEntity(golem);
		golem.startSleeping(bed.east());
	}

	private static void clearStage(ServerPlayer player) {
		// A 16-block radius reaches beyond the 12 used to freeze and find mobs, so the dymnik and
		// golem go too.
		player.serverLevel().getEntities((Entity) null, new AABB(STAGE).inflate(16),
				e -> e instanceof Mob)
			.forEach(Entity::discard);
		player.connection.teleport(-8.5, ClientAutotest.ORIGIN.getY(), -3, 0, 15);
	}

	private static void lookAtALlama(ServerPlayer player) {
		// Picks the first trader llama within 12 blocks and stands 2.6 east of it with yaw 90,
		// facing west at it; no llama fails the run.
		player.serverLevel().getEntitiesOfClass(TraderLlama.class,
				new AABB(STAGE).inflate(12))
			.stream().findFirst()
			.ifPresentOrElse(
				llama -> player.connection.teleport(llama.getX() + 2.6,
					llama.getY() + 0.4, llama.getZ() + 0.4, 90, 12),
				() -> ClientAutotest.fail("no caravan llama to look at"));
	}

	/// A brazier on a quasium base with two empty pedestals and two note jars; it holds an
	/// iron pickaxe, so the client draws ghosts for the missing pedestal items.
	private static void buildBrazier(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		// A 3x3 quasium floor one block below the brazier.
		for (int x = -1; x <= 1; x++)
			for (int z = -1; z <= 1; z++)
				level.setBlockAndUpdate(BRAZIER.offset(x, -1, z), ModBlocks.QUASIUM_BLOCK.get().defaultBlockState());
		level.setBlockAndUpdate(BRAZIER, RitualRegistry.RITUAL_BRAZIER.get().defaultBlockState());
		// Pedestals 3 blocks east and west at floor height, left empty.
		level.setBlockAndUpdate(BRAZIER.offset(3, -1, 0), RitualRegistry.RITUAL_PEDESTAL.get().defaultBlockState());
		level.setBlockAndUpdate(BRAZIER.offset(-3, -1, 0), RitualRegistry.RITUAL_PEDESTAL.get().defaultBlockState());
		// Resin and ash jars 3 blocks south, one block either side of centre.
		jar(level, BRAZIER.offset(-1, -1, 3), NoteType.RESIN, 20);
		jar(level, BRAZIER.offset(1, -1, 3), NoteType.ASH, 16);
		// Only a brazier block entity gets the pickaxe; otherwise it stays empty and `checkGhosts`
		// fails later.
		if (level.getBlockEntity(BRAZIER) instanceof RitualBrazierBlockEntity brazier)
			brazier.setCatalyst(new ItemStack(Items.IRON_PICKAXE));
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		// `BRAZIER.getY() - 1` equals ORIGIN's height; yaw 0 faces south toward the brazier and
		// the jars.
		player.connection.teleport(BRAZIER.getX() + 0.5, BRAZIER.getY() - 1,
			BRAZIER.getZ() - 5.5, 0, 20);
	}

	/**
	 * The jar is filled only if its block entity is a `NoteJarBlockEntity`.
	 */
	private static void jar(ServerLevel level, BlockPos pos, NoteType note, int ml) {
		level.setBlockAndUpdate(pos, ModBlocks.NOTE_JAR.get().defaultBlockState());
		if (level.getBlockEntity(pos) instanceof NoteJarBlockEntity jar)
			jar.pour(note, ml);
	}

	/// Runs on the client, so it checks the preview the client was synced.
	private static void checkGhosts() {
		// Reads the client's own level, so a brazier that has not synced fails here.
		if (!(Minecraft.getInstance().level
				.getBlockEntity(BRAZIER) instanceof RitualBrazierBlockEntity brazier)) {
			ClientAutotest.fail("the client has no brazier at " + BRAZIER);
			return;
		}
		if (brazier.preview().ghosts().isEmpty())
			ClientAutotest.fail("the client got no ghost for the missing pedestal item");
	}

	/// Uses the brazier empty-handed on the server, so it answers in chat.
	private static void askTheBrazier(ServerPlayer player) {
		BlockState brazier = player.serverLevel().getBlockState(BRAZIER);
		// The hit aims at the top face of the block's centre; the reply is shot together with chat
		// 6 later.
		brazier.useWithoutItem(player.serverLevel(), player,
			new BlockHitResult(Vec3.atCenterOf(BRAZIER), Direction.UP, BRAZIER, false));
	}

	/**
	 * Same namespace as the first half.
	 */
	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("quasium", path);
	}
}
