package net.norralix.quasium.client;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.AromaLampBlockEntity;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.LowTableBlockEntity;
import net.norralix.quasium.block.entity.MixingTableBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.entity.SmokeRingEntity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.FocusUpgrade;

/**
 * The showcase scene: a hookah on a pad with the other fixtures placed at
 * fixed offsets around it, plus the helpers that drive each shot.
 */
final class ShowcaseStage {

	/** The pad; every other spot is offset from it. */
	static final BlockPos ORIGIN = new BlockPos(0, -60, 0);
	/**
	 * The hookah stands one block along +x and +z from the pad. hookah(), freshBowl and
	 * buildMixingTable all read the block entity at this spot.
	 */
	static final BlockPos HOOKAH = ORIGIN.offset(1, 0, 1);
	/** The jukebox spot beside the pad. */
	static final BlockPos JUKEBOX = ORIGIN.offset(-2, 0, 1);
	/** Where the catch jar stands for the capture shot. */
	static final BlockPos JAR_SPOT = ORIGIN.offset(-1, -1, 3);
	/** The lounge cushion beside the pad. */
	static final BlockPos CUSHION = ORIGIN.offset(1, 0, 2);
	/** The mixing-table spot west of the pad. */
	static final BlockPos MIXING_TABLE = ORIGIN.offset(-1, 0, 2);
	/** The extra smokers, as fake players. */
	private static final List<ServerPlayer> FRIENDS = new ArrayList<>();

	private ShowcaseStage() {
	}

	/** The staged hookah's block entity, typed so callers can drive it directly. */
	static HookahBlockEntity hookah(ServerPlayer player) {
		// This only works after buildScene has placed the hookah. With no block entity here it
		// returns null, and with a block entity of another type the cast throws.
		return (HookahBlockEntity)player.level().getBlockEntity(HOOKAH);
	}

