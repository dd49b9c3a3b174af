/*
 * Exercises the hookah minecart in the "empty" structure: placing it from its item on a rail,
 * moving parts in through its menu, coals cooling while idle, keeping its hookah through a save
 * and load, puffing and casting through a hooked pipe, the pipe cooldown, and the drops when the
 * cart breaks. Most tests start from cartOnRail, which lays a rail and spawns the cart, then call
 * loadHookah to put a hot calloud and a mint bowl into the hookah's item handler. smoker supplies
 * a fake player holding a pipe. hotCalloud and mintBowl are package-visible and build a new stack
 * on each call.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.cart.CartHookahMenu;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.cart.HookahMinecart;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.Spells;

/**
 * Game tests for the hookah minecart.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class CartGameTests {

    /**
     * Structure template used by every test here; the class-level PrefixGameTestTemplate(false)
     * keeps it from being prefixed with the class name.
     */
    private static final String TEMPLATE = "empty";
    /**
     * Rail position relative to the test structure; layRail builds on it, and smoker places the
     * player relative to it.
     */
    private static final BlockPos RAIL = new BlockPos(4, 1, 4);

    /**
     * Tobacco weight the hookah reports for one mintBowl. The messages pair 5000 with 20 g and
     * CAST_UNITS (100) with 0.4 g, which both work out at 250 units per gram.
     */
    private static final int FULL_BOWL = 5000;
    /**
     * Math.round(100.0F) is 100, the weight one cast must take from the bowl when the puff stops.
     */
    private static final int CAST_UNITS = Math.round(100.0F);

    private CartGameTests() {
    }

    /**
     * Stone goes in first so the rail placed on top of it has a block to stand on.
     */
    private static void layRail(GameTestHelper helper) {
        helper.setBlock(RAIL.below(), Blocks.STONE);
        helper.setBlock(RAIL, Blocks.RAIL);
    }

    /**
     * helper.spawn takes the relative rail position and converts it to world coordinates.
     */
    private static HookahMinecart cartOnRail(GameTestHelper helper) {
        layRail(helper);
        return helper.spawn(HookahCarts.HOOKAH_MINECART.get(), RAIL);
    }

    /**
     * Builds a calloud holding one MM_25 charcoal entry with the values 6000 and 100F and an empty
     * second list; loadHookah puts it in slot 0, and idleCartCoalsCoolDown relies on it starting
     * hot.
     */
    static ItemStack hotCalloud() {
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
                List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_25, 6000, 100F)),
                List.of()));
        return calloud;
    }

    /** A bowl of mint tobacco with 20 ml of mint focus essence. */
    static ItemStack mintBowl() {
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        // Each of the 20 slot keys, 0 through 19, is mapped to 0 before the contents are built.
        Map<Integer, Integer> slots = new HashMap<>();
        for (int slot = 0; slot < 20; slot++) {
            slots.put(slot, 0);
        }
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
                List.of(new ModDataComponents.BowlTobaccoGroup("regular", "mint", "regular", 0F, List.of())),
                slots, Set.of(), false));
        // Three focus entries: 20 ml of mint first, then two entries with an empty id and 0 ml.
        // hookedSmokerPuffsAndCasts expects the first to drop to 19 after one cast, and
        // hookahSurvivesSaveAndLoad reads it back as 20.
        bowl.set(ModDataComponents.BOWL_FOCUS.get(),
                List.of(new FocusEssence("mint", 20), new FocusEssence("", 0), new FocusEssence("", 0)));
        return bowl;
    }

    private static ServerPlayer smoker(GameTestHelper helper) {
        // A new random UUID on each call gives each test its own fake player profile.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "cart-smoker"));
        // Stands the player at the centre of the rail's x, level with it and 1.5 blocks toward
        // lower z, converted from relative to absolute coordinates.
        Vec3 spot = helper.absoluteVec(new Vec3(RAIL.getX() + 0.5, RAIL.getY(), RAIL.getZ() - 1.5));
        player.moveTo(spot.x, spot.y, spot.z, 0F, 0F);
        // The pipe in the main hand is what the puff tests hold when they call cart.interact to
        // hook the cart.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // Sets the player's PlayerKaifData value to 40 before any test uses the player.
        PlayerKaifData.setKaifValue(player, 40);
        return player;
    }

    /**
     * Slot 0 takes the calloud and slot 1 the bowl, the same slots menuSortsHookahParts checks
     * after shift-clicking.
     */
    private static void loadHookah(HookahMinecart cart) {
        cart.hookah().getItemHandler().setStackInSlot(0, hotCalloud());
        cart.hookah().getItemHandler().setStackInSlot(1, mintBowl());
    }

    /**
     * The 40-tick timeout bounds how long succeedWhen below may wait for the cart to settle on the
     * rail.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 40)
    public static void itemPutsCartOnRail(GameTestHelper helper) {
        layRail(helper);
        ServerPlayer player = smoker(helper);
        // Replaces the pipe that smoker gave with the cart item, whose useOn is what this test
        // checks.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(HookahCarts.HOOKAH_MINECART_ITEM.get()));

        BlockPos rail = helper.absolutePos(RAIL);
        // Uses the item on the top face at the rail's centre, as a right click on the rail would;
        // consumesAction reports whether the use was accepted.
        boolean placed = player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(rail), Direction.UP, rail, false))).consumesAction();
        helper.assertTrue(placed, "the item should put a cart on the rail");

        // findOneEntity fails the test unless a hookah cart exists in the structure.
        HookahMinecart cart = helper.findOneEntity(HookahCarts.HOOKAH_MINECART.get());
        helper.assertTrue(cart.getDisplayBlockState().is(ModBlocks.HOOKAH_BLOCK.get()),
                "cart should carry the hookah block");
        // Waits until the cart sits on the rail.
        helper.succeedWhen(() -> helper.assertTrue(cart.isOnRails(), "cart is not riding the rail"));
    }

    @GameTest(template = TEMPLATE)
    public static void menuSortsHookahParts(GameTestHelper helper) {
        HookahMinecart cart = cartOnRail(helper);
        ServerPlayer player = smoker(helper);
        // Opens the cart's menu directly with container id 0 on the smoker's inventory, with no
        // screen involved.
        CartHookahMenu menu = new CartHookahMenu(0, player.getInventory(), cart);

        // Inventory indices 9 to 11 are the first main-inventory slots after the hotbar. The loop
        // below relies on menu slots 5 to 7 showing these three stacks.
        player.getInventory().setItem(9, new ItemStack(net.minecraft.world.item.Items.DIRT));
        player.getInventory().setItem(10, mintBowl());
        player.getInventory().setItem(11, hotCalloud());
        // shift-click, as the player would
        for (int slot = 5; slot <= 7; slot++) {
            // Each shift-click routes a stack by kind: the calloud and bowl should reach hookah
            // slots 0 and 1, while the dirt has nowhere to go and stays in the inventory.
            menu.quickMoveStack(player, slot);
        }

        ItemStackHandler items = cart.hookah().getItemHandler();
        helper.assertTrue(items.getStackInSlot(0).is(ModItems.CALLOUD.get()),
                "calloud should land in the calloud slot");
        helper.assertTrue(items.getStackInSlot(1).is(ModItems.HOOKAH_BOWL.get()),
                "bowl should land in the bowl slot");
        // The moved bowl must still report the full FULL_BOWL weight, so quick-moving keeps its
        // contents.
        helper.assertTrue(cart.hookah().getTotalTobaccoWeight() == FULL_BOWL, "bowl in the cart should give 20 g");
        helper.assertTrue(player.getInventory().countItem(net.minecraft.world.item.Items.DIRT) == 1,
                "dirt must stay with the player");

        // insertItem with simulate false returns what did not fit; a non-empty remainder shows
        // slot 1 takes only one bowl.
        helper.assertFalse(items.insertItem(1, mintBowl(), false).isEmpty(),
                "a second bowl must not fit");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void idleCartCoalsCoolDown(GameTestHelper helper) {
        HookahMinecart cart = cartOnRail(helper);
        loadHookah(cart);

        // Heat is read right after loading and compared again once 30 ticks have passed.
        float hot = cart.hookah().getTotalHeat();
        helper.runAfterDelay(30, () -> {
            // The cart must still exist, so hot coals on an idle cart do not remove it.
            helper.assertTrue(cart.isAlive(), "an idle cart with hot coals should keep riding");
            helper.assertTrue(cart.hookah().getTotalHeat() < hot, "idle coals in the cart should cool down");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void hookahSurvivesSaveAndLoad(GameTestHelper helper) {
        HookahMinecart cart = cartOnRail(helper);
        loadHookah(cart);

        // saveWithoutId writes the cart's data without the entity type id. load reads it into a
        // copy that is created but never added to the level.
        CompoundTag saved = cart.saveWithoutId(new CompoundTag());
        HookahMinecart copy = HookahCarts.HOOKAH_MINECART.get().create(helper.getLevel());
        helper.assertTrue(copy != null, "cart type could not create a copy");
        copy.load(saved);

        HookahMinecart.Hookah hookah = copy.hookah();
        helper.assertTrue(hookah.getItemHandler().getStackInSlot(0).is(ModItems.CALLOUD.get()),
                "calloud lost on load");
        // Heat is compared within 0.001, so cooling applied during load would fail the check.
        helper.assertTrue(Math.abs(hookah.getTotalHeat() - cart.hookah().getTotalHeat()) < 0.001F,
                "coals cooled on load");
        helper.assertTrue(hookah.smokeBowl().is(ModItems.HOOKAH_BOWL.get()), "bowl lost on load");
        helper.assertTrue(hookah.getTotalTobaccoWeight() == FULL_BOWL,
                "tobacco after load is " + hookah.getTotalTobaccoWeight());
        // Spells.focusOf reads the bowl's focus list; the first entry must still hold the 20 ml
        // set by mintBowl.
        helper.assertTrue(Spells.focusOf(hookah.smokeBowl()).get(0).ml() == 20, "focus essence lost on load");
        helper.succeed();
    }

    /**
     * Hooks the cart with the pipe, puffs, casts when the puff stops and
     * unhooks again with a sneaking empty-hand click.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void hookedSmokerPuffsAndCasts(GameTestHelper helper) {
        HookahMinecart cart = cartOnRail(helper);
        loadHookah(cart);
        ServerPlayer player = smoker(helper);

        // A right click while holding the pipe hooks the cart to this player.
        cart.interact(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(cart.isHeldBy(player), "right click with the pipe should hook the cart");

        cart.startPuffing(player);
        helper.assertTrue(cart.hookah().isPuffing(), "hooked smoker should start puffing");

        // 44 ticks in, the puff must still be running and must already have burned some tobacco;
        // the 100-tick timeout leaves room for this delay.
        helper.runAfterDelay(44, () -> {
            helper.assertTrue(cart.hookah().isPuffing(), "the puff broke off early");
            int before = cart.hookah().getTotalTobaccoWeight();
            helper.assertTrue(before < FULL_BOWL, "puffing burned no tobacco");

            // Stopping the puff casts. The weight must fall by exactly CAST_UNITS on top of what
            // puffing burned, and mint must go from 20 to 19 ml.
            cart.stopPuffing(player);
            helper.assertTrue(before - cart.hookah().getTotalTobaccoWeight() == CAST_UNITS,
                    "the cast should burn 0.4 g from the cart, burned "
                            + (before - cart.hookah().getTotalTobaccoWeight()));
            helper.assertTrue(Spells.focusOf(cart.hookah().smokeBowl()).get(0).ml() == 19,
                    "mint should drop to 19 ml");

            // With an empty hand and sneaking, the same interact call unhooks the cart.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setShiftKeyDown(true);
            cart.interact(player, InteractionHand.MAIN_HAND);
            helper.assertFalse(cart.isHeldBy(player), "sneak click with an empty hand should unhook");
            helper.succeed();
        });
    }

    /** A pipe still on cooldown must not start a puff from the cart. */
    @GameTest(template = TEMPLATE)
    public static void breathlessPipeWaitsBeforeCartPuff(GameTestHelper helper) {
        HookahMinecart cart = cartOnRail(helper);
        loadHookah(cart);
        ServerPlayer player = smoker(helper);
        cart.interact(player, InteractionHand.MAIN_HAND);

        // The cooldown end is a game time stored on the pipe stack; setting it 100 ticks ahead
        // blocks the puff.
        long now = helper.getLevel().getGameTime();
        player.getMainHandItem().set(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get(), now + 100);

        cart.startPuffing(player);
        helper.assertFalse(cart.hookah().isPuffing(), "a pipe still catching its breath must not start a puff");

        // One tick in the past lets the same startPuffing call begin the puff, with no tick
        // passing between the two attempts.
        player.getMainHandItem().set(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get(), now - 1);
        cart.startPuffing(player);
        helper.assertTrue(cart.hookah().isPuffing(), "after the pause the puff should start");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void breakingDropsCartHookahAndContents(GameTestHelper helper) {
        HookahMinecart cart = cartOnRail(helper);
        loadHookah(cart);

        // 100 damage removes the cart at once, so the check below runs in the same tick.
        cart.hurt(helper.getLevel().damageSources().generic(), 100F);
        helper.assertTrue(cart.isRemoved(), "a hard hit should break the cart");
        // The cart breaks into a plain minecart and the hookah block item, and the hookah's
        // calloud and bowl drop too.
        for (Item drop : List.of(Items.MINECART, ModBlocks.HOOKAH_BLOCK_ITEM.get(),
                ModItems.CALLOUD.get(), ModItems.HOOKAH_BOWL.get())) {
            // Each drop must lie within 2 blocks of the rail position.
            helper.assertItemEntityPresent(drop, RAIL, 2.0);
        }
        helper.succeed();
    }
}
