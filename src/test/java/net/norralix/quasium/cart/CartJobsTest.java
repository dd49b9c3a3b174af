/*
 * Tests a hookah minecart: placing it on a rail, loading its hookah, hooking the pipe's hose,
 * puffing and casting, and the cart's rules. Each test picks a spot from Kit, lays a rail there
 * and puts a cart on it with the cart item. It finds the cart with cartAt and, outside the menu
 * test, fills its hookah straight from the hotCalloud and mintBowl stacks. The first two tests
 * drive the real client (Minecraft.getInstance and its gameMode) against the local player. The
 * last two call server methods directly on players from Kit.player. The pull helper feeds a
 * payload to the server handler as if it came from a chosen player.
 */
package net.norralix.quasium.cart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.screen.CartHookahScreen;

import org.junit.jupiter.api.Test;

class CartJobsTest {

    /** A full mint bowl: 5000 units (20 g). */
    private static final int FULL_BOWL = 5000;

    /** Job 76: the cart item puts a hookah cart on a rail; its menu and screen take the parts; the pipe hooks its hose. */
    @Test
    void cartIsPlacedLoadedAndHooked() {
        BlockPos rail = Kit.spot();
        Kit.place(rail, Blocks.RAIL);
        // The test relies on this server player being the client's own player: it checks the
        // client's clicks against this player's hand, inventory and menu.
        ServerPlayer player = Kit.local(rail.north(2));
        Minecraft minecraft = Minecraft.getInstance();

        Kit.hold(new ItemStack(HookahCarts.HOOKAH_MINECART_ITEM.get()));
        Kit.click(rail);
        assertTrue(player.getMainHandItem().isEmpty(), "the item is spent");
        HookahMinecart cart = cartAt(rail);
        assertTrue(cart.getDisplayBlockState().is(ModBlocks.HOOKAH_BLOCK.get()), "the cart carries a hookah");

        // The client looks the cart up by id on its own level, so a tick passes first for the new
        // cart to reach it.
        Kit.tick(1);
        minecraft.gameMode.interact(minecraft.player, minecraft.level.getEntity(cart.getId()), InteractionHand.MAIN_HAND);
        CartHookahMenu menu = assertInstanceOf(CartHookahMenu.class, player.containerMenu);
        assertInstanceOf(CartHookahScreen.class, minecraft.screen);
        // Inventory slots 9 to 11 hold a stack no hookah slot should take, a bowl and a calloud.
        player.getInventory().setItem(9, new ItemStack(Items.DIRT));
        player.getInventory().setItem(10, mintBowl());
        player.getInventory().setItem(11, hotCalloud());
        // Shift-clicks menu slots 5 to 7, which the test expects to show those three inventory
        // stacks. The calloud and the bowl should land in hookah slots 0 and 1 by kind, and the
        // dirt should find no place.
        for (int slot = 5; slot <= 7; slot++) {
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot, 0, ClickType.QUICK_MOVE, minecraft.player);
        }
        ItemStackHandler items = cart.hookah().getItemHandler();
        assertTrue(items.getStackInSlot(0).is(ModItems.CALLOUD.get()), "calloud slot");
        assertTrue(items.getStackInSlot(1).is(ModItems.HOOKAH_BOWL.get()), "bowl slot");
        // Once the bowl is in the hookah, the hookah reports the bowl's whole tobacco weight.
        assertEquals(FULL_BOWL, cart.hookah().getTotalTobaccoWeight());
        assertEquals(1, player.getInventory().countItem(Items.DIRT), "dirt stays with the player");
        // Closes the screen so the next interaction uses the pipe and does not reopen the menu.
        minecraft.screen.onClose();

        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        minecraft.gameMode.interact(minecraft.player, minecraft.level.getEntity(cart.getId()), InteractionHand.MAIN_HAND);
        assertTrue(cart.isHeldBy(player), "the pipe hooks the hose");
        Kit.tick(1);
        // A tick has to pass before the client learns which cart it is hooked to.
        assertEquals(cart.getId(), net.norralix.quasium.client.CartClient.connectedCart(), "the client is told and holds the hose");
        // Removes the cart so it cannot sit beside the cart in a later test and trip cartAt's
        // single-cart check.
        cart.discard();
    }

    /** Job 77: pulling the pipe on the held hose puffs the cart's hookah; releasing casts from its bowl. */
    @Test
    void hosePullsPuffsAndCasts() {
        BlockPos rail = Kit.spot();
        Kit.place(rail, Blocks.RAIL);
        ServerPlayer player = Kit.local(rail.north(2));
        Minecraft minecraft = Minecraft.getInstance();
        PlayerKaifData.setKaifValue(player, 40);
        Kit.use(player, rail, new ItemStack(HookahCarts.HOOKAH_MINECART_ITEM.get()));
        HookahMinecart cart = cartAt(rail);
        cart.hookah().getItemHandler().setStackInSlot(0, hotCalloud());
        cart.hookah().getItemHandler().setStackInSlot(1, mintBowl());
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        minecraft.gameMode.interact(minecraft.player, minecraft.level.getEntity(cart.getId()), InteractionHand.MAIN_HAND);
        Kit.tick(1);

        // A click with the hooked pipe in hand starts the pull.
        Kit.click();
        assertTrue(cart.hookah().isPuffing(), "a pull starts a puff");
        // 25 ml a second at full heat: the 60 ml frost breath is held after 48 ticks, before the breath runs out.
        Kit.tick(48);
        assertTrue(cart.hookah().isPuffing(), "the puff keeps going");
        int before = cart.hookah().getTotalTobaccoWeight();
        assertTrue(before < FULL_BOWL, "puffing burns tobacco");

        minecraft.player.releaseUsingItem();
        assertFalse(cart.hookah().isPuffing());
        // At 5000 units per 20 g a gram is 250 units, so 0.4 g is 100 units.
        assertEquals(100, before - cart.hookah().getTotalTobaccoWeight(), "the cast burns 0.4 g");
        // The bowl starts with 20 ml of mint focus, and one cast leaves 20 - 1 = 19.
        assertEquals(19, Spells.focusOf(cart.hookah().smokeBowl()).get(0).ml(), "and 1 ml of mint");
        // Out of water the air the pull cost comes back, so a second pull runs as long as the first.
        Kit.click();
        Kit.tick(48);
        assertTrue(cart.hookah().isPuffing(), "a second pull keeps going");
        minecraft.player.releaseUsingItem();

        // A pull for a cart the player does not hold tells the client to drop its hose.
        ServerPlayer other = Kit.player(rail.south(2));
        pull(other, new CartPipePacket(cart.getId(), true));
        assertTrue(other.connection.sentPayloads().contains(new CartHosePacket(-1)));
        cart.discard();
    }

    /**
     * Searches the rail block widened by one block on each side. It fails unless exactly one cart
     * is there, so a cart left over nearby also fails the test.
     */
    static HookahMinecart cartAt(BlockPos rail) {
        List<HookahMinecart> carts = Kit.level().getEntitiesOfClass(HookahMinecart.class, new AABB(rail).inflate(1), cart -> true);
        assertEquals(1, carts.size(), "one cart on the rail");
        return carts.get(0);
    }

    /**
     * The registration's codec is raw, so encoding and decoding need unchecked calls.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistration registration = NetworkRegistry.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Kit.host().registryAccess);
        registration.codec().encode(buf, payload);
        NetworkRegistry.handle((CustomPacketPayload) registration.codec().decode(buf),
                new SimplePayloadContext(player, PacketFlow.SERVERBOUND, null, reply -> { }));
    }

    /**
     * Builds a calloud holding one 25 mm charcoal entry and an empty second list; the tests use it
     * as a lit calloud.
     */
    static ItemStack hotCalloud() {
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
                List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_25, 6000, 100F)), List.of()));
        return calloud;
    }

    /**
     * Builds a bowl that the tests count as full: one mint tobacco group and its 20 slots each
     * mapped to 0.
     */
    static ItemStack mintBowl() {
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        Map<Integer, Integer> slots = new HashMap<>();
        for (int slot = 0; slot < 20; slot++) {
            slots.put(slot, 0);
        }
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
                List.of(new ModDataComponents.BowlTobaccoGroup("regular", "mint", "regular", 0F, List.of())),
                slots, Set.of(), false));
        // The first focus entry holds 20 ml of mint, and the other two entries are empty.
        bowl.set(ModDataComponents.BOWL_FOCUS.get(),
                List.of(new FocusEssence("mint", 20), new FocusEssence("", 0), new FocusEssence("", 0)));
        return bowl;
    }

    /** Cart rules: a pipe catching its breath cannot puff, a hose held by one player is busy for another, the hookah survives save and load, and breaking the cart drops it, its hookah and its parts. */
    @Test
    void cartRules() {
        BlockPos rail = Kit.spot();
        Kit.place(rail, Blocks.RAIL);
        ServerPlayer player = Kit.player(rail.north(2));
        Kit.use(player, rail, new ItemStack(HookahCarts.HOOKAH_MINECART_ITEM.get()));
        HookahMinecart cart = cartAt(rail);
        cart.hookah().getItemHandler().setStackInSlot(0, hotCalloud());
        cart.hookah().getItemHandler().setStackInSlot(1, mintBowl());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        player.interactOn(cart, InteractionHand.MAIN_HAND);

        // The pipe's cooldown end is a game time. Setting it 100 ticks ahead blocks the puff, and
        // setting it one tick in the past allows it.
        long now = Kit.level().getGameTime();
        player.getMainHandItem().set(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get(), now + 100);
        cart.startPuffing(player);
        assertFalse(cart.hookah().isPuffing(), "a pipe still catching its breath does not puff");
        player.getMainHandItem().set(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get(), now - 1);
        cart.startPuffing(player);
        assertTrue(cart.hookah().isPuffing());
        // Stops the puff so the hookah is idle before the save check below.
        cart.stopPuffing(player);

        ServerPlayer other = Kit.player(rail.south(2));
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // A second player interacting with a pipe must not take a hose that is already held.
        other.interactOn(cart, InteractionHand.MAIN_HAND);
        assertTrue(cart.isHeldBy(player) && !cart.isHeldBy(other), "the first smoker keeps the hose");

        // The copy is made only to be loaded from the cart's saved tag. Every check then reads the
        // copy, so anything not written to that tag shows up as lost.
        HookahMinecart copy = HookahCarts.HOOKAH_MINECART.get().create(Kit.level());
        copy.load(cart.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        assertTrue(copy.hookah().getItemHandler().getStackInSlot(0).is(ModItems.CALLOUD.get()), "calloud kept");
        assertEquals(cart.hookah().getTotalTobaccoWeight(), copy.hookah().getTotalTobaccoWeight(), "tobacco kept");
        assertEquals(20, Spells.focusOf(copy.hookah().smokeBowl()).get(0).ml(), "focus kept");

        // A 100-point generic hit is expected to break the cart at once.
        cart.hurt(Kit.level().damageSources().generic(), 100F);
        assertTrue(cart.isRemoved(), "a hard hit breaks the cart");
        // Looks for dropped items within two blocks of the rail, because the drops can land beside
        // it.
        List<net.minecraft.world.entity.item.ItemEntity> drops = Kit.level().getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class, new AABB(rail).inflate(2), item -> true);
        // Breaking the cart must drop a plain minecart, the hookah block item and both loaded
        // parts.
        for (net.minecraft.world.item.Item item : List.of(Items.MINECART, ModBlocks.HOOKAH_BLOCK_ITEM.get(),
                ModItems.CALLOUD.get(), ModItems.HOOKAH_BOWL.get())) {
            assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(item)), item + " drops");
        }
    }

    /** Cart hookah rules: idle coals cool while the cart stands, a second bowl does not fit the bowl slot, and a sneaking empty hand unhooks the hose. */
    @Test
    void idleCoolingFullSlotAndSneakUnhook() {
        BlockPos rail = Kit.spot();
        Kit.place(rail, Blocks.RAIL);
        ServerPlayer player = Kit.player(rail.north(2));
        Kit.use(player, rail, new ItemStack(HookahCarts.HOOKAH_MINECART_ITEM.get()));
        HookahMinecart cart = cartAt(rail);
        cart.hookah().getItemHandler().setStackInSlot(0, hotCalloud());
        cart.hookah().getItemHandler().setStackInSlot(1, mintBowl());
        // Records the coals' heat before the cart stands idle for 30 ticks with no puff.
        float hot = cart.hookah().getTotalHeat();
        Kit.tick(30);
        assertTrue(cart.isAlive() && cart.hookah().getTotalHeat() < hot, "idle coals cool down");
        // A non-simulated insert returns what did not fit, so a non-empty return means the full
        // bowl slot turned the second bowl away.
        assertFalse(cart.hookah().getItemHandler().insertItem(1, mintBowl(), false).isEmpty(), "a second bowl does not fit");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        player.interactOn(cart, InteractionHand.MAIN_HAND);
        assertTrue(cart.isHeldBy(player));
        // With an empty hand and no sneaking, interacting opens the menu and does not touch the
        // hose.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(cart, InteractionHand.MAIN_HAND);
        assertTrue(cart.isHeldBy(player) && player.containerMenu instanceof CartHookahMenu, "an empty hand standing opens the menu, the hose stays");
        // Closes the menu first so the sneaking interaction starts with no menu open.
        player.closeContainer();
        player.setShiftKeyDown(true);
        player.interactOn(cart, InteractionHand.MAIN_HAND);
        assertFalse(cart.isHeldBy(player), "a sneaking empty hand unhooks");
    }
}
