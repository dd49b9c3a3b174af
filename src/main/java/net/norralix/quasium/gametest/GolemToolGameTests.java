/*
 * Game tests checking that a golem judges tools by item kind rather than by their component data,
 * and that a blocked golem tells its owner why. affixedAxe builds an iron axe loaded with foreign
 * custom data, a name, an attack modifier, Efficiency III and a chosen amount of durability left.
 * lumberjack lays a floor, a zone mark and a small oak tree, and hands a golem that axe. Each test
 * then binds the golem through GolemTestKit and polls the outcome: logs carried, chat lines and
 * journal keys the owner receives, or which axe a filtered TAKE block pulls from a chest.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemJob;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * Tools are recognised by kind, not by their extra data — a worn or affixed axe still fells —
 * and a keeper learns why his golem stopped working.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemToolGameTests {
	private static final String TEMPLATE = "empty";
	/**
	 * The zone mark sits near the middle of the 9x9 floor, with the tree and the golem's spawn
	 * point on either side of it.
	 */
	private static final BlockPos ZONE = new BlockPos(4, 1, 4);
	/**
	 * The trunk base: oakTree puts logs at y 1 to 3 and leaves at y 3 and 4, with the centre log
	 * at y 3 replacing the leaf placed there first. That leaves exactly three logs to fell.
	 */
	private static final BlockPos TREE = new BlockPos(2, 1, 2);
	/**
	 * Chest in the far corner, clear of the tree and the zone mark.
	 */
	private static final BlockPos CHEST = new BlockPos(7, 1, 7);

	private GolemToolGameTests() {
	}

	/**
	 * An iron axe with {@code left} durability left, foreign custom data, a custom name, an
	 * attack-damage modifier and Efficiency III.
	 */
	private static ItemStack affixedAxe(GameTestHelper helper, int left) {
		ItemStack axe = new ItemStack(Items.IRON_AXE);
		CompoundTag affix = new CompoundTag();
		// Nested under an affix_data key, this data means nothing to the golem code; only the item
		// kind should matter.
		affix.putString("rarity", "othermod:mythic");
		affix.putFloat("cleave", 0.7F);
		CompoundTag custom = new CompoundTag();
		custom.put("affix_data", affix);
		axe.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
		axe.set(DataComponents.CUSTOM_NAME, Component.literal("Cleaver of the Grove"));
		axe.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
				.add(Attributes.ATTACK_DAMAGE,
						new AttributeModifier(ResourceLocation.fromNamespaceAndPath("othermod", "cleave"),
								4.0, AttributeModifier.Operation.ADD_VALUE),
						EquipmentSlotGroup.MAINHAND)
				.build());
		// Enchantments are resolved through the level's registry; getHolderOrThrow fails the test
		// outright if Efficiency is missing.
		axe.enchant(helper.getLevel().registryAccess()
				.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.EFFICIENCY), 3);
		// Damage is the maximum minus what is left. An iron axe has 250 durability, so left = 100
		// gives damage 150, and left = 3 gives 247, three uses from breaking.
		axe.setDamageValue(axe.getMaxDamage() - left);
		return axe;
	}

	private static ClayGolemEntity lumberjack(GameTestHelper helper, ItemStack axe) {
		GolemTestKit.floor(helper);
		helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
		GolemTestKit.oakTree(helper, TREE);
		ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(6, 1, 6));
		// The axe in the main hand is what the job check at the start of the first test expects to
		// make this golem a lumberjack.
		golem.setItemSlot(EquipmentSlot.MAINHAND, axe);
		return golem;
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 1200)
	public static void anAxeWithForeignDataAndModifiersStillFellsTrees(GameTestHelper helper) {
		ClayGolemEntity golem = lumberjack(helper, affixedAxe(helper, 100));
		helper.assertTrue(golem.job() == GolemJob.LUMBERJACK,
				"an axe with extra data is still a lumberjack's axe");
		// Recorded before binding, so the later check can show that felling added wear to this
		// same stack.
		int before = golem.tool().getDamageValue();
		GolemTestKit.bind(helper, golem, ZONE);
		helper.succeedWhen(() -> {
			// Three logs is the whole trunk oakTree builds.
			helper.assertTrue(GolemTestKit.carried(golem, Items.OAK_LOG) == 3,
					"the golem carries " + GolemTestKit.carried(golem, Items.OAK_LOG) + " logs instead of 3");
			// CUSTOM_DATA must survive the wear, which shows the golem damages the stack in place
			// rather than swapping in a plain axe.
			helper.assertTrue(golem.tool().getDamageValue() > before
							&& golem.tool().has(DataComponents.CUSTOM_DATA),
					"the axe keeps its data and takes wear");
		});
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 400)
	public static void aToolkeeperWithNowhereToStoreItsWornAxeTellsItsOwner(GameTestHelper helper) {
		// Only 3 durability left, and no chest exists, so the test expects the worn axe to have
		// nowhere to go.
		ClayGolemEntity golem = lumberjack(helper, affixedAxe(helper, 3));
		golem.becomeToolkeeper();
		List<Component> told = new ArrayList<>();
		// An anonymous FakePlayer that keeps every chat line sent to it and drops overlay (action
		// bar) messages, so only chat counts toward the checks below.
		FakePlayer owner = new FakePlayer(helper.getLevel(),
				new GameProfile(UUID.randomUUID(), "axe-owner")) {
			@Override
			public void displayClientMessage(Component message, boolean overlay) {
				if (!overlay) {
					told.add(message);
				}
			}
		};
		// Added to the level as a player; the sequence removes it again before succeeding.
		helper.getLevel().addNewPlayer(owner);
		owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
		// The owner picks the golem with its own staff and binds the zone mark, becoming the
		// player the golem should warn.
		owner.interactOn(golem, InteractionHand.MAIN_HAND);
		GolemTestKit.click(helper, owner, ZONE, false);
		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(told.stream().anyMatch(line ->
								line.getContents() instanceof TranslatableContents key
										&& key.getKey().equals("quasium.golem.tool_nowhere")),
						"the owner should hear why the golem stopped"))
				.thenExecute(() -> {
					// The same reason must also appear as a key in the golem's journal, under the
					// log. prefix.
					helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.tool_nowhere"),
							"the journal says it too, got " + ProgramTestKit.keys(golem));
					helper.assertTrue(golem.tool().is(Items.IRON_AXE),
							"the worn axe stays in the golem's hand");
					// The trunk base is still a log, so nothing was felled with the worn axe.
					helper.assertBlockPresent(Blocks.OAK_LOG, TREE);
				})
				// The warning comes once, not once per scan.
				.thenIdle(100)
				.thenExecute(() -> helper.assertTrue(told.size() == 1,
						"the owner hears it once, not every scan: " + told.size()))
				.thenExecute(() -> helper.getLevel().removePlayerImmediately(owner,
						Entity.RemovalReason.DISCARDED))
				.thenSucceed();
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 400)
	public static void aToolFilterTakesTheSameToolWornAndAffixed(GameTestHelper helper) {
		// Starts with nothing in hand, so any iron axe it carries afterwards came from the chest.
		ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
		helper.setBlock(CHEST, Blocks.CHEST);
		ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(CHEST);
		// A diamond axe the filter must skip, then the worn affixed iron axe it should take.
		chest.setItem(0, new ItemStack(Items.DIAMOND_AXE));
		// 40 durability left means damage 210 on the 250-durability iron axe, far from a fresh
		// stack.
		chest.setItem(1, affixedAxe(helper, 40));
		ProgramTableBlockEntity table = ProgramTestKit.table(helper);
		// A TAKE block numbered 0 aimed at the chest, filtered by a plain iron axe with no extra
		// data, followed by a WAIT block numbered 60.
		GolemTestKit.appendBlock(table, GolemTestKit.block(helper, BlockKind.TAKE, 0, CHEST)
				.withFilter(new ItemStack(Items.IRON_AXE)));
		GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 60);
		// Binding the golem to the program table is what makes it run the table's program.
		GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
		helper.succeedWhen(() -> {
			// The filter is a plain iron axe; the worn, affixed one must still match it.
			helper.assertTrue(GolemTestKit.carried(golem, Items.IRON_AXE) == 1,
					"a plain iron axe filter should take the worn affixed iron axe");
			// The diamond axe sits in the first slot, so the filter has to skip it rather than
			// take the first axe it finds.
			helper.assertTrue(chest.countItem(Items.DIAMOND_AXE) == 1
							&& GolemTestKit.carried(golem, Items.DIAMOND_AXE) == 0,
					"the diamond axe stays");
		});
	}
}
