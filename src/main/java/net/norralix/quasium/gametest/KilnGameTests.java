package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.Config;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.kiln.NoteInfusion;
import net.norralix.quasium.kiln.SmokeKilnBlock;
import net.norralix.quasium.kiln.SmokeKilnBlockEntity;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.screen.SmokeKilnMenu;

/**
 * Checks on the smoke kiln and on what a finished infusion does. The kiln tests load it through its
 * item handle (slot 0 sword in, slot 4 bottle in, slot 0 sword out) and wait out the cook; the other
 * tests use infused tools directly and check each note's effect.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class KilnGameTests {

    private static final String TEMPLATE = "empty";
    // Bottle ml left over after a kiln cook with the configured cost.
    private static final int LEFTOVER_ML = 5;

    private KilnGameTests() {}

    /** A test player holding {@code held} in the main hand - the hand an item attack reads. */
    private static ServerPlayer holding(GameTestHelper helper, ItemStack held) {
        // A fresh random profile on every call, so the infused holder and the control holder in
        // one test are two players with their own hands.
        ServerPlayer player = FakePlayerFactory.get(
                helper.getLevel(), new GameProfile(UUID.randomUUID(), "kiln-tester"));
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player;
    }

    /** Stone under an ice block; returns the ice position. */
    private static BlockPos iceOnStone(GameTestHelper helper, int x) {
        BlockPos ice = new BlockPos(x, 1, 2);
        helper.setBlock(ice.below(), Blocks.STONE);
        helper.setBlock(ice, Blocks.ICE);
        return ice;
    }

    /** A zombie one sword hit away from dying. */
    private static Zombie weakZombie(GameTestHelper helper, int x) {
        Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(x, 1, 2));
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        zombie.setDropChance(EquipmentSlot.HEAD, 2.0F); // head drops always
        // At 0.1 health any sword hit is lethal, so both zombies die on one hit and only the drops
        // can differ.
        zombie.setHealth(0.1F);
        return zombie;
    }

    /** Total ml of ash in the player's inventory. */
    private static int ashMl(ServerPlayer player) {
        int ml = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (EssenceBottleItem.typeOf(stack).equals(NoteType.ASH.id())) {
                ml += EssenceBottleItem.amountOf(stack);
            }
        }
        return ml;
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void kilnInfusesSwordWithEmber(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, KilnBlocks.SMOKE_KILN.get());
        // Through the block's item handler - how a hopper above the kiln sees it.
        IItemHandler hopper = helper.getLevel().getCapability(
                Capabilities.ItemHandler.BLOCK, helper.absolutePos(pos), Direction.UP);
        helper.assertTrue(hopper != null, "kiln exposes no item handler");

        int ml = Config.KILN_ML_PER_ITEM.getAsInt();
        // The bottle holds exactly one cook's cost plus LEFTOVER_ML. With a cost of 20 ml it
        // starts at 25 ml and should end at 5 ml, so any overspend or underspend fails the check
        // below.
        ItemStack bottle = EssenceBottleItem.of(NoteType.EMBER.id(), ml + LEFTOVER_ML);
        // An empty remainder from a real (non-simulated) insert means the handler took the whole
        // stack.
        helper.assertTrue(hopper.insertItem(0, new ItemStack(Items.IRON_SWORD), false).isEmpty(),
                "hopper could not load the sword");
        helper.assertTrue(hopper.insertItem(4, bottle, false).isEmpty(),
                "hopper could not load the bottle");
        // A raw sword can't be pulled back out through the handler.
        helper.assertTrue(hopper.extractItem(0, 1, true).isEmpty(),
                "raw sword must stay in the kiln");

        // The kiln should show as lit once the cook is under way.
        helper.runAfterDelay(20L, () ->
                helper.assertBlockProperty(pos, SmokeKilnBlock.LIT, true));
        // Retried every tick until every assertion passes or the 300-tick timeout runs out.
        helper.succeedWhen(() -> {
            helper.assertTrue(NoteInfusion.of(hopper.getStackInSlot(0)) == NoteType.EMBER,
                    "sword is not infused yet");
            int left = EssenceBottleItem.amountOf(hopper.getStackInSlot(4));
            helper.assertTrue(left == LEFTOVER_ML,
                    "kiln should spend " + ml + " ml, bottle kept " + left);
            // Simulated extract, so the sword stays in slot 0 while the other checks keep being
            // retried.
            helper.assertFalse(hopper.extractItem(0, 1, true).isEmpty(),
                    "infused sword should leave through the hopper");
        });
    }

    /** Shift-clicks a finished sword out of the kiln menu, checks that this earns the kiln_infuse
     *  advancement, then checks that the sword sets a zombie on fire. */
    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void swordTakenFromKilnEarnsAdvancementAndBurnsZombie(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, KilnBlocks.SMOKE_KILN.get());
        SmokeKilnBlockEntity kiln = (SmokeKilnBlockEntity) helper.getBlockEntity(pos);
        // Loaded straight into the block entity's inventory rather than through the side handler,
        // since this test is about taking the sword out.
        kiln.getItems().setStackInSlot(0, new ItemStack(Items.IRON_SWORD));
        kiln.getItems().setStackInSlot(4,
                EssenceBottleItem.of(NoteType.EMBER.id(), Config.KILN_ML_PER_ITEM.getAsInt()));
        // Floor for the zombie spawned below.
        helper.setBlock(new BlockPos(5, 0, 2), Blocks.STONE);

        ServerPlayer smith = AdvancementTestKit.realPlayer(helper, "kiln-smith");
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(
                        NoteInfusion.of(kiln.getItems().getStackInSlot(0)) == NoteType.EMBER,
                        "sword is not infused yet"))
                .thenExecute(() -> {
                    // Checked before the click, so the advancement is shown to come from taking
                    // the sword and not from the cook.
                    helper.assertFalse(AdvancementTestKit.earned(smith, "smokecraft/kiln_infuse"),
                            "advancement came before the sword left the kiln");

                    // Shift-click slot 0 of the kiln menu.
                    new SmokeKilnMenu(0, smith.getInventory(), kiln, new SimpleContainerData(1))
                            .clicked(0, 0, ClickType.QUICK_MOVE, smith);

                    // Found by its infusion, not by slot, because a quick move can place it in any
                    // free inventory slot.
                    ItemStack sword = smith.getInventory().items.stream()
                            .filter(stack -> NoteInfusion.of(stack) == NoteType.EMBER)
                            .findFirst().orElse(ItemStack.EMPTY);
                    // Detach the player's advancement listeners before checking.
                    smith.getAdvancements().stopListening();
                    helper.assertFalse(sword.isEmpty(),
                            "shift click did not move the infused sword to the player");
                    helper.assertTrue(AdvancementTestKit.earned(smith, "smokecraft/kiln_infuse"),
                            "taking an infused sword should earn kiln_infuse");

                    // And the trophy earns its keep: one hit sets a zombie on fire.
                    Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(5, 1, 2));
                    // Checked before the hit, so any fire afterwards comes from the sword.
                    helper.assertTrue(zombie.getRemainingFireTicks() <= 0, "zombie burns before the hit");
                    holding(helper, sword).attack(zombie);
                    helper.assertTrue(zombie.getRemainingFireTicks() > 0,
                            "the sword from the kiln should set the zombie on fire");
                    // Removed so the burning zombie does not outlive this step.
                    zombie.discard();
                })
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE)
    public static void emberSwordIgnitesZombie(GameTestHelper helper) {
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.STONE); // floor under the zombie
        Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(2, 1, 2));
        // Checked before the hit, so any fire afterwards comes from the sword.
        helper.assertTrue(zombie.getRemainingFireTicks() <= 0, "zombie burns before the hit");

        ServerPlayer player = holding(helper,
                NoteInfusion.infused(new ItemStack(Items.IRON_SWORD), NoteType.EMBER));
        player.attack(zombie);

        helper.assertTrue(zombie.getRemainingFireTicks() > 0,
                "ember sword should set the zombie on fire");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void mentholPickaxeKeepsIceWhole(GameTestHelper helper) {
        BlockPos ice = iceOnStone(helper, 1); // infused pickaxe: ice drops whole
        // Four blocks apart from the first ice, so the 1-block item search around the first ice
        // cannot pick up drops from the control.
        BlockPos control = iceOnStone(helper, 5);

        ServerPlayer player = holding(helper,
                NoteInfusion.infused(new ItemStack(Items.IRON_PICKAXE), NoteType.MENTHOL));
        player.gameMode.destroyBlock(helper.absolutePos(ice));
        // Control: a plain pickaxe leaves the usual water source behind.
        holding(helper, new ItemStack(Items.IRON_PICKAXE))
                .gameMode.destroyBlock(helper.absolutePos(control));

        helper.assertBlockPresent(Blocks.AIR, ice);
        helper.assertItemEntityPresent(Items.ICE, ice, 1.0D);
        helper.assertBlockPresent(Blocks.WATER, control);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void ashSwordBurnsWeakZombie(GameTestHelper helper) {
        Zombie burned = weakZombie(helper, 1);
        // At x=6 the control stays outside the no-items box below, which ends at x=4, while the
        // burned zombie at x=1 is inside it.
        Zombie control = weakZombie(helper, 6);

        ServerPlayer finisher = holding(helper,
                NoteInfusion.infused(new ItemStack(Items.IRON_SWORD), NoteType.ASH));
        finisher.attack(burned);
        // Control: the same hit with a plain sword kills normally and drops the helmet.
        holding(helper, new ItemStack(Items.IRON_SWORD)).attack(control);

        helper.assertTrue(burned.isDeadOrDying() && control.isDeadOrDying(),
                "one hit should finish both weak zombies");
        // The helmet search is centred on the control zombie. It shows that the same hit with a
        // plain sword does drop gear.
        helper.assertItemEntityPresent(Items.IRON_HELMET, new BlockPos(6, 1, 2), 2.0D);
        // The ash-killed zombie leaves no item drops.
        helper.assertEntityNotPresent(EntityType.ITEM,
                helper.absoluteVec(Vec3.ZERO), helper.absoluteVec(new Vec3(4, 4, 5)));
        // The finisher gets 1 ml of ash instead.
        helper.assertTrue(ashMl(finisher) == 1,
                "finisher should get 1 ml of ash, has " + ashMl(finisher));
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void nectarHoeReplantsRipeCarrots(GameTestHelper helper) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(1, 0, 1), new BlockPos(3, 0, 3))) {
            helper.setBlock(pos, Blocks.FARMLAND);
            // A 3x3 bed of fully grown carrots (age 7) on farmland.
            helper.setBlock(pos.above(), ((CropBlock) Blocks.CARROTS).getStateForAge(7));
        }
        BlockPos young = new BlockPos(3, 1, 3); // one unripe spot that must survive
        // Overwrites one corner of the bed with age 3. The hoe must leave this unripe carrot
        // untouched.
        helper.setBlock(young, ((CropBlock) Blocks.CARROTS).getStateForAge(3));

        ServerPlayer farmer = holding(helper,
                NoteInfusion.infused(new ItemStack(Items.IRON_HOE), NoteType.NECTAR));
        // The hoe is used on the centre carrot, so the whole bed lies within one block of the
        // click.
        BlockPos center = helper.absolutePos(new BlockPos(2, 1, 2));
        farmer.gameMode.useItemOn(farmer, helper.getLevel(), farmer.getMainHandItem(),
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(center), Direction.UP, center, false));

        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(1, 1, 1), new BlockPos(3, 1, 3))) {
            // Every ripe carrot should be harvested and replanted at age 0, and only the young one
            // keeps age 3.
            helper.assertBlockProperty(pos, CropBlock.AGE, pos.equals(young) ? 3 : 0);
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void dewShearsGiveExtraLeaves(GameTestHelper helper) {
        BlockPos leaves = new BlockPos(2, 1, 2);
        // Persistent so the leaves don't decay before the break below.
        helper.setBlock(leaves, Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true));

        holding(helper, NoteInfusion.infused(new ItemStack(Items.SHEARS), NoteType.DEW))
                .gameMode.destroyBlock(helper.absolutePos(leaves));

        // Vanilla sheared leaves give 1; the extras stack with it.
        helper.assertItemEntityCountIs(Items.OAK_LEAVES, leaves, 1.0D,
                1 + Config.INFUSION_DEW_EXTRA_DROPS.getAsInt());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void resinStretchesDurabilityUntilReinfused(GameTestHelper helper) {
        // The plain pickaxe's maximum damage is the baseline for both checks below.
        int base = new ItemStack(Items.IRON_PICKAXE).getMaxDamage();

        ItemStack resin = NoteInfusion.infused(new ItemStack(Items.IRON_PICKAXE), NoteType.RESIN);
        // Integer maths truncates. A base of 250 with 25% gives 250 + 6250 / 100 = 312.
        int stretched = base + base * Config.INFUSION_RESIN_DURABILITY_PCT.getAsInt() / 100;
        helper.assertTrue(resin.getMaxDamage() == stretched,
                "resin pickaxe should last " + stretched + ", lasts " + resin.getMaxDamage());

        // Another note replaces the resin and the boost goes with it.
        ItemStack ember = NoteInfusion.infused(resin, NoteType.EMBER);
        // The maximum damage must fall back to the plain value, not keep the resin boost.
        helper.assertTrue(ember.getMaxDamage() == base,
                "reinfused pickaxe should drop back to " + base + ", lasts " + ember.getMaxDamage());
        helper.succeed();
    }
}
