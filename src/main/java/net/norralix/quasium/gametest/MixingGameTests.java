/*
 * Drives a mixing table block entity through the MixingTableMenu a fake player would have open,
 * one left click at a time, then reads results back from the menu and from the table's item
 * handler. Each test builds its own Bench with bench(), which places the table and opens the menu.
 * Ingredients may be written straight into the handler, but every take, insert and swap goes
 * through Bench.click. The tests cover crafting a resonator from essence and redstone, reordering
 * the focus entries of a heated bowl, and putting a cooler upgrade in and out.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.entity.MixingTableBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.FocusUpgrade;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.screen.MixingTableMenu;

/**
 * The auto-mixing table, driven the way the screen drives it: one slot click at a time,
 * through the menu a player would have open. Nothing is poked into block entity state
 * except to set the ingredients up.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class MixingGameTests {

    /**
     * Structure template every test loads; with PrefixGameTestTemplate(false) the name is used as
     * is, without the class name in front.
     */
    private static final String TEMPLATE = "empty";

    private MixingGameTests() {}

    /**
     * Keeps the table, the menu opened on it and the clicking player together, so a click and the
     * state it changes always refer to the same table.
     */
    private record Bench(MixingTableBlockEntity table, MixingTableMenu menu, ServerPlayer player) {

        /**
         * The carried stack must be set before clicked(), because PICKUP with button 0 (a left
         * click) puts, takes or swaps against whatever the cursor holds at that moment.
         */
        void click(final int slot, final ItemStack carried) {
            this.menu.setCarried(carried);
            this.menu.clicked(slot, 0, ClickType.PICKUP, this.player);
        }

        /**
         * Reads handler slot 2, not menu slot 2: the tests insert the bowl through menu slot 3 and
         * find it here, so menu and handler indices differ.
         */
        ItemStack bowl() {
            return this.table.getItems().getStackInSlot(2);
        }
    }

    /**
     * The position is relative to the test structure; the cast needs the placed block's entity to
     * be a MixingTableBlockEntity, and a random UUID gives each test its own fake player.
     */
    private static Bench bench(final GameTestHelper helper) {
        final BlockPos pos = new BlockPos(4, 1, 4);
        helper.setBlock(pos, MixingBlocks.MIXING_TABLE.get());
        final MixingTableBlockEntity table = (MixingTableBlockEntity) helper.getBlockEntity(pos);
        final ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "mixer"));
        return new Bench(table, new MixingTableMenu(0, player.getInventory(), table), player);
    }

    /** A hot bowl, packed and already burning, as the middle slot is allowed to receive it. */
    private static ItemStack heatedBowl() {
        final ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        final ModDataComponents.BowlTobaccoGroup mint = new ModDataComponents.BowlTobaccoGroup(
                "regular", "mint", "regular", 0f, List.of());
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
                List.of(mint), Map.of(0, 0, 1, 0), Set.<Integer>of(), true));
        // Three focus entries, shown in menu slots 5, 6 and 7 in this order: ember with 12 ml, ash
        // drained to 0 ml, and an unused third entry.
        bowl.set(ModDataComponents.BOWL_FOCUS.get(), List.of(
                new FocusEssence("ember", 12), new FocusEssence("ash", 0), new FocusEssence("", 0)));
        return bowl;
    }

    @GameTest(template = TEMPLATE)
    public static void resonatorDrainsTwentyMl(final GameTestHelper helper) {
        final Bench bench = bench(helper);
        bench.table().getItems().setStackInSlot(0, EssenceBottleItem.of("menthol", 25));
        bench.table().getItems().setStackInSlot(1, new ItemStack(Items.REDSTONE, 2));

        // The offer in output slot 2 is computed from handler slots 0 and 1 alone, before any
        // click.
        helper.assertTrue(bench.menu().getSlot(2).getItem().is(ModItems.FOCUS_UPGRADE_RESONATOR.get()),
                "menthol and redstone should offer a resonator");

        // Taking the resonator drains 20 ml; the other five millilitres stay in the bottle.
        bench.click(2, ItemStack.EMPTY);

        // Trace: 25 ml minus 20 ml leaves 5 ml, and 2 redstone minus 1 leaves 1; 5 ml is below the
        // 20 ml a resonator needs, so output slot 2 must now be empty.
        final ItemStack bottle = bench.table().getItems().getStackInSlot(0);
        helper.assertTrue(bench.menu().getCarried().is(ModItems.FOCUS_UPGRADE_RESONATOR.get()),
                "resonator not taken");
        helper.assertTrue(EssenceBottleItem.typeOf(bottle).equals("menthol")
                        && EssenceBottleItem.amountOf(bottle) == 5,
                "bottle should keep 5 ml of menthol, has " + EssenceBottleItem.amountOf(bottle));
        helper.assertTrue(bench.table().getItems().getStackInSlot(1).getCount() == 1,
                "one redstone should be left");
        helper.assertTrue(bench.menu().getSlot(2).getItem().isEmpty(),
                "5 ml must not craft again");

        // And a bottle that empties out becomes a glass bottle.
        bench.table().getItems().setStackInSlot(0, EssenceBottleItem.of("menthol", 20));
        // Exactly 20 ml drains to 0 ml, and the bottle in slot 0 is expected to turn into a glass
        // bottle.
        bench.click(2, ItemStack.EMPTY);
        helper.assertTrue(bench.table().getItems().getStackInSlot(0).is(Items.GLASS_BOTTLE),
                "a fully drained bottle should turn into a glass bottle");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void heatedBowlTakesNewFocus(final GameTestHelper helper) {
        final Bench bench = bench(helper);

        // Hot packed tobacco goes into the middle, and the output slots open with it.
        bench.click(3, heatedBowl());
        // Slot 6 holds the ash entry, whose 0 ml shows as a glass bottle rather than an essence
        // bottle.
        helper.assertTrue(bench.menu().getSlot(6).getItem().is(Items.GLASS_BOTTLE),
                "a drained entry should show as a glass bottle");

        // The ember entry comes out as a full 12 ml bottle.
        bench.click(5, ItemStack.EMPTY);
        helper.assertTrue(EssenceBottleItem.amountOf(bench.menu().getCarried()) == 12,
                "ember bottle should come out with 12 ml");
        // The ember bottle goes back in as the third entry, which is why the expected list ends
        // with ember 12.
        bench.click(7, bench.menu().getCarried());

        // A new focus goes in, per note, and the tobacco stays burning.
        bench.click(5, EssenceBottleItem.of("menthol", 30));
        final ItemStack bowl = bench.bowl();
        final List<FocusEssence> expected = List.of(
                new FocusEssence("menthol", 30), new FocusEssence("ash", 0), new FocusEssence("ember", 12));
        helper.assertTrue(Spells.focusOf(bowl).equals(expected),
                "focus is " + Spells.focusOf(bowl));
        final ModDataComponents.HookahBowlContents contents =
                bowl.get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get());
        // Focus edits must leave the tobacco alone: still heated, and still two filled slots.
        helper.assertTrue(contents != null && contents.heated() && contents.filledSlotCount() == 2,
                "tobacco must stay in the hot bowl");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void coolerFitsAndComesOut(final GameTestHelper helper) {
        final Bench bench = bench(helper);

        // No bowl, no slot: there is nowhere for an improvement to go.
        bench.click(4, new ItemStack(ModItems.FOCUS_UPGRADE_COOLER.get()));
        helper.assertTrue(bench.menu().getSlot(4).getItem().isEmpty(),
                "no bowl, no upgrade slot");

        // A plain bowl with no contents is enough to open the upgrade slot.
        bench.click(3, new ItemStack(ModItems.HOOKAH_BOWL.get()));
        // And only one of them fits.
        bench.click(4, new ItemStack(ModItems.FOCUS_UPGRADE_COOLER.get(), 3));
        helper.assertTrue("cooler".equals(bench.bowl().get(ModDataComponents.BOWL_UPGRADE.get())),
                "bowl upgrade is " + bench.bowl().get(ModDataComponents.BOWL_UPGRADE.get()));
        helper.assertTrue(bench.menu().getCarried().getCount() == 2, "only one cooler fits a bowl");

        // An empty hand takes the cooler back; the bowl must then lose its BOWL_UPGRADE component,
        // not just hold an empty value.
        bench.click(4, ItemStack.EMPTY);
        helper.assertTrue(FocusUpgrade.of(bench.bowl()) == null
                        && !bench.bowl().has(ModDataComponents.BOWL_UPGRADE.get()),
                "taking the cooler out should clear the bowl upgrade");
        helper.succeed();
    }
}
