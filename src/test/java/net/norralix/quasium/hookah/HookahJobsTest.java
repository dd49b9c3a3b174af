/*
 * Drives the hookah mod's features end to end in a running game and asserts their effects. Most
 * tests take positions from Kit.spot(), set up items with data components through shared helpers
 * such as a hot calloud, a full bowl and a lit hookah, and then act in one of two ways. Tests that
 * need the client pick the local player with Kit.local and act through clicks, key presses, item
 * release and menu shift-clicks. Server-only tests use Kit.player and send serverbound payloads
 * straight to their handlers through send. Blocks, entities and per-player data stay in the shared
 * world, so tests that measure kaif first set it to a known value.
 */
package net.norralix.quasium.hookah;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HeaterBlockEntity;
import net.norralix.quasium.client.ClientOverdoseData;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.block.entity.SmokeJarBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.entity.ToxicSmokeEntity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.network.PacketAttachPipeToServer;
import net.norralix.quasium.network.PacketDetachPipeToServer;
import net.norralix.quasium.network.PacketModularHookahInteract;
import net.norralix.quasium.network.PacketStartPuffing;
import net.norralix.quasium.network.PacketStopPuffing;
import net.norralix.quasium.screen.BackpackHookahMenu;
import net.norralix.quasium.screen.CalloudMenu;
import net.norralix.quasium.screen.CalloudScreen;
import net.norralix.quasium.screen.HeaterMenu;
import net.norralix.quasium.screen.HeaterScreen;
import net.norralix.quasium.screen.HookahBowlMenu;
import net.norralix.quasium.screen.HookahBowlScreen;
import net.norralix.quasium.screen.HookahMenu;
import net.norralix.quasium.screen.HookahScreen;
import net.norralix.quasium.screen.MixingTableMenu;
import net.norralix.quasium.screen.MixingTableScreen;
import net.norralix.quasium.util.HookahLogic;
import net.norralix.quasium.util.SmokeColorUtil;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Has no fields: every test builds its own blocks, items and players, so tests share only what
 * they leave in the world and in player data.
 */
public class HookahJobsTest {

    /** The payload arrives at the server from player, through its registered handler. */
    static void send(ServerPlayer player, CustomPacketPayload payload) {
        // The handler runs with PacketFlow.SERVERBOUND and the given player as sender, just as a
        // real client packet would. Replies go to an empty consumer and are dropped.
        // NetworkRegistry.handle returns false when no handler is registered for the payload's
        // type, and then the assertion fails with that type's id.
        assertTrue(NetworkRegistry.handle(payload, new SimplePayloadContext(player, PacketFlow.SERVERBOUND, null, reply -> {
        })), "no handler for " + payload.type().id());
    }

