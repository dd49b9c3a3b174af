/*
 * Schedules a run of timed steps from tick t that builds two hookahs near ORIGIN and screenshots
 * four checks on them: the fuelled hookah's menu, a kaifometer scan of it, filling the modular
 * hookah from a water bucket while shift is held, and sniffing a rose aroma vial. Server steps
 * receive the player and change the world or player data. Client steps drive the local player's
 * keys and screens, and the shots fall between them. HOT and MODULAR are shared by build and every
 * later step, so build must run first. checkWater and the last flavor check report failures
 * through ClientAutotest.fail.
 */
package net.norralix.quasium.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;

/**
 * Hookah screenshots of the autotest tour: the overheating hookah, the kaifometer scan,
 * shift-driven water filling of the modular hookah and sniffing an aroma vial.
 */
final class ClientAutotestHookah {

    /**
     * HOT and MODULAR sit three blocks apart along x, both one block back in z from ORIGIN.
     */
    private static final BlockPos HOT = ClientAutotest.ORIGIN.offset(2, 0, -1);
    private static final BlockPos MODULAR = ClientAutotest.ORIGIN.offset(5, 0, -1);

    private ClientAutotestHookah() {}

    /**
     * Returns t + 162, the tick after this segment's last step, so the caller can chain the next
     * segment; every offset used here is below 162.
     */
    static int schedule(int t) {
        ClientAutotest.server(t, ClientAutotestHookah::build);
        // Runs ten ticks after build so the block entity exists; if HOT holds no
        // HookahBlockEntity, no menu is opened.
        ClientAutotest.server(t + 10, player -> {
            var be = player.level().getBlockEntity(HOT);
            if (be instanceof net.norralix.quasium.block.entity.HookahBlockEntity hookah) {
                player.openMenu(hookah, HOT);
            }
        });
        ClientAutotest.shot(t + 36, "56_hookah_overheat");
        // Closes the menu before the scan so the next step and shot are not covered by it.
        ClientAutotest.client(t + 39, () -> Minecraft.getInstance().player.closeContainer());
        ClientAutotest.server(t + 44, ClientAutotestHookah::scanHookah);
        ClientAutotest.shotWithChat(t + 56, "57_kaifometer_hookah");

        // The modular hookah fills under shift + water bucket
        ClientAutotest.server(t + 60, player -> {
            // The player stands centred on the tank's x and 1.5 blocks toward negative z, facing
            // yaw 0.
            player.connection.teleport(MODULAR.getX() + 0.5, MODULAR.getY(),
                    MODULAR.getZ() - 1.5, 0.0F, 35.0F); // head tilted 35° down onto the tank
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(Items.WATER_BUCKET));
        });
        // Shift is held from t + 70 to t + 79, enclosing the press at t + 73 and the release at t
        // + 76, so the bucket is used while sneaking.
        ClientAutotest.client(t + 70, () ->
                Minecraft.getInstance().options.keyShift.setDown(true));
        ClientAutotest.client(t + 73, () -> ClientAutotestScreens.press(true));
        ClientAutotest.client(t + 76, () -> ClientAutotestScreens.press(false));
        ClientAutotest.client(t + 79, () ->
                Minecraft.getInstance().options.keyShift.setDown(false));
        ClientAutotest.server(t + 90, ClientAutotestHookah::checkWater);
        ClientAutotest.shotWithChat(t + 96, "58_modular_water");

