/*
 * Drives the machine-screen and HUD stretch of the client autotest by booking work on a tick
 * timeline: server callbacks build and fill blocks, spawn a golem and open menus, while client
 * callbacks hover, click, press keys, change GUI scale and take named screenshots. schedule chains
 * helpers that each take a start tick and return the tick where the next one may begin, so the
 * order of calls fixes the order of shots. The machine positions are shared constants, and
 * buildMachines is booked at the very start so the block entities exist before any open call reads
 * them. The only mutable state is startingScale, filled by the first scale call and read when the
 * sweep is undone.
 */
package net.norralix.quasium.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.HeaterBlockEntity;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.MixingTableBlockEntity;
import net.norralix.quasium.cart.CartHookahMenu;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.cart.HookahMinecart;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.draft.MachineBlocks;
import net.norralix.quasium.draft.SmokeBoilerBlockEntity;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.kiln.SmokeKilnBlockEntity;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.FocusUpgrade;
import net.norralix.quasium.network.BackpackHookahMenuProvider;
import net.norralix.quasium.network.PacketAttachPipeToServer;
import net.norralix.quasium.screen.GolemMenu;

/**
 * The machine-screen phases of the client autotest. The server builds a row of machines and a
 * golem and opens each screen; the client hovers the item it wants explained and shoots.
 */
final class ClientAutotestScreens {

    /** Block positions of the little autotest world, one per machine. */
    private static final BlockPos ROW = ClientAutotest.ORIGIN.offset(-1, 0, -1);
    /**
     * The cube sits 3 blocks south of the origin and is not placed by buildMachines; it is only
     * filled if a cube block entity already stands here.
     */
    private static final BlockPos CUBE = ClientAutotest.ORIGIN.offset(0, 0, 3);
    /**
     * The row runs west from ROW, one block per machine: hookah at ROW, heater at x-1, mixing
     * table x-2, boiler x-3, pump x-4, kiln x-5.
     */
    private static final BlockPos HOOKAH = ROW;
    private static final BlockPos HEATER = ROW.west();
    private static final BlockPos MIXING = ROW.west(2);
    private static final BlockPos BOILER = ROW.west(3);
    private static final BlockPos PUMP = ROW.west(4);
    private static final BlockPos KILN = ROW.west(5);

    /** Ticks taken by one screen capture. */
    private static final int STEP = 34;

    /** GUI scale at startup, restored after sweeping it. */
    private static int startingScale = -1;

    private ClientAutotestScreens() {
    }