	/** Lay the stage: midday, the hookah loaded, the pipe in hand, a husk and a villager standing by. */
	static void buildScene(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		// 6000 ticks is midday in the day cycle.
		level.setDayTime(6000L);
		// Adding 0.5 centres the host on the pad block. Yaw 0 faces +z (south), and pitch 5 tilts
		// the view slightly down.
		player.connection.teleport(ORIGIN.getX() + 0.5, ORIGIN.getY(), ORIGIN.getZ() + 0.5, 0.0f, 5.0f);
		PlayerKaifData.setKaifValue(player, 40);

		// Clearing first leaves the pipe as the only item, so holdFilledJar later finds only jars
		// gained during the shots.
		player.getInventory().clearContent();
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));

		level.setBlockAndUpdate(HOOKAH, ModBlocks.HOOKAH_BLOCK.get().defaultBlockState());
		// setBlockAndUpdate has just created the block entity, so it can be read back straight
		// away.
		HookahBlockEntity hookah = (HookahBlockEntity)level.getBlockEntity(HOOKAH);
		ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
		calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
				List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_25, 6000, 100.0f)),
				List.of()));
		// Slot 0 holds the calloud and slot 1 the bowl. freshBowl only ever replaces slot 1.
		hookah.getItemHandler().setStackInSlot(0, calloud);
		hookah.getItemHandler().setStackInSlot(1, tobaccoBowl());

		level.setBlockAndUpdate(JUKEBOX, Blocks.JUKEBOX.defaultBlockState());

		// create can return null, and then the extra is simply left out.
		Mob husk = (Mob)EntityType.HUSK.create(level);
		if (husk != null) {
			// With AI off, the extras stay on their marks.
			husk.setNoAi(true);
			// The husk stands 7.5 blocks along +z with yaw 180, facing back toward the pad. The
			// villager mirrors it on the -z side with yaw 0.
			husk.moveTo(ORIGIN.getX() + 0.5, ORIGIN.getY(), ORIGIN.getZ() + 7.5, 180.0f, 0.0f);
			level.addFreshEntity(husk);
		}
		Mob villager = (Mob)EntityType.VILLAGER.create(level);
		if (villager != null) {
			villager.setNoAi(true);
			villager.moveTo(ORIGIN.getX() + 0.5, ORIGIN.getY(), ORIGIN.getZ() - 7.5, 0.0f, 0.0f);
			level.addFreshEntity(villager);
		}
	}

	/** A zombie spawns in the husk's lane, facing the pad. */
	static void walker(ServerPlayer player, double z) {
		// z is the offset from the pad's edge, not its centre, so callers pass values like 7.5.
		// Unlike the husk, the zombie keeps its AI.
		Mob zombie = (Mob)EntityType.ZOMBIE.create(player.serverLevel());
		if (zombie == null) {
			return;
		}
		zombie.moveTo(ORIGIN.getX() + 0.5, ORIGIN.getY(), ORIGIN.getZ() + z, 180.0f, 0.0f);
		player.serverLevel().addFreshEntity(zombie);
	}

	/** Discard every zombie and pig in the level. */
	static void clearMobs(ServerPlayer player) {
		// This clears every zombie and pig in the level, not just staged ones. The husk and
		// villager are other entity types and survive.
		player.serverLevel().getEntities(EntityType.ZOMBIE, e -> true).forEach(Entity::discard);
		player.serverLevel().getEntities(EntityType.PIG, e -> true).forEach(Entity::discard);
	}

	/** Fire an arrow at the host from nine blocks south. */
	static void shootAtPlayer(ServerPlayer player) {
		Arrow arrow = new Arrow(EntityType.ARROW, player.serverLevel());
		// The arrow starts 9 blocks along +z, at roughly head height (1.4 above the feet).
		arrow.setPos(player.getX(), player.getY() + 1.4, player.getZ() + 9.0);
		// It heads toward -z with a slight lift. Speed is 1.4, and inaccuracy 0 gives no random
		// spread.
		arrow.shoot(0.0, 0.02, -1.0, 1.4f, 0.0f);
		player.serverLevel().addFreshEntity(arrow);
	}

	/** Spawn a pig at the first portal ring in reach and move the host onto it. */
	static void pigIntoPortal(ServerPlayer player) {
		// Only portal rings within 24 blocks of the host count, and the first one in list order
		// wins. With none in reach, nothing happens.
		player.serverLevel().getEntitiesOfClass(SmokeRingEntity.class,
						player.getBoundingBox().inflate(24.0), ring -> ring.kind() == SmokeRingEntity.Kind.PORTAL)
				.stream().findFirst().ifPresent(portal -> {
					Pig pig = EntityType.PIG.create(player.serverLevel());
					if (pig == null) {
						return;
					}
					// The pig sits 0.4 below the ring's centre and the host 0.6 below, so both
					// overlap the ring.
					pig.moveTo(portal.getX(), portal.getY() - 0.4, portal.getZ(), 0.0f, 0.0f);
					player.serverLevel().addFreshEntity(pig);
					player.connection.teleport(portal.getX(), portal.getY() - 0.6, portal.getZ(),
							player.getYRot(), 10.0f);
				});
	}

	/** Two fake-player friends each take a puff from the staged hookah. */
	static void friendsPuff(ServerPlayer player) {
		// The list is static, so the two fake players are made on the first call and reused on
		// every later call. Each gets a random UUID.
		if (FRIENDS.isEmpty()) {
			for (int i = 0; i < 2; i++) {
				FRIENDS.add(FakePlayerFactory.get(player.serverLevel(),
						new GameProfile(UUID.randomUUID(), "showcase-friend-" + i)));
			}
		}
		// The hookah is looked up again for each friend's puff.
		FRIENDS.forEach(friend -> hookah(player).tryPuff(friend));
	}

	/** A fresh loaded bowl that keeps the current bowl's focus and, heated, the hookah's peak. */
	static void freshBowl(ServerPlayer player) {
		HookahBlockEntity hookah = hookah(player);
		ItemStack bowl = tobaccoBowl();
		// An unheated bowl would restart the warm-up.
		bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), bowl.get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get()).withHeated(true));
		// The focus is read from the current bowl before slot 1 is overwritten. Swapping these two
		// steps would copy the new bowl's focus.
		bowl.set(ModDataComponents.BOWL_FOCUS.get(), hookah.smokeBowl().get(ModDataComponents.BOWL_FOCUS.get()));
		hookah.getItemHandler().setStackInSlot(1, bowl);
	}

	/** A bowl loaded with regular mint tobacco. */
	static ItemStack tobaccoBowl() {
		ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
		Map<Integer, Integer> slots = new HashMap<>();
		// Keys 0 to 19 are all present, each mapped to 0.
		for (int slot = 0; slot < 20; slot++) {
			slots.put(slot, 0);
		}
		bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
				List.of(new ModDataComponents.BowlTobaccoGroup("regular", "mint", "regular", 0.0f, List.of())),
				slots, Set.of(), false));
		return bowl;
	}

	/** Copy the first smoke jar in the inventory into the main hand. */
	static void holdFilledJar(ServerPlayer player) {
		// Slots are scanned in order and the first smoke jar wins. The copy leaves the inventory
		// stack untouched. With no jar, the hand is left as it was.
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (stack.is(ModBlocks.SMOKE_JAR_ITEM.get())) {
				player.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
				return;
			}
		}
	}

	/**
	 * The lounge spots, set at nightfall: two cushions, a laid table (with
	 * sweets and an empty bottle), a lit lavender lamp, and the three glowing bulbs.
	 */
	static void buildLounge(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		// 13200 ticks falls just after nightfall.
		level.setDayTime(13200L);
		level.setBlockAndUpdate(CUSHION, LoungeBlocks.LOUNGE_CUSHION.get().defaultBlockState());
		level.setBlockAndUpdate(ORIGIN.offset(2, 0, 2), LoungeBlocks.LOUNGE_CUSHION.get().defaultBlockState());

		BlockPos table = ORIGIN.offset(1, 0, 4);
		level.setBlockAndUpdate(table, LoungeBlocks.LOW_TABLE.get().defaultBlockState());
		// If the table has no block entity, it is left empty.
		if (level.getBlockEntity(table) instanceof LowTableBlockEntity lowTable) {
			// Items are placed in list order: berries, bottle, apple, cookie.
			for (ItemStack treat : List.of(new ItemStack(Items.SWEET_BERRIES), new ItemStack(Items.GLASS_BOTTLE),
					new ItemStack(Items.APPLE), new ItemStack(Items.COOKIE))) {
				lowTable.place(treat);
			}
		}

		BlockPos lamp = ORIGIN.offset(3, 0, 3);
		level.setBlockAndUpdate(lamp, LoungeBlocks.AROMA_LAMP.get().defaultBlockState());
		if (level.getBlockEntity(lamp) instanceof AromaLampBlockEntity aromaLamp) {
			// The lamp is filled with lavender, amount 20, before it is lit.
			aromaLamp.pour("lavender", 20);
			aromaLamp.setLit(true);
		}

		level.setBlockAndUpdate(ORIGIN.offset(-1, 0, 5),
				LoungeBlocks.GLOWING_BULB_AMBER.get().defaultBlockState());
		level.setBlockAndUpdate(ORIGIN.offset(3, 0, 5),
				LoungeBlocks.GLOWING_BULB_BLUE.get().defaultBlockState());
		level.setBlockAndUpdate(ORIGIN.offset(0, 0, 6),
				LoungeBlocks.GLOWING_BULB_RED.get().defaultBlockState());

		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
	}

	/** The mixing spot: a mixing table holding menthol essence, redstone and a
	 * loaded bowl with the collimator upgrade. */
	static void buildMixingTable(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		level.setBlockAndUpdate(MIXING_TABLE, MixingBlocks.MIXING_TABLE.get().defaultBlockState());
		if (level.getBlockEntity(MIXING_TABLE) instanceof MixingTableBlockEntity table) {
			ItemStack bowl = tobaccoBowl();
			// The new bowl copies the staged hookah's focus, so buildScene must have run first.
			bowl.set(ModDataComponents.BOWL_FOCUS.get(), hookah(player).smokeBowl()
					.get(ModDataComponents.BOWL_FOCUS.get()));
			bowl.set(ModDataComponents.BOWL_UPGRADE.get(), FocusUpgrade.COLLIMATOR.id());
			table.getItems().setStackInSlot(0, EssenceBottleItem.of("menthol", 20));
			table.getItems().setStackInSlot(1, new ItemStack(Items.REDSTONE, 4));
			table.getItems().setStackInSlot(2, bowl);
			// The hand is only emptied when the table's block entity was found.
			player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		}
	}
}