        // Sniffing a rose aroma vial with the Sommelier perk must teach a flavor preference
        ClientAutotest.server(t + 100, player -> {
            // The player steps back to 2.5 blocks and looks level rather than down at the tank.
            player.connection.teleport(MODULAR.getX() + 0.5, MODULAR.getY(),
                    MODULAR.getZ() - 2.5, 0.0F, 0.0F);
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    net.norralix.quasium.item.AromaVialItem.of("rose"));
            // Granted in the same step as the vial, so the perk is present before the press at t +
            // 110.
            net.norralix.quasium.mind.MindData.add(player, "Perks",
                    net.norralix.quasium.mind.research.Perk.SOMMELIER.id());
        });
        // The press at t + 110 and the release at t + 152 span 42 ticks, and the shot at t + 128
        // falls inside that span.
        ClientAutotest.client(t + 110, () -> ClientAutotestScreens.press(true));
        ClientAutotest.shot(t + 128, "59_aroma_sniff");
        ClientAutotest.client(t + 152, () -> ClientAutotestScreens.press(false));
        // Runs three ticks after the release and fails only if the preference map has no "rose"
        // key.
        ClientAutotest.server(t + 155, player -> {
            if (!net.norralix.quasium.data.PlayerTobaccoData.getFlavorPreferences(player)
                    .containsKey("rose")) {
                ClientAutotest.fail("sniffing the rose vial taught nothing");
            }
        });
        ClientAutotest.shotWithChat(t + 158, "60_aroma_verdict");
        return t + 162;
    }

    /**
     * setBlockAndUpdate must come before getBlockEntity, or there is no block entity to fill. Slot
     * 0 gets a calloud and slot 1 a mint bowl, and the modular hookah is placed empty.
     */
    private static void build(net.minecraft.server.level.ServerPlayer player) {
        var level = player.serverLevel();
        level.setBlockAndUpdate(HOT, ModBlocks.HOOKAH_BLOCK.get().defaultBlockState());
        if (level.getBlockEntity(HOT) instanceof net.norralix.quasium.block.entity.HookahBlockEntity hookah) {
            var calloud = new ItemStack(ModItems.CALLOUD.get());
            // Holds four equal MM_22 charcoals, each at its size's maximum ticks, and an empty
            // second list; nCopies makes the four entries one shared value.
            calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(),
                    new ModDataComponents.CalloudData(
                            java.util.Collections.nCopies(4,
                                    new ModDataComponents.CharcoalData(
                                            ModDataComponents.CharcoalSize.MM_22,
                                            ModDataComponents.CharcoalSize.MM_22.getMaxTicks(), 100F)),
                            java.util.List.of()));
            hookah.getItemHandler().setStackInSlot(0, calloud);
            hookah.getItemHandler().setStackInSlot(1, mintBowl());
        }
        level.setBlockAndUpdate(MODULAR, ModBlocks.MODULAR_HOOKAH_WHITE.get().defaultBlockState());
    }

    private static ItemStack mintBowl() {
        var bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        // Fills keys 0 to 14, 15 entries in all, each mapped to 0.
        var slots = new java.util.HashMap<Integer, Integer>();
        for (int i = 0; i < 15; i++) slots.put(i, 0);
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                new ModDataComponents.HookahBowlContents(
                        java.util.List.of(new ModDataComponents.BowlTobaccoGroup(
                                "regular", "mint", "regular", 0F, java.util.List.of())),
                        slots, java.util.Set.of(), false));
        return bowl;
    }

    /**
     * Puts a fresh kaifometer in the main hand, then uses it through the server game mode on the
     * top face of HOT, with the hit point at the block's centre.
     */
    private static void scanHookah(net.minecraft.server.level.ServerPlayer player) {
        var kaifometer = new ItemStack(ModItems.KAIFOMETER.get());
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, kaifometer);
        player.gameMode.useItemOn(player, player.level(), kaifometer,
                net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(
                        net.minecraft.world.phys.Vec3.atCenterOf(HOT), net.minecraft.core.Direction.UP,
                        HOT, false));
    }

    /**
     * The first two checks do not return, so both can report in one run. The loop covers x and z
     * within ±2 and y from -1 to +2, a 5×4×5 box, and stops at the first water it finds.
     */
    private static void checkWater(net.minecraft.server.level.ServerPlayer player) {
        var level = player.serverLevel();
        if (!level.getBlockState(MODULAR).is(ModBlocks.MODULAR_HOOKAH_WHITE.get())) {
            ClientAutotest.fail("the water bucket broke the modular hookah");
        }
        if (!(level.getBlockEntity(MODULAR)
                instanceof net.norralix.quasium.block.entity.ModularHookahBlockEntity modular)
                || modular.getWaterMb() <= 0) {
            ClientAutotest.fail("shift and the water bucket did not fill the modular hookah");
        }
        for (var pos : net.minecraft.core.BlockPos.betweenClosed(
                MODULAR.offset(-2, -1, -2), MODULAR.offset(2, 2, 2))) {
            if (level.getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER)) {
                // immutable() is needed because betweenClosed yields one reused mutable position.
                ClientAutotest.fail("water spilled next to the modular hookah at " + pos.immutable());
                return;
            }
        }
    }
}