    /** Schedules one capture interaction per shot and returns the following start tick. */
    static int schedule(int start) {
        // Leaves a 20-tick gap between building the world and asking for the first menu.
        ClientAutotest.server(start, ClientAutotestScreens::buildMachines);
        int t = start + 20;
        // Each call takes one 34-tick slot, so the hookah starts at start+20, the backpack at +54,
        // the cart at +88 and so on; a hover of -1,-1 means no item is hovered for that shot.
        t = screen(t, "11_hookah", p -> open(p, HOOKAH), 9, 30);
        t = screen(t, "12_backpack_hookah", ClientAutotestScreens::openBackpack, 9, 52);
        t = screen(t, "13_cart_hookah", ClientAutotestScreens::openCart, -1, -1);
        t = screen(t, "14_calloud", ClientAutotestScreens::openCalloud, 76, 60);
        t = screen(t, "15_heater", p -> open(p, HEATER), 156, 24);
        t = screen(t, "16_mixing_table", p -> open(p, MIXING), -1, -1);
        t = screen(t, "17_smoke_boiler", p -> open(p, BOILER), 102, 42);
        t = screen(t, "18_essence_pump", p -> open(p, PUMP), 90, 40);
        t = screen(t, "19_smoke_kiln", p -> open(p, KILN), -1, -1);
        t = screen(t, "20_golem", ClientAutotestScreens::openGolem, 70, 78);
        // Marks and then the journal tab, then the work tab with an axe in the golem's hand,
        // opened 4 ticks after handing it over.
        t = golemTab(t, "20_golem_marks", 1);
        t = golemTab(t, "20_golem_journal", 2);
        // Finds the golem the same way openGolem does, the first clay golem in the level; with
        // none present nothing is equipped.
        ClientAutotest.server(t, p -> p.serverLevel().getEntities(ClayGolems.CLAY_GOLEM.get(), g -> true)
            .stream().findFirst()
            .ifPresent(golem -> golem.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE))));
        t = golemTab(t + 4, "20_golem_work", 3);
        t = screen(t, "21_cube_notes", p -> open(p, CUBE), 20, 40);
        t = screen(t, "22_bowl_hot", ClientAutotestScreens::openHotBowl, 124, 114);
        // The HUD run spans 177 ticks, so the total is 20, plus 15 slots of 34, plus the 4-tick
        // axe gap, plus 177: schedule returns start+711.
        t = hud(t);
        return t;
    }

    /**
     * Books one shot in a 34-tick slot: the server opens the menu at start, the client hovers at
     * +20 when hoverX is non-negative, the frame is taken at +26, and at +29 the hover is cleared
     * and the container closed, leaving 5 idle ticks before the next slot. A negative hoverX skips
     * hovering, so the shot shows the bare screen.
     */
    private static int screen(int start, String shot, Consumer<ServerPlayer> open, int hoverX, int hoverY) {
        ClientAutotest.server(start, open);
        if (hoverX >= 0) {
            ClientAutotest.client(start + 20, () -> ClientAutotest.hover(hoverX, hoverY));
        }
        ClientAutotest.shot(start + 26, shot);
        // The hover is reset to -1,-1 so the next slot starts with no hovered position.
        ClientAutotest.client(start + 29, () -> {
            ClientAutotest.hover(-1, -1);
            Minecraft.getInstance().player.closeContainer();
        });
        return start + STEP;
    }

    /**
     * Opens the golem screen, clicks tab {@code tab} (1 marks, 2 journal, 3 work mode) above the
     * panel, then shoots.
     */
    private static int golemTab(int start, String shot, int tab) {
        // The golem screen is reopened for every tab, so each tab shot starts from a fresh menu;
        // the tab is clicked 10 ticks in rather than hovered at 20.
        ClientAutotest.server(start, ClientAutotestScreens::openGolem);
        ClientAutotest.client(start + 10, () -> {
            // If the current screen is not a container screen by then, for example because no
            // golem was found, the click is skipped and the shot shows whatever is on screen. With
            // guiLeft 100 and guiTop 50, tab 1 is clicked at (140, 36), tab 2 at (167, 36) and tab
            // 3 at (194, 36); button 0 is the left button.
            if (Minecraft.getInstance().screen instanceof AbstractContainerScreen<?> screen) {
                // Tabs start 13 px in and sit 27 px apart, above the top edge of the panel.
                screen.mouseClicked(screen.getGuiLeft() + 13 + 27 * tab, screen.getGuiTop() - 14, 0);
            }
        });
        ClientAutotest.shot(start + 26, shot);
        // No hover was set in this slot, so only the container needs closing.
        ClientAutotest.client(start + 29, () -> Minecraft.getInstance().player.closeContainer());
        return start + STEP;
    }

    /**
     * HUD shots: a survival frame, kaif levels, a cast, the use ring and a GUI-scale and
     * resolution sweep.
     */
    private static int hud(int start) {
        // Every step is an offset from one start tick; the method ends at +177, seven ticks after
        // the last client action resets the display.
        int t = start;
        ClientAutotest.server(t, ClientAutotestScreens::survival);
        ClientAutotest.shot(t + 15, "23_hud_survival");
        // kaif also puts the kaifometer in the main hand, replacing the pipe survival gave, so the
        // shots at +30 and +45 show a kaif value of 64 and then -35.
        ClientAutotest.server(t + 20, p -> kaif(p, 64));
        ClientAutotest.shot(t + 30, "24_hud_kaif");
        ClientAutotest.server(t + 35, p -> kaif(p, -35));
        ClientAutotest.shot(t + 45, "25_hud_kaif_low");
        // The pipe goes back into the hand because the kaif steps swapped it out, so the lungs
        // shot at +60 is taken with the pipe held and the cast state set at +55.
        ClientAutotest.server(t + 50, p -> p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get())));
        ClientAutotest.client(t + 55, ClientAutotestScreens::castState);
        ClientAutotest.shot(t + 60, "26_hud_lungs");
        // Zeroes the cast so the ring shots that follow are taken without a cast in progress.
        ClientAutotest.client(t + 63, () -> ClientMagicData.setCastState(0f, 100, null, 0, 1f, 0, 0));
        // Attach the pipe to the hookah, then hold sneak and use for the ring.
        ClientAutotest.client(t + 66, () -> PacketDistributor.sendToServer(new PacketAttachPipeToServer(HOOKAH)));
        // Sneak is held from +75, three ticks before use is pressed at +78, and released at +98,
        // three ticks after use is let go at +95, so the use press happens while sneaking.
        ClientAutotest.client(t + 75, () -> Minecraft.getInstance().options.keyShift.setDown(true));
        ClientAutotest.client(t + 78, () -> press(true));
        // The ring is shot 14 ticks into the hold.
        ClientAutotest.shot(t + 92, "27_hud_ring");
        ClientAutotest.client(t + 95, () -> press(false));
        ClientAutotest.client(t + 98, () -> Minecraft.getInstance().options.keyShift.setDown(false));
        // GUI-scale sweep (2, 1, then 4 at 1920x1080), plus one 854x480 shot. Restored at the end.
        ClientAutotest.client(t + 110, () -> { castState(); scale(2); });
        // The cast state is set again at +110 because it was zeroed at +63; the scale(2) call
        // there is the first scale call here, so it records the starting GUI scale.
        ClientAutotest.shot(t + 118, "28_hud_scale2");
        ClientAutotest.client(t + 121, () -> scale(1));
        ClientAutotest.shot(t + 128, "29_hud_scale1");
        ClientAutotest.client(t + 131, () -> ClientAutotest.resize(1920, 1080));
        // Scale 4 is set only after the window was resized to 1920x1080 three ticks earlier.
        ClientAutotest.client(t + 134, () -> scale(4));
        ClientAutotest.shot(t + 140, "30_hud_scale4");
        // Scale 0 is the automatic setting in Minecraft's options, so the 854x480 shot uses
        // whatever scale the game picks for that window.
        ClientAutotest.client(t + 143, () -> { scale(0); ClientAutotest.resize(854, 480); });
        ClientAutotest.shot(t + 152, "31_hud_854x480");
        // Non-zero kaif at 854x480.
        ClientAutotest.client(t + 155, () -> ClientMagicData.setCastState(0f, 100, null, 0, 1f, 0, 0));
        // kaif again swaps the kaifometer into the hand, after the cast was zeroed at +155.
        ClientAutotest.server(t + 157, p -> kaif(p, 64));
        ClientAutotest.shot(t + 167, "32_hud_854x480_kaif");
        ClientAutotest.client(t + 170, () -> {
            // Resets the window to 1280x720 and the recorded scale; scale(2) is booked earlier in
            // this method, so startingScale holds a recorded value by now.
            ClientAutotest.resize(1280, 720);
            scale(startingScale);
        });
        return t + 177;
    }

    /** Places and fills each machine, fills the cube if present and spawns a claimed golem. */
    private static void buildMachines(ServerPlayer player) {
        // The player is teleported to the centre of the origin block, facing yaw 0 with a 15
        // degree pitch.
        ServerLevel level = player.serverLevel();
        player.connection.teleport(
            ClientAutotest.ORIGIN.getX() + 0.5, ClientAutotest.ORIGIN.getY(),
            ClientAutotest.ORIGIN.getZ() + 0.5, 0f, 15f);

        // Hookah: calloud, bowl and cooler.
        level.setBlockAndUpdate(HOOKAH, ModBlocks.HOOKAH_BLOCK.get().defaultBlockState());
        // Slots 0, 1 and 3 get the calloud, bowl and cooler; slot 2 is left empty.
        if (level.getBlockEntity(HOOKAH) instanceof HookahBlockEntity hookah) {
            hookah.getItemHandler().setStackInSlot(0, calloud());
            hookah.getItemHandler().setStackInSlot(1, bowl());
            hookah.getItemHandler().setStackInSlot(3, new ItemStack(ModItems.HOOKAH_COOLER.get()));
        }

        // Heater: four 25mm charcoals at rising heat, plain charcoal in slot 15.
        place(level, HEATER, ModBlocks.HEATER.get().defaultBlockState());
        if (level.getBlockEntity(HEATER) instanceof HeaterBlockEntity heater) {
            // Heating rises 25 per slot: slots 0 to 3 get 0, 25, 50 and 75.
            for (int slot = 0; slot < 4; slot++) {
                heater.getItemHandler().setStackInSlot(slot,
                    charcoal(ModDataComponents.CharcoalSize.MM_25, 25f * slot));
            }
            heater.getItemHandler().setStackInSlot(15, new ItemStack(Items.CHARCOAL, 8));
        }

        // Mixing table: an essence, redstone and a bowl carrying a focus and an upgrade.
        place(level, MIXING, MixingBlocks.MIXING_TABLE.get().defaultBlockState());
        if (level.getBlockEntity(MIXING) instanceof MixingTableBlockEntity table) {
            // The bowl lists menthol twice, at 18 and 20, plus dew at 7, and carries the
            // collimator upgrade id.
            ItemStack focused = bowl();
            focused.set(ModDataComponents.BOWL_FOCUS.get(), List.of(
                new FocusEssence("menthol", 18), new FocusEssence("menthol", 20),
                new FocusEssence("dew", 7)));
            focused.set(ModDataComponents.BOWL_UPGRADE.get(), FocusUpgrade.COLLIMATOR.id());
            table.getItems().setStackInSlot(0, EssenceBottleItem.of("menthol", 20));
            table.getItems().setStackInSlot(1, new ItemStack(Items.REDSTONE, 4));
            table.getItems().setStackInSlot(2, focused);
        }

        // Boiler: two thirds of the tank filled, coal in slot 0.
        place(level, BOILER, GeneratorBlocks.SMOKE_BOILER.get().defaultBlockState());
        if (level.getBlockEntity(BOILER) instanceof SmokeBoilerBlockEntity boiler) {
            // Two thirds of capacity: a capacity of 9000 gives 9000 * 2 / 3 = 6000.
            boiler.addWater(SmokeBoilerBlockEntity.waterCapacity() * 2 / 3);
            boiler.getItems().setStackInSlot(0, new ItemStack(Items.COAL, 5));
        }

        // Pump; kiln with an iron sword.
        place(level, PUMP, MachineBlocks.ESSENCE_PUMP.get().defaultBlockState());
        // Only the kiln gets contents; the pump is placed empty.
        place(level, KILN, KilnBlocks.SMOKE_KILN.get().defaultBlockState());
        if (level.getBlockEntity(KILN) instanceof SmokeKilnBlockEntity kiln) {
            kiln.getItems().setStackInSlot(0, new ItemStack(Items.IRON_SWORD));
        }

        // Cube: water, packed ice, coal and a boost.
        if (level.getBlockEntity(CUBE) instanceof DistillationCubeBlockEntity cube) {
            cube.addWater(1000);
            cube.getItems().setStackInSlot(0, new ItemStack(Items.PACKED_ICE, 4));
            cube.getItems().setStackInSlot(1, new ItemStack(Items.COAL, 8));
            // The boost lasts until 300 ticks after the current game time.
            cube.boost(30f, level.getGameTime() + 300L);
        }

        // The golem: no AI, claimed, lowered mood, marks and journal entries.
        ClayGolemEntity golem = ClayGolems.CLAY_GOLEM.get().create(level);
        // create can return null, in which case no golem, marks, journal or binding are set up and
        // every golem screen later finds nothing to open.
        if (golem != null) {
            golem.setNoAi(true);
            // Stands 4 blocks east of ROW, on the side away from the machine row, which runs west.
            golem.moveTo(ROW.getX() + 4.5, ROW.getY(), ROW.getZ() + 0.5, 0f, 0f);
            golem.claim(player);
            golem.mood().spend(37);
            level.addFreshEntity(golem);
            // The fill mark at ROW+(6,0,-3) is both the delivery target in the journal and the
            // store passed to GolemBindings.
            BlockPos store = ROW.offset(6, 0, -3);
            place(level, store, MarkBlocks.FILL_MARK.get().defaultBlockState());
            place(level, ROW.offset(1, 0, -4), MarkBlocks.GUARD_MARK.get().defaultBlockState());
            // Journal times are offsets back from the current game time: 4200, 4100, 1300 and 200
            // ticks ago, with the last entry added three times.
            long now = level.getGameTime();
            golem.journal().add(now - 4200L, "quasium.golem.log.harvested", 12, ROW.offset(-13, 0, 4));
            golem.journal().add(now - 4100L, "quasium.golem.log.delivered", 12, store);
            golem.journal().add(now - 1300L, "quasium.golem.log.worse", "quasium.golem.mood.2");
            for (int i = 0; i < 3; i++) {
                golem.journal().add(now - 200L, "quasium.golem.log.no_harvest_mark");
            }
            GolemBindings.set(player, golem, store, true);
        }
    }

    private static void place(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state);
    }

    /**
     * Opens nothing if the block entity at pos is missing or not a MenuProvider; the position is
     * sent along with the opening.
     */
    private static void open(ServerPlayer player, BlockPos pos) {
        if (player.level().getBlockEntity(pos) instanceof MenuProvider provider) {
            player.openMenu(provider, pos);
        }
    }

    /**
     * Overwrites slots 0 and 1 of the player's backpack hookah on every call, then pushes the
     * state to the client after the menu is open.
     */
    private static void openBackpack(ServerPlayer player) {
        BackpackHookahState state = BackpackHookahState.getOrCreate(player);
        state.getItemHandler().setStackInSlot(0, calloud());
        state.getItemHandler().setStackInSlot(1, bowl());
        player.openMenu(new BackpackHookahMenuProvider(state));
        state.syncToClient();
    }

    private static void openCart(ServerPlayer player) {
        // If the cart cannot be created, the method returns without opening anything, and the
        // 13_cart_hookah shot shows the world without a screen.
        HookahMinecart cart = HookahCarts.HOOKAH_MINECART.get().create(player.serverLevel());
        if (cart == null) {
            return;
        }
        // The cart is spawned a block and a half north of ROW, filled, added to the level and then
        // bound to the menu the player opens.
        cart.moveTo(ROW.getX() + 0.5, ROW.getY(), ROW.getZ() - 1.5, 0f, 0f);
        cart.hookah().getItemHandler().setStackInSlot(0, calloud());
        cart.hookah().getItemHandler().setStackInSlot(1, bowl());
        player.serverLevel().addFreshEntity(cart);
        player.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> new CartHookahMenu(id, inv, cart), cart.getDisplayName()));
    }

    /** Opens the calloud screen the for-real way (right-click in hand). */
    private static void openCalloud(ServerPlayer player) {
        // The stack must be in the main hand before use runs, since use is told MAIN_HAND; its
        // result is ignored.
        ItemStack callout = calloud();
        player.setItemInHand(InteractionHand.MAIN_HAND, callout);
        callout.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    private static void openHotBowl(ServerPlayer player) {
        // The hot bowl gets ember at 20 and 14 and ash at 9, and is used from the main hand the
        // same way as the calloud.
        ItemStack bowl = bowl(true);
        bowl.set(ModDataComponents.BOWL_FOCUS.get(), List.of(
            new FocusEssence("ember", 20), new FocusEssence("ember", 14), new FocusEssence("ash", 9)));
        player.setItemInHand(InteractionHand.MAIN_HAND, bowl);
        bowl.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /** Opens the golem screen on the first clay golem in the level. */
    private static void openGolem(ServerPlayer player) {
        // getEntities with an always-true filter returns every clay golem; the first one found is
        // used, and with none the player sees no screen. The opening data carries the golem and an
        // empty list.
        player.serverLevel().getEntities(ClayGolems.CLAY_GOLEM.get(), g -> true).stream().findFirst()
            .ifPresent(golem -> player.openMenu(
                new SimpleMenuProvider((id, inv, p) -> new GolemMenu(id, inv, golem), golem.getDisplayName()),
                buf -> GolemMenu.writeOpening(buf, golem, List.of())));
    }

    /** A baseline for HUD shots: survival, iron armour, a torch, some experience and the pipe in hand. */
    private static void survival(ServerPlayer player) {
        player.setGameMode(GameType.SURVIVAL);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TORCH));
        // Adds to the player's current experience rather than setting it.
        player.giveExperienceLevels(12);
        player.giveExperiencePoints(40);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
    }

    private static void kaif(ServerPlayer player, int value) {
        // Sets the kaif value first, then replaces whatever is in the main hand with a kaifometer.
        PlayerKaifData.setKaifValue(player, value);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KAIFOMETER.get()));
    }

    /** A cast mid-hold. */
    private static void castState() {
        // Sets a frost_breath cast at 62 of 100 with the remaining figures fixed; hud calls this
        // before the lungs shot and again before the scale sweep.
        ClientMagicData.setCastState(62f, 100,
            ResourceLocation.fromNamespaceAndPath("quasium", "frost_breath"), 50, 1.3f, 130, 160);
    }

    /** Holds ({@code true}) or releases the use key; a press also counts as a click. */
    static void press(boolean down) {
        // setDown alone only marks the key held; KeyMapping.click also adds a click, so one press
        // registers a use even if the hold is short. Releasing only clears the held state.
        KeyMapping key = Minecraft.getInstance().options.keyUse;
        key.setDown(down);
        if (down) {
            KeyMapping.click(key.getKey());
        }
    }

    private static void scale(int value) {
        Minecraft mc = Minecraft.getInstance();
        // startingScale is read only on the first scale call after the class loads, so later
        // sweeps restore that first value, not one left by an earlier sweep.
        if (startingScale < 0) {
            startingScale = mc.options.guiScale().get();
        }
        mc.options.guiScale().set(value);
        // resizeDisplay makes the new scale take effect at once.
        mc.resizeDisplay();
    }

    /** A calloud with a 25mm and a 22mm charcoal in the first list and a 22mm one in the second. */
    private static ItemStack calloud() {
        // The first list holds a 25mm charcoal at heating 100 and a 22mm one at 60; the second
        // holds a 22mm one at 100.
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
            List.of(data(ModDataComponents.CharcoalSize.MM_25, 100f),
                data(ModDataComponents.CharcoalSize.MM_22, 60f)),
            List.of(data(ModDataComponents.CharcoalSize.MM_22, 100f))));
        return calloud;
    }

    private static ModDataComponents.CharcoalData data(
        ModDataComponents.CharcoalSize size, float heating) {
        // Remaining ticks are set to size.getMaxTicks(), the full amount for that size, alongside
        // the given heating.
        return new ModDataComponents.CharcoalData(size, size.getMaxTicks(), heating);
    }

    private static ItemStack charcoal(ModDataComponents.CharcoalSize size, float heating) {
        // Only MM_22 maps to the 22mm item; any other size, MM_25 included, gives the 25mm item.
        ItemStack stack = new ItemStack(size == ModDataComponents.CharcoalSize.MM_22
            ? ModItems.CHARCOAL_22.get() : ModItems.CHARCOAL_25.get());
        stack.set(ModDataComponents.CHARCOAL_DATA.get(), data(size, heating));
        return stack;
    }

    /** A bowl packed with mint and apple: the first 7 of 12 cells map to 0, the rest to 1. */
    private static ItemStack bowl() {
        return bowl(false);
    }

    private static ItemStack bowl(boolean hot) {
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        Map<Integer, Integer> stages = new HashMap<>();
        for (int cell = 0; cell < 12; cell++) {
            stages.put(cell, cell < 7 ? 0 : 1);
        }
        // Mint comes before apple in the group list; the empty set and the hot flag follow the
        // stage map, and only openHotBowl passes hot as true.
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
            List.of(
                new ModDataComponents.BowlTobaccoGroup("regular", "mint", "regular", 0f, List.of()),
                new ModDataComponents.BowlTobaccoGroup("regular", "apple", "regular", 0f, List.of())),
            stages, Set.of(), hot));
        return bowl;
    }
}
