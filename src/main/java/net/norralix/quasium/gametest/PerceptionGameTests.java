/*
 * Game tests checking that perception flags in MindData open from scans and from kaif. Scanning an
 * item and scanning a mob each set their own flag, and only when kaif allows the scan to succeed.
 * A separate flag opens when kaif is at or below a configured mirror threshold and a player tick
 * is posted. Each test uses a fake player placed in the test structure, and sets kaif directly
 * before each step.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.magic.NoteScanner;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;

/** Scans and kaif open the perception lines. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class PerceptionGameTests {

	private static final String TEMPLATE = "empty";

	private PerceptionGameTests() {}

	private static ServerPlayer player(GameTestHelper helper, String name) {
		// A fresh random UUID for each call gives every test its own profile.
		ServerPlayer player = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
		BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
		// The 0.5 offsets stand the player on the centre of relative block (4, 1, 4).
		player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
		return player;
	}

	/** A failed scan opens nothing; item and mob scans each open their own line. */
	@GameTest(template = TEMPLATE)
	public static void theFirstItemScanOpensItemPerceptionAndTheFirstMobScanOpensMobPerception(GameTestHelper helper) {
		ServerPlayer player = player(helper, "first-scanner");

		// Kaif is set one below the item threshold. By the assertion message, this scan counts as
		// a failed sober scan and sets no flag.
		PlayerKaifData.setKaifValue(player, Config.SCAN_KAIF_ITEM.getAsInt() - 1);
		NoteScanner.scanItem(player, new ItemStack(Items.COAL), NoteScanner.Kind.ITEM);
		helper.assertFalse(MindData.flag(player, "perceived_items"), "a failed sober scan opens nothing");

		// Using the larger of the two thresholds lets one kaif value serve both the item scan and
		// the later mob scan, so only the scan kind changes.
		PlayerKaifData.setKaifValue(player, Math.max(Config.SCAN_KAIF_ITEM.getAsInt(), Config.SCAN_KAIF_MOB.getAsInt()));
		NoteScanner.scanItem(player, new ItemStack(Items.COAL), NoteScanner.Kind.ITEM);
		helper.assertTrue(MindData.flag(player, "perceived_items"), "an item scan opens the item line");
		helper.assertFalse(MindData.flag(player, "perceived_mobs"), "an item scan leaves the mob line closed");

		Cow cow = helper.spawn(EntityType.COW, new BlockPos(2, 1, 2));
		NoteScanner.scanEntity(player, cow);
		helper.assertTrue(MindData.flag(player, "perceived_mobs"), "a mob scan opens the mob line");
		helper.succeed();
	}

	/** The Looking Glass line opens once kaif sinks to its threshold. */
	@GameTest(template = TEMPLATE)
	public static void theLookingGlassLineOpensOnlyOnceKaifSinksIntoIt(GameTestHelper helper) {
		ServerPlayer player = player(helper, "mirror-gazer");
		// One above the threshold. Posting PlayerTickEvent.Post on the bus runs the tick handlers
		// right away instead of waiting for a real tick.
		PlayerKaifData.setKaifValue(player, MindConfig.PERCEPTION_MIRROR.getAsInt() + 1);
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
		helper.assertFalse(MindData.flag(player, "mirror_seen"), "kaif above the Looking Glass keeps its line closed");

		// Exactly at the threshold must open the line, so the bound is inclusive.
		PlayerKaifData.setKaifValue(player, MindConfig.PERCEPTION_MIRROR.getAsInt());
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
		helper.assertTrue(MindData.flag(player, "mirror_seen"), "sinking into the Looking Glass opens its line");
		helper.succeed();
	}
}