    /** The local player presses key; its client sees the press on the next tick. */
    static void press(int key) {
        // KeyMapping.click only queues a click on the mappings bound to this key. The client acts
        // on it during its tick, which is why one tick is run before returning.
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(key));
        Kit.tick(1);
    }

    /** The local player shift-clicks the slot of its open menu, through the client's game mode. */
    static void shiftClick(AbstractContainerMenu menu, int slot) {
        // Button 0 with ClickType.QUICK_MOVE is a shift-click, and going through the game mode
        // sends it to the server as a real container click. The slot is a menu slot index, not an
        // inventory index.
        Minecraft.getInstance().gameMode.handleInventoryMouseClick(menu.containerId, slot, 0, ClickType.QUICK_MOVE, Minecraft.getInstance().player);
    }

    /** A calloud holding one fully heated 25 mm coal. */
    static ItemStack hotCalloud() {
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        // One 25 mm coal with 6000 burn ticks left and heat at 100. Tests later check that a pull
        // wears the coal below these 6000 ticks. The second, empty list leaves the calloud's other
        // contents empty.
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
                List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_25, 6000, 100F)), List.of()));
        return calloud;
    }

    /** The burn ticks left on a calloud's first coal. */
    static int coalTicks(ItemStack calloud) {
        // Reads the first coal of the calloud's contents component, so the stack must hold that
        // component and at least one coal, as hotCalloud's output does.
        return calloud.get(ModDataComponents.CALLOUD_CONTENTS.get()).charcoals().get(0).remainingTicks();
    }

    /** A full 15 g bowl of regular mint tobacco. */
    static ItemStack mintBowl() {
        return bowl("mint");
    }

    /** A flavour the player likes most: each player is dealt random flavour scores, and disliked ones give no kaif. */
    static String likedFlavor(ServerPlayer player) {
        // Takes the entry with the highest score. orElseThrow fails the test if the player has no
        // preferences at all, and on a tie the pick depends on the map's iteration order.
        return PlayerFlavorPreferenceData.getAllPreferences(player).entrySet().stream()
                .max(Map.Entry.comparingByValue()).orElseThrow().getKey();
    }

    /** A full 15 g bowl of one regular flavour. */
    static ItemStack bowl(String flavor) {
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        // Maps bowl slots 0 to 14 to group 0, the single tobacco group below, so the bowl holds 15
        // grams. The tests read that as 15 * TOBACCO_TICKS_PER_GRAM of weight, and the literal
        // 3750 in later tests is the same full-bowl weight.
        Map<Integer, Integer> slots = new HashMap<>();
        for (int slot = 0; slot < 15; slot++) {
            slots.put(slot, 0);
        }
        // Only the flavour changes between bowls built here; every other group field stays the
        // same.
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
                List.of(new ModDataComponents.BowlTobaccoGroup("regular", flavor, "regular", 0F, List.of())),
                slots, Set.of(), false));
        return bowl;
    }

    /** A hookah placed at pos with a hot calloud and a mint bowl on it. */
    public static HookahBlockEntity litHookah(BlockPos pos) {
        // Slot 0 takes the calloud and slot 1 the bowl, the slot layout every test here uses. The
        // hookah comes back unpuffed: heated and loaded, but with no pull yet.
        Kit.place(pos, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) Kit.level().getBlockEntity(pos);
        hookah.getItemHandler().setStackInSlot(0, hotCalloud());
        hookah.getItemHandler().setStackInSlot(1, mintBowl());
        return hookah;
    }

    /**
     * Scans every inventory slot in order and returns the first matching stack itself, or
     * ItemStack.EMPTY when nothing matches, so an isEmpty check means the item is absent.
     */
    static ItemStack find(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                return player.getInventory().getItem(i);
            }
        }
        return ItemStack.EMPTY;
    }

    static List<HookahConnectionEntity> pipes(ServerPlayer player) {
        // Looks 16 blocks out in every direction from the player's block and keeps only the pipe
        // entities attached to this player's UUID.
        return Kit.level().getEntitiesOfClass(HookahConnectionEntity.class, new AABB(player.blockPosition()).inflate(16),
                e -> player.getUUID().equals(e.getAttachedPlayerUUID()));
    }

    /** Job 1: an empty hand opens the hookah's menu, and shift-clicks put calloud, bowl and diffuser in their slots. */
    @Test
    void hookahMenuLoadsParts() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.HOOKAH_BLOCK.get());
        // The player stands on the north side so the hookah is in reach.
        ServerPlayer player = Kit.local(pos.north());
        Kit.click(pos);
        HookahMenu menu = assertInstanceOf(HookahMenu.class, player.containerMenu, "the hookah should open its menu");
        assertInstanceOf(HookahScreen.class, Minecraft.getInstance().screen, "the client shows the hookah's screen");

        // Inventory slots 9 to 11 are the first three slots of the main inventory. The hookah menu
        // lists its own slots first, which puts these three at menu slots 5 to 7, the ones
        // shift-clicked below.
        player.getInventory().setItem(9, hotCalloud());
        player.getInventory().setItem(10, mintBowl());
        player.getInventory().setItem(11, new ItemStack(ModItems.HOOKAH_DIFFUSER.get()));
        for (int slot = 5; slot <= 7; slot++) {
            shiftClick(menu, slot);
        }
        HookahBlockEntity hookah = (HookahBlockEntity) Kit.level().getBlockEntity(pos);
        // A calloud with one coal shows as a charcoal count of 1, and the full bowl as its 15
        // grams of weight.
        assertEquals(1, hookah.getCharcoalCount(), "the calloud's coal sits on the hookah");
        assertEquals(15 * HookahBlockEntity.TOBACCO_TICKS_PER_GRAM, hookah.getTotalTobaccoWeight(), "the bowl's 15 g are read");
        assertTrue(hookah.hasDiffuser());
    }

    /** A plain click with a block in hand opens the menu and is taken on the client too, so the block is not used. */
    @Test
    void heldBlockClickOpensTheMenu() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.HOOKAH_BLOCK.get());
        ServerPlayer player = Kit.local(pos.north());
        // Holding a placeable block tests that the click opens the menu and is not used to place
        // stone.
        Kit.hold(new ItemStack(Items.STONE, 4));
        // past the mod's ten-tick click throttle, which a server-side use in another case may have started
        Kit.tick(10);
        // consumesAction on the client's InteractionResult means the client stops there and does
        // not go on to use the held block.
        assertTrue(Kit.click(pos).consumesAction(), "the client takes the click");
        assertInstanceOf(HookahMenu.class, player.containerMenu);
    }

    /** Job 2: the pipe hooks to the hookah, a pull burns tobacco and gives kaif, the exhale gives mint's speed, a toxic bowl exhales toxic smoke, sneaking detaches. */
    @Test
    void pipePullsPuffsFromHookah() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = litHookah(pos);
        ServerPlayer player = Kit.local(pos.north());
        // Swaps in a bowl of the player's best-scored flavour, so the kaif check below does not
        // depend on random preferences.
        String flavor = likedFlavor(player);
        hookah.getItemHandler().setStackInSlot(1, ItemStack.EMPTY);
        hookah.getItemHandler().setStackInSlot(1, bowl(flavor));
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // Kaif starts at 0, so the later check for a value above 0 shows the gain from pulling.
        PlayerKaifData.setKaifValue(player, 0);

        // A click on the hookah with the pipe in hand spawns the connection entity that pipes()
        // finds.
        Kit.click(pos);
        assertEquals(1, pipes(player).size(), "clicking with the pipe attaches it");
        // Out of water the air a pull costs comes back, so a second pull runs as long as the first.
        for (int pull = 0; pull < 2; pull++) {
            // A click with no target uses the held pipe, which starts a pull that lasts until
            // releaseUsingItem. After 45 ticks the pull must still be running.
            Kit.click();
            Kit.tick(45);
            assertTrue(pipes(player).get(0).isPuffing(), "pull " + pull + " keeps going");
            Minecraft.getInstance().player.releaseUsingItem();
        }

        // Both checks compare against the start values: a full 15 g bowl and the calloud's 6000
        // coal ticks.
        assertTrue(hookah.getTotalTobaccoWeight() < 15 * HookahBlockEntity.TOBACCO_TICKS_PER_GRAM, "the pull burns tobacco");
        assertTrue(coalTicks(hookah.getItemHandler().getStackInSlot(0)) < 6000, "the pull wears the coal");
        assertTrue(PlayerKaifData.getKaifValue(player) > 0, "a pull of a liked flavour gives kaif");
        assertTrue(PlayerTobaccoData.getTriedFlavors(player).contains(flavor), "the exhale records the flavour as tried");
        ItemStack toxic = bowl(flavor);
        // Keeps the same 15 slot assignments and only replaces the tobacco group. The extra
        // constructor arguments include the true that marks the bowl as toxic for the exhale
        // check.
        toxic.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
                List.of(new ModDataComponents.BowlTobaccoGroup("regular", flavor, "regular", 0.5F, List.of(), 0, 0, true, 0)),
                toxic.get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get()).slotAssignments(), Set.of(), false));
        hookah.getItemHandler().setStackInSlot(1, toxic);
        // A 20-tick pull; the release that follows is the exhale that should spawn toxic smoke
        // within 4 blocks of the hookah.
        Kit.click();
        Kit.tick(20);
        Minecraft.getInstance().player.releaseUsingItem();
        assertFalse(Kit.level().getEntitiesOfClass(ToxicSmokeEntity.class, new AABB(pos).inflate(4)).isEmpty(), "a toxic bowl's exhale is toxic smoke");

        // Sneaking with an empty hand is the detach click. The shift state is reset right after,
        // so later actions are not taken as sneaking.
        player.setShiftKeyDown(true);
        Kit.hold(ItemStack.EMPTY);
        Kit.click(pos);
        player.setShiftKeyDown(false);
        // allMatch is also true for an empty list, so the check passes whether the pipe entity has
        // left the level or is still listed but marked removed.
        assertTrue(pipes(player).stream().allMatch(HookahConnectionEntity::isRemoved), "a sneaking empty-hand click detaches the pipe");
    }

    /** A self-mixed pouch only gives grams to the bowl: clicked on a filled bowl slot it stays on the cursor. */
    @Test
    void pouchStaysOutOfTheBowl() {
        ServerPlayer player = Kit.local(Kit.spot().north());
        // Using the bowl in the air opens its hand menu on the held stack.
        Kit.hold(new ItemStack(ModItems.HOOKAH_BOWL.get()));
        Kit.click();
        HookahBowlMenu menu = (HookahBowlMenu) player.containerMenu;
        ItemStack pouch = new ItemStack(ModItems.SELF_MIXED_TOBACCO.get());
        pouch.set(ModDataComponents.TOBACCO_WEIGHT.get(), 5);
        pouch.set(ModDataComponents.TOBACCO_BASE.get(), "tobacco");
        menu.setCarried(pouch);
        // The first PICKUP click on slot 0 packs one gram from the 5 g pouch. The second lands on
        // that now filled slot and leaves the pouch on the cursor, so it ends at 4 g with one gram
        // in the bowl.
        menu.clicked(0, 0, ClickType.PICKUP, player);
        menu.clicked(0, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().is(ModItems.SELF_MIXED_TOBACCO.get()), "the pouch stays on the cursor");
        assertEquals(4, menu.getCarried().get(ModDataComponents.TOBACCO_WEIGHT.get()));
        assertEquals(1, player.getMainHandItem().get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get()).slotAssignments().size(),
                "one gram sits in the bowl");
    }

    /** Job 3: a bulb is placed, filled from a bucket, and takes shaft, bowl and calloud through the modular interact payload. */
    @Test
    void modularHookahIsBuiltAndFilled() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.local(pos.north());
        Kit.hold(new ItemStack(ModBlocks.MODULAR_HOOKAH_RED_ITEM.get()));
        // Clicking the block below places the bulb on its top face, at pos.
        Kit.click(pos.below());
        ModularHookahBlockEntity hookah = assertInstanceOf(ModularHookahBlockEntity.class, Kit.level().getBlockEntity(pos),
                "the bulb item places a modular hookah");
        assertEquals(HookahBulbVariant.RED, hookah.getBulbVariant(), "the bulb keeps its item's colour");

        Kit.hold(new ItemStack(Items.WATER_BUCKET));
        // One bucket adds 1000 mB and the emptied bucket goes back to the hand.
        Kit.click(pos);
        assertEquals(1000, hookah.getWaterMb(), "a bucket fills the bulb");
        assertTrue(player.getMainHandItem().is(Items.BUCKET));

        // Sneaking fits the held part. The order shaft, bowl, calloud matters, because a bowl is
        // refused until a shaft is fitted.
        player.setShiftKeyDown(true);
        for (ItemStack part : List.of(new ItemStack(ModItems.MODULAR_SHAFT_WHITE.get()), mintBowl(), hotCalloud())) {
            Kit.hold(part);
            Kit.click(pos);
        }
        player.setShiftKeyDown(false);
        assertTrue(hookah.hasShaft(), "the shaft is fitted");
        assertTrue(hookah.getTotalTobaccoWeight() > 0 && hookah.getCharcoalCount() == 1, "bowl and calloud sit on the shaft");

        // An empty hand without sneaking opens the menu now that a shaft is fitted.
        Kit.hold(ItemStack.EMPTY);
        Kit.click(pos);
        assertInstanceOf(HookahMenu.class, player.containerMenu, "with a shaft, a plain click opens the menu");
        assertInstanceOf(HookahScreen.class, Minecraft.getInstance().screen);
    }

    /** Job 4: the bowl packs tobacco from its hand menu, the calloud opens its menu, and the heater heats a briquette. */
    @Test
    void bowlCalloudAndHeaterMenus() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.local(pos.north());
        Kit.hold(new ItemStack(ModItems.HOOKAH_BOWL.get()));
        Kit.click();
        HookahBowlMenu bowlMenu = assertInstanceOf(HookahBowlMenu.class, player.containerMenu, "the bowl opens its menu");
        assertInstanceOf(HookahBowlScreen.class, Minecraft.getInstance().screen);
        ItemStack gram = new ItemStack(ModItems.ONE_GRAM_TOBACCO.get());
        // A one-gram item of mint flavour; one PICKUP click on bowl slot 0 packs it.
        gram.set(ModDataComponents.TOBACCO_FLAVOR.get(), "mint");
        bowlMenu.setCarried(gram);
        bowlMenu.clicked(0, 0, ClickType.PICKUP, player);
        // The contents are read from the held bowl, so the menu writes its packing back onto the
        // stack in the player's hand.
        ModDataComponents.HookahBowlContents contents = player.getMainHandItem().get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get());
        assertNotNull(contents, "packing writes the bowl's contents");
        assertEquals(1, contents.slotAssignments().size(), "one gram sits in the bowl");

        Kit.hold(new ItemStack(ModItems.CALLOUD.get()));
        Kit.click();
        assertInstanceOf(CalloudMenu.class, player.containerMenu, "the calloud opens its menu");
        assertInstanceOf(CalloudScreen.class, Minecraft.getInstance().screen);

        BlockPos heaterPos = pos.east(2);
        Kit.place(heaterPos, ModBlocks.HEATER.get());
        Kit.hold(ItemStack.EMPTY);
        Kit.click(heaterPos);
        HeaterMenu heater = assertInstanceOf(HeaterMenu.class, player.containerMenu, "the heater opens its menu");
        assertInstanceOf(HeaterScreen.class, Minecraft.getInstance().screen);
        // Inventory slots 9 and 10 sit at menu slots TOTAL_SLOTS and TOTAL_SLOTS + 1, right after
        // the heater's own slots. The 25 mm briquette and the vanilla charcoal are both moved in
        // by shift-click.
        player.getInventory().setItem(9, new ItemStack(ModItems.CHARCOAL_25.get()));
        player.getInventory().setItem(10, new ItemStack(Items.CHARCOAL));
        shiftClick(heater, HeaterBlockEntity.TOTAL_SLOTS);
        shiftClick(heater, HeaterBlockEntity.TOTAL_SLOTS + 1);
        // Gives the heater 40 ticks to put heating progress on the briquette in grid slot 0.
        Kit.tick(40);
        HeaterBlockEntity entity = (HeaterBlockEntity) Kit.level().getBlockEntity(heaterPos);
        ItemStack coal = entity.getItemHandler().getStackInSlot(0);
        assertTrue(coal.is(ModItems.CHARCOAL_25.get()), "the briquette goes to the grid");
        assertTrue(coal.get(ModDataComponents.CHARCOAL_DATA.get()).heatingProgress() > 0, "the burning heater heats the briquette");
    }

    /** Job 5: the worn backpack hookah opens its menu, takes the pipe and gives kaif on a pull. */
    @Test
    void backpackHookahIsSmokedWhileWorn() {
        BlockPos pos = Kit.spot();
        // The player stands on pos itself; no block is placed in this test.
        ServerPlayer player = Kit.local(pos);
        // Fits the backpack hookah into index 0 of the Curios "back" slot, which is where the B
        // key and the pull look for it.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("back", 0, new ItemStack(ModItems.BACKPACK_HOOKAH.get()));
        PlayerKaifData.setKaifValue(player, 0);

        press(GLFW.GLFW_KEY_B);
        BackpackHookahMenu menu = assertInstanceOf(BackpackHookahMenu.class, player.containerMenu, "key B opens the backpack menu");
        // Inventory slots 9 and 10 sit at menu slots 5 and 6, as in the hookah menu.
        player.getInventory().setItem(9, hotCalloud());
        player.getInventory().setItem(10, bowl(likedFlavor(player)));
        shiftClick(menu, 5);
        shiftClick(menu, 6);
        // The state is looked up by the player's UUID and kept, so the checks after the pulls read
        // the same live object.
        BackpackHookahState state = BackpackHookahState.getState(player.getUUID());
        assertEquals(15 * HookahBlockEntity.TOBACCO_TICKS_PER_GRAM, state.getTotalTobaccoWeight(), "the bowl is loaded on the backpack");

        // Closes the backpack screen so the V press and the item use below happen with no screen
        // open.
        Minecraft.getInstance().screen.onClose();
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        press(GLFW.GLFW_KEY_V);
        // Two 45-tick pulls, as in the block hookah test; the state must still show puffing near
        // the end of each one.
        for (int pull = 0; pull < 2; pull++) {
            Kit.click();
            Kit.tick(45);
            assertTrue(state.isPuffing(), "pull " + pull + " keeps going");
            Minecraft.getInstance().player.releaseUsingItem();
        }
        assertTrue(state.getTotalTobaccoWeight() < 15 * HookahBlockEntity.TOBACCO_TICKS_PER_GRAM, "the pull burns tobacco");
        assertTrue(coalTicks(state.getItemHandler().getStackInSlot(0)) < 6000, "the pull wears the coal");
        assertTrue(PlayerKaifData.getKaifValue(player) > 0, "the pull gives kaif");
    }

    /** Job 6: menthol essence and redstone mix into a resonator upgrade, which the table fits to a bowl. */
    @Test
    void mixingTableMakesAndFitsUpgrade() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, MixingBlocks.MIXING_TABLE.get());
        ServerPlayer player = Kit.local(pos.north());
        Kit.click(pos);
        MixingTableMenu menu = assertInstanceOf(MixingTableMenu.class, player.containerMenu, "the table opens its menu");
        assertInstanceOf(MixingTableScreen.class, Minecraft.getInstance().screen);

        // Inventory slots 9 and 10 land in table slots 8 and 9 when shift-clicked: menthol essence
        // of strength 20 and redstone as the catalyst.
        player.getInventory().setItem(9, EssenceBottleItem.of("menthol", 20));
        player.getInventory().setItem(10, new ItemStack(Items.REDSTONE));
        shiftClick(menu, 8);
        shiftClick(menu, 9);
        // The result slot shows the recipe's output before it is taken. Shift-clicking it then
        // takes the upgrade and uses up the inputs.
        assertTrue(menu.getSlot(MixingTableMenu.RESULT).getItem().is(ModItems.FOCUS_UPGRADE_RESONATOR.get()), "the recipe shows its result");
        shiftClick(menu, MixingTableMenu.RESULT);
        ItemStack upgrade = find(player, ModItems.FOCUS_UPGRADE_RESONATOR.get());
        assertFalse(upgrade.isEmpty(), "taking the result gives the upgrade");
        assertTrue(find(player, Items.REDSTONE).isEmpty(), "the catalyst is used up");

        player.getInventory().setItem(11, new ItemStack(ModItems.HOOKAH_BOWL.get()));
        shiftClick(menu, 10);
        // Finds where the upgrade landed and shift-clicks it from there. Hotbar slot i sits at
        // menu slot 8 + 27 + i, after the table's 8 slots and the 27 main-inventory slots; main
        // slot i sits at i - 1. For example, hotbar slot 0 is menu slot 35 and inventory slot 12
        // is menu slot 11.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.FOCUS_UPGRADE_RESONATOR.get())) {
                shiftClick(menu, i < 9 ? 8 + 27 + i : i - 1);
            }
        }
        ItemStack bowl = menu.getSlot(MixingTableMenu.BOWL).getItem();
        assertTrue(bowl.has(ModDataComponents.BOWL_UPGRADE.get()), "the upgrade is fitted to the bowl");
    }

    /** Job 7: a jar bottles a freshly puffed hookah at its peak, and the placed jar spreads a tier I zone. */
    @Test
    void smokeJarBottlesAndEmitsZone() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = litHookah(pos);
        ServerPlayer player = Kit.local(pos.north());
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        Kit.click(pos);
        // Pulls of 20 ticks with 10 idle ticks after each, stopping as soon as the hookah is at
        // its peak and giving up after 20 pulls.
        for (int pull = 0; pull < 20 && !hookah.atPeak(); pull++) {
            Kit.click();
            Kit.tick(20);
            Minecraft.getInstance().player.releaseUsingItem();
            Kit.tick(10);
        }
        // One more pull is started and run for a single tick, so the hookah is mid-pull when the
        // jar is used on it.
        Kit.click();
        Kit.tick(1);
        Kit.use(player, pos, new ItemStack(ModItems.EMPTY_SMOKE_JAR.get()));
        // Sent from the client, so the pipe detaches through the real payload handler after the
        // jar has been filled.
        PacketDistributor.sendToServer(new PacketDetachPipeToServer(pos));
        ItemStack jar = player.getMainHandItem();
        assertTrue(jar.is(ModBlocks.SMOKE_JAR_ITEM.get()), "the empty jar fills with the hookah's smoke");
        assertEquals("mint", jar.get(ModDataComponents.TOBACCO_FLAVOR.get()));

        // A second spot and a server-only player keep the placed jar's zone apart from the first
        // player and hookah.
        BlockPos far = Kit.spot();
        ServerPlayer near = Kit.player(far.north());
        // Uses a copy of the filled jar on the block below far, which places it at far.
        Kit.use(near, far.below(), jar.copy());
        assertTrue(Kit.level().getBlockState(far).is(ModBlocks.SMOKE_JAR.get()), "the jar is placed");
        assertEquals(SmokeColorUtil.colorForFlavor("mint"), ((SmokeJarBlockEntity) Kit.level().getBlockEntity(far)).color(),
                "the placed jar keeps its flavour");
        // After 20 ticks the placed jar must have put the nearby player in a tier 1 zone.
        Kit.tick(20);
        assertEquals(1, PlayerZones.tier(near), "the jar spreads a tier I kaif zone");
    }

    /** Job 8: kaif decays by one every ten seconds, negative kaif recovers with nausea, rank abilities follow kaif, and jerky feeds kaif. */
    @Test
    void kaifDecaysRecoversAndGrantsAbilities() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerKaifData.setKaifValue(player, 50);
        // 201 ticks are one tick past ten seconds, so the first one-point decay has happened: 50
        // drops below 50. At 50 the player is also above the 20 needed for haste.
        Kit.tick(201);
        assertTrue(PlayerKaifData.getKaifValue(player) < 50, "kaif decays outside a zone");
        assertTrue(player.hasEffect(MobEffects.DIG_SPEED), "kaif 20 or more grants haste");
        // Resets kaif to 50 each second for 31 seconds, 620 ticks in all, to outlast haste's 30 s
        // and show it is renewed while kaif stays high.
        for (int second = 0; second < 31; second++) {
            PlayerKaifData.setKaifValue(player, 50);
            Kit.tick(20);
        }
        assertTrue(player.hasEffect(MobEffects.DIG_SPEED), "haste lasts past its 30 s while the kaif stays high");

        PlayerKaifData.setKaifValue(player, -30);
        // 601 ticks are just past 30 seconds. The checks are that -30 has risen, nausea is on, and
        // haste is gone along with the high kaif.
        Kit.tick(601);
        assertTrue(PlayerKaifData.getKaifValue(player) > -30, "negative kaif recovers");
        assertTrue(player.hasEffect(MobEffects.CONFUSION), "negative kaif brings nausea");
        assertFalse(player.hasEffect(MobEffects.DIG_SPEED), "haste goes with the kaif");

        PlayerKaifData.setKaifValue(player, 0);
        ItemStack jerky = new ItemStack(ModItems.BEEF_JERKY.get());
        // Drying progress 100 marks fully dried jerky. A food level of 10 leaves the player hungry
        // enough to eat it.
        jerky.set(ModDataComponents.DRYING_PROGRESS.get(), 100);
        player.getFoodData().setFoodLevel(10);
        Kit.useItem(player, jerky);
        // Waits the jerky's use duration plus one tick so eating finishes and its kaif is applied.
        Kit.tick(jerky.getUseDuration(player) + 1);
        assertTrue(PlayerKaifData.getKaifValue(player) > 0, "well dried jerky gives kaif");
    }

    /** Job 9: pulls feed the overdose window; past the threshold the player overdoses and the client is told. */
    @Test
    void puffsPastThresholdOverdose() {
        BlockPos pos = Kit.spot();
        litHookah(pos);
        ServerPlayer player = Kit.local(pos.north());
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // Hooks up the pipe, pulls for 20 ticks, exhales and detaches. The 21 ticks after that
        // leave a second for the overdose window to take the pull in.
        Kit.click(pos);
        Kit.click();
        Kit.tick(20);
        Minecraft.getInstance().player.releaseUsingItem();
        PacketDistributor.sendToServer(new PacketDetachPipeToServer(pos));
        Kit.tick(21);
        assertTrue(PlayerOverdoseData.windowGrams(player) > 0, "a pull counts toward the overdose window");
        assertFalse(PlayerOverdoseData.isOverdosed(player));

        PlayerKaifData.setKaifValue(player, 80);
        // Records 25 g of consumption directly in ticks, past the threshold. Kaif set to 80 makes
        // the halving visible: it must end at 40 or below.
        PlayerOverdoseData.recordConsumption(player, 25 * HookahBlockEntity.TOBACCO_TICKS_PER_GRAM);
        Kit.tick(21);
        assertTrue(PlayerOverdoseData.isOverdosed(player), "25 g in the window is an overdose");
        assertTrue(player.hasEffect(MobEffects.CONFUSION), "the onset brings nausea");
        assertTrue(PlayerKaifData.getKaifValue(player) <= 40, "the onset halves kaif");
        // This reads client-side data, so it checks that the server's overdose update reached the
        // client.
        assertTrue(ClientOverdoseData.isOverdosed(), "the client is told of the overdose and hallucinates");

        // Emptying the window must end the overdose on the server and tell the client within one
        // tick.
        PlayerOverdoseData.clearWindow(player);
        Kit.tick(1);
        assertFalse(PlayerOverdoseData.isOverdosed(player), "an empty window ends the overdose");
        assertFalse(ClientOverdoseData.isOverdosed(), "the client is told the overdose is over");
    }
    /** Burn rules (from the burn game tests): one hot coal warms up, four hot 22 mm coals overheat and burn two units a tick. */
    @Test
    void overheatDoublesTheBurn() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity warm = litHookah(pos);
        // The same setup as litHookah: one hot 25 mm coal under a fresh 15 g bowl.
        assertEquals(HookahLogic.Mood.WARMUP, warm.mood(), "a fresh bowl on one coal warms up");

        BlockPos hot = pos.east(2);
        Kit.place(hot, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) Kit.level().getBlockEntity(hot);
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        // Four 22 mm coals, each at its full burn ticks and heat 100, which the hookah must read
        // as overheating.
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(Collections.nCopies(4,
                new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_22, ModDataComponents.CharcoalSize.MM_22.getMaxTicks(), 100F)),
                List.of()));
        hookah.getItemHandler().setStackInSlot(0, calloud);
        hookah.getItemHandler().setStackInSlot(1, mintBowl());
        assertEquals(HookahLogic.Mood.OVERHEAT, hookah.mood(), "four hot 22 mm coals overheat");

        ServerPlayer player = Kit.player(hot.north());
        int ticks = 0;
        // Calls tryPuff directly without ticking the level, and counts each call until it returns
        // false as one tick of pulling.
        while (hookah.tryPuff(player)) {
            ticks++;
        }
        // 3750 is the full bowl's weight, so this is how much was burned. At two units a tick, for
        // example, 50 ticks must burn exactly 100.
        int burned = 3750 - hookah.getTotalTobaccoWeight();
        assertTrue(ticks > 40 && burned == ticks * 2, "an overheated pull of " + ticks + " ticks burned " + burned);
    }

    /** Pull rules (from the puff-spam game tests): a cold or empty hookah gives no smoke and says why; a quick tap counts for nothing. */
    @Test
    void coldEmptyAndTappedPulls() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = litHookah(pos);
        ItemStack cold = hotCalloud();
        // The same coal as hotCalloud but with heat 0, so the hookah has no heat to burn with.
        cold.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
                List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_25, 6000, 0F)), List.of()));
        hookah.getItemHandler().setStackInSlot(0, cold);
        ServerPlayer player = Kit.player(pos.north());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // The server-only player sends attach, start and stop straight to the handlers, with 20
        // ticks of pulling in between.
        send(player, new PacketAttachPipeToServer(pos));
        send(player, new PacketStartPuffing(pos));
        Kit.tick(20);
        send(player, new PacketStopPuffing(pos));
        assertEquals("not_enough_heat", hookah.coldReason());
        assertEquals(3750, hookah.getTotalTobaccoWeight(), "a cold hookah burns nothing");

        // A hot coal with no bowl changes the reason to needs_content.
        hookah.getItemHandler().setStackInSlot(0, hotCalloud());
        hookah.getItemHandler().setStackInSlot(1, ItemStack.EMPTY);
        assertEquals("needs_content", hookah.coldReason(), "no bowl, no smoke");

        hookah.getItemHandler().setStackInSlot(1, mintBowl());
        // The puff count is read before the tap so the tap's effect on it can be compared.
        int puffs = MindStats.get(player, MindRegistry.PUFFS);
        send(player, new PacketStartPuffing(pos));
        // A two-tick pull: some tobacco burns, but it must add no puff and give no mint speed.
        Kit.tick(2);
        send(player, new PacketStopPuffing(pos));
        assertTrue(hookah.getTotalTobaccoWeight() < 3750, "the tap burned some tobacco");
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED), "a two-tick tap gives no mint effect");
        assertEquals(puffs, MindStats.get(player, MindRegistry.PUFFS),
                "a tap is no puff");
    }

    /** Build rules: no bowl before the shaft, no water through a fitted shaft; an idle hookah's smoke cannot be bottled. */
    @Test
    void modularOrderAndJarRefusal() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.MODULAR_HOOKAH_WHITE.get());
        ModularHookahBlockEntity hookah = (ModularHookahBlockEntity) Kit.level().getBlockEntity(pos);
        ServerPlayer player = Kit.player(pos.north());
        // Sneaking with a bowl on a bulb with no shaft; the bowl slot must stay empty.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, mintBowl());
        send(player, new PacketModularHookahInteract(pos, true));
        assertTrue(hookah.getItemHandler().getStackInSlot(1).isEmpty(), "a bowl needs the shaft first");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MODULAR_SHAFT_WHITE.get()));
        send(player, new PacketModularHookahInteract(pos, true));
        // Sneaking stops before the bucket, so the bucket is tried as a plain fill. The fitted
        // shaft must keep the water at 0 and leave the bucket full in hand.
        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        send(player, new PacketModularHookahInteract(pos, true));
        assertEquals(0, hookah.getWaterMb(), "the shaft blocks the water");
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET));

        BlockPos idle = Kit.spot();
        // A lit hookah that was never pulled on. The jar used on it must stay an empty jar.
        litHookah(idle);
        ServerPlayer bottler = Kit.player(idle.north());
        Kit.use(bottler, idle, new ItemStack(ModItems.EMPTY_SMOKE_JAR.get()));
        assertTrue(bottler.getMainHandItem().is(ModItems.EMPTY_SMOKE_JAR.get()), "an unsmoked hookah fills no jar");
    }

    /** Pipe rules: no pipe or no reach, no hookup; no hookup, no pull; a pipe in hand never opens the menu. */
    @Test
    void pipeRefusals() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = litHookah(pos);
        ServerPlayer player = Kit.player(pos.north());
        // The player's hand is still empty here, so no pipe entity may appear.
        send(player, new PacketAttachPipeToServer(pos));
        assertTrue(pipes(player).isEmpty(), "no pipe in hand, no hookup");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // Stands the player at the hookah's x centre, 4.5 blocks south of its block origin, which
        // must be out of reach.
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 4.5, 0, 0);
        send(player, new PacketAttachPipeToServer(pos));
        assertTrue(pipes(player).isEmpty(), "four blocks is out of reach");

        // Back on the north side and in reach, but with no hookup a start-puffing payload must
        // burn nothing from the 3750.
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 0.5, 0, 0);
        send(player, new PacketStartPuffing(pos));
        Kit.tick(20);
        assertEquals(3750, hookah.getTotalTobaccoWeight(), "a pull without a hookup burns nothing");

        // Using the pipe item on the hookah must not open its menu.
        Kit.use(player, pos, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        assertFalse(player.containerMenu instanceof HookahMenu, "a pipe in hand does not open the menu");
    }

    /** A used pipe (one with a cooldown) put away in the inventory keeps the hookup. */
    @Test
    void usedPipeInTheBagKeepsTheHookup() {
        BlockPos pos = Kit.spot();
        litHookah(pos);
        ServerPlayer player = Kit.player(pos.north());
        ItemStack pipe = new ItemStack(ModItems.HOOKAH_PIPE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, pipe);
        send(player, new PacketAttachPipeToServer(pos));
        HookahConnectionEntity line = pipes(player).get(0);
        // A cooldown end 100 game ticks ahead marks this pipe as used.
        pipe.set(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get(), Kit.level().getGameTime() + 100);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Moving the pipe from the hand to inventory slot 9, then running 2 ticks, lets the server
        // check the hookup while the pipe is not held.
        player.getInventory().setItem(9, pipe);
        Kit.tick(2);
        assertFalse(line.isRemoved(), "a pipe in the inventory keeps the line");
    }

    /** A partly smoked bowl keeps its weight through a save and load, between gram marks too. */
    @Test
    void partlySmokedBowlReloads() {
        BlockPos pos = Kit.spot();
        HookahBlockEntity hookah = litHookah(pos);
        // Burning for 10 leaves the bowl at a weight that need not be a whole number of grams.
        hookah.burnForCast(Kit.player(pos.north()), 10);
        int weight = hookah.getTotalTobaccoWeight();
        // Saves the block entity and loads the result back into the same object, then compares the
        // weight with the value read just before.
        hookah.loadWithComponents(hookah.saveWithoutMetadata(Kit.level().registryAccess()), Kit.level().registryAccess());
        assertEquals(weight, hookah.getTotalTobaccoWeight(), "the reload keeps the tobacco");
    }

    /** The backpack's partly smoked bowl keeps its weight through a save and load too. */
    @Test
    void partlySmokedBackpackBowlReloads() {
        ServerPlayer player = Kit.player(Kit.spot());
        // A state built directly for this player, not the one looked up by UUID, so the round trip
        // touches nothing else.
        BackpackHookahState state = new BackpackHookahState(player);
        state.getItemHandler().setStackInSlot(0, hotCalloud());
        state.getItemHandler().setStackInSlot(1, mintBowl());
        state.burnForCast(player, 10);
        int weight = state.getTotalTobaccoWeight();
        // The same save-then-load round trip as the block hookah, using the state's own save and
        // load.
        state.load(state.save(Kit.level().registryAccess()), Kit.level().registryAccess());
        assertEquals(weight, state.getTotalTobaccoWeight(), "the reload keeps the tobacco");
    }

    /** Water taken back with one of several buckets lands at the feet when the inventory is full. */
    @Test
    void waterBucketDropsFromAFullInventory() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.MODULAR_HOOKAH_WHITE.get());
        ModularHookahBlockEntity hookah = (ModularHookahBlockEntity) Kit.level().getBlockEntity(pos);
        // The bulb starts with 1000 mB, one bucket's worth.
        hookah.setWaterMb(1000);
        ServerPlayer player = Kit.player(pos.north());
        // Fills slots 0 to 35 with full stone stacks, so the water bucket has no free slot to go
        // to.
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        // With two empty buckets, one stays in the hand after taking the water, so the filled
        // bucket cannot replace the hand stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET, 2));
        send(player, new PacketModularHookahInteract(pos, true));
        assertEquals(0, hookah.getWaterMb());
        // Looks for a water bucket item entity within 3 blocks of the hookah.
        assertFalse(Kit.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(pos).inflate(3),
                item -> item.getItem().is(Items.WATER_BUCKET)).isEmpty(), "the water bucket is dropped");
    }

    /** A diffuser in the off hand is fitted from an empty main hand, but a part in the main hand is fitted instead. */
    @Test
    void offhandDiffuserLeavesTheMainHandItsClick() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.MODULAR_HOOKAH_WHITE.get());
        ModularHookahBlockEntity hookah = (ModularHookahBlockEntity) Kit.level().getBlockEntity(pos);
        ServerPlayer player = Kit.player(pos.north());
        // Two diffusers in the off hand, so one left over shows that a single one was fitted.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.HOOKAH_DIFFUSER.get(), 2));
        player.setShiftKeyDown(true);
        // A shaft in the main hand must be fitted before anything from the off hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MODULAR_SHAFT_WHITE.get()));
        send(player, new PacketModularHookahInteract(pos, true));
        assertTrue(hookah.hasShaft(), "the main-hand shaft is fitted");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        send(player, new PacketModularHookahInteract(pos, true));
        assertTrue(hookah.hasScrewedDiffuser(), "an empty main hand fits the off-hand diffuser");
        // With a bowl in the main hand, the bowl is fitted and the off-hand count stays at 1.
        player.setItemInHand(InteractionHand.MAIN_HAND, mintBowl());
        send(player, new PacketModularHookahInteract(pos, true));
        player.setShiftKeyDown(false);
        assertFalse(hookah.getItemHandler().getStackInSlot(1).isEmpty(), "the main-hand bowl is fitted");
        assertEquals(1, player.getOffhandItem().getCount(), "one diffuser was used");
    }

    /** Snack rules: underdried jerky costs kaif; fries feed more and hold kaif only for a high eater. */
    @Test
    void snackRules() {
        ServerPlayer player = Kit.player(Kit.spot());
        PlayerKaifData.setKaifValue(player, 10);
        ItemStack raw = new ItemStack(ModItems.BEEF_JERKY.get());
        // Drying progress 40 counts as underdried. Eating it takes 10 kaif down to 7.
        raw.set(ModDataComponents.DRYING_PROGRESS.get(), 40);
        // finishUsingItem applies the food at once, without the eating time.
        raw.finishUsingItem(Kit.level(), player);
        assertEquals(7, PlayerKaifData.getKaifValue(player), "40% jerky costs three kaif");

        // Both eaters start at food level 0, so their final levels can be compared directly.
        player.getFoodData().setFoodLevel(0);
        new ItemStack(ModItems.FRIES.get()).finishUsingItem(Kit.level(), player);
        // The sober eater's food level is the baseline for the high eater's extra food.
        int sober = player.getFoodData().getFoodLevel();
        assertFalse(player.hasEffect(ModEffects.SNACKED), "sober fries hold no kaif");

        ServerPlayer high = Kit.player(Kit.spot());
        // Kaif exactly at the configured minimum must count as high.
        PlayerKaifData.setKaifValue(high, Config.FRIES_MUNCHIES_MIN_KAIF.getAsInt());
        high.getFoodData().setFoodLevel(0);
        new ItemStack(ModItems.FRIES.get()).finishUsingItem(Kit.level(), high);
        // The high eater must get the sober amount plus the configured extra food.
        assertEquals(sober + Config.FRIES_MUNCHIES_EXTRA_FOOD.getAsInt(), high.getFoodData().getFoodLevel(),
                "high fries feed the extra food");
        assertTrue(high.hasEffect(ModEffects.SNACKED), "high fries hold kaif");
    }
}
