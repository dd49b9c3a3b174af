/*
 * Tests for the progression book, login recipe teaching, the hint key, the kaif criterion with the
 * creative tab, the book gift and book reward claims, each run against a live game that Kit sets
 * up. The static helpers below support them: advancement reads a loaded quasium advancement,
 * tooltip builds a stack's tooltip for the local player, deliver round-trips a payload through its
 * registered codec into its handler, and last finds the newest payload of a type sent to a player.
 * Several tests open client screens and close them again at the end, so the next test starts with
 * no screen open.
 */
package net.norralix.quasium.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.Window;
import io.netty.buffer.Unpooled;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.norralix.quasium.Kit;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.client.gui.ProgressionBookScreen;
import net.norralix.quasium.client.hint.HintKey;
import net.norralix.quasium.client.hint.HintScreen;
import net.norralix.quasium.client.hint.Hints;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModCreativeModeTabs;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.network.ClaimBookRewardPacket;
import net.norralix.quasium.network.ClaimedRewardsPacket;

import org.junit.jupiter.api.Test;

class BookJobsTest {

    /** Job 69: the book opens on a click; claiming an article's reward from it gives its item once, records the claim and syncs it. */
    @Test
    void bookRewardIsClaimedOnce() {
        ServerPlayer player = Kit.local(Kit.spot());
        // Resetting the magic data first leaves the player without insight, which the second claim
        // below depends on.
        PlayerMagicData.reset(player);
        Kit.hold(new ItemStack(ModItems.PROGRESSION_BOOK.get()));
        Kit.click();
        assertInstanceOf(ProgressionBookScreen.class, Minecraft.getInstance().screen, "the book opens on the client");
        ResourceLocation lounge = ResourceLocation.fromNamespaceAndPath("quasium", "lounge");
        // The reward item comes from the loaded lounge article, so the assertions follow whichever
        // item that article names.
        Item disc = BookRewards.rewardOf(QuasiumMod.getProgressionArticleManager().getArticles().get(lounge));

        // The inventory is checked right after this call, so the claim has to be handled by the
        // time sendToServer returns.
        PacketDistributor.sendToServer(new ClaimBookRewardPacket(lounge));
        assertEquals(1, player.getInventory().countItem(disc));
        // The newest ClaimedRewardsPacket is taken, so an older sync from another test cannot
        // satisfy the check; claims are listed as "namespace:path" strings.
        ClaimedRewardsPacket synced = last(player, ClaimedRewardsPacket.class);
        assertEquals(List.of("quasium:lounge"), synced.articles());

        // A second claim sells a copy for insight, which the player lacks: nothing more is given.
        PacketDistributor.sendToServer(new ClaimBookRewardPacket(lounge));
        assertEquals(1, player.getInventory().countItem(disc));
        // Closing the book here keeps the screen from leaking into the tests that follow.
        Minecraft.getInstance().setScreen(null);
    }

    /** Job 70: players who already hold the anvil and first-scan advancements are taught their recipes on login, which the client's gate unlocks. */
    @Test
    void recipesAreTaughtOnLogin() {
        ServerPlayer player = Kit.local(Kit.spot());
        ResourceLocation table = ResourceLocation.fromNamespaceAndPath("quasium", "program_table");
        // These recipes are removed first, so the locked state asserted below can't be left over
        // from an earlier test.
        List.of(table, ResourceLocation.fromNamespaceAndPath("quasium", "program_card"), TetradRecipes.TETRAD).forEach(player.getRecipeBook()::remove);
        for (String id : List.of("progression/obtained_anvil", "smokecraft/first_scan")) {
            AdvancementHolder holder = advancement(id);
            // Awarding every criterion of the holder completes the advancement without going
            // through its triggers.
            holder.value().criteria().keySet().forEach(criterion -> player.getAdvancements().award(holder, criterion));
        }
        // One tick lets the client side catch up before RecipeGate is read.
        Kit.tick(1);
        assertTrue(RecipeGate.isLocked(table), "the client keeps the program table locked");

        // Posting the login event on the host's bus runs the login handlers for a player who
        // already holds both advancements.
        Kit.host().post(new PlayerEvent.PlayerLoggedInEvent(player));
        Kit.tick(1);
        assertFalse(RecipeGate.isLocked(table), "the login taught it and the client's book knows it");
        assertTrue(player.getRecipeBook().contains(ResourceLocation.fromNamespaceAndPath("quasium", "program_card")));
        assertTrue(player.getRecipeBook().contains(TetradRecipes.TETRAD));
    }

    /** Job 71: holding the hint key over an item's tooltip (a hovered slot of an open screen) fills the bar and opens that item's hint scene. */
    @Test
    void holdingHintKeyOverTooltipOpensHint() {
        Minecraft minecraft = Minecraft.getInstance();
        // Takes the first registered item that has a hint scene, so the test doesn't depend on a
        // fixed item.
        ItemStack stack = BuiltInRegistries.ITEM.stream().map(ItemStack::new)
                .filter(candidate -> Hints.sceneFor(candidate) != null).findFirst().orElseThrow();
        ResourceLocation scene = Hints.sceneFor(stack);

        BlockPos pos = Kit.spot();
        Kit.place(pos, ModBlocks.HEATER.get());
        Kit.local(pos.north());
        Kit.hold(stack.copy());
        Kit.click(pos);
        // Clicking the heater with the item in hand must open a container screen; the slot holding
        // that item is then looked up in the menu.
        AbstractContainerScreen<?> heater = assertInstanceOf(AbstractContainerScreen.class, minecraft.screen);
        Slot slot = heater.getMenu().slots.stream().filter(candidate -> candidate.getItem().is(stack.getItem())).findFirst().orElseThrow();
        Window window = minecraft.getWindow();
        // GUI coordinates are scaled up to window pixels for the mouse handler, e.g. a window 1708
        // pixels wide at a GUI width of 854 gives a scale of 2.0; adding 8 aims at the middle of
        // the 16-pixel slot.
        double scale = (double) window.getScreenWidth() / window.getGuiScaledWidth();
        minecraft.mouseHandler.setPosition((heater.getGuiLeft() + slot.x + 8) * scale, (heater.getGuiTop() + slot.y + 8) * scale);

        HintKey.KEY.setDown(true);
        try {
            // Waits at most 40 ticks for the bar to fill and stops as soon as the hint screen
            // opens.
            for (int tick = 0; tick < 40 && !(minecraft.screen instanceof HintScreen); tick++) {
                Kit.tick(1);
            }
        } finally {
            // Releasing the key in finally keeps a failed wait from leaving the key held for later
            // tests.
            HintKey.KEY.setDown(false);
        }
        HintScreen open = assertInstanceOf(HintScreen.class, minecraft.screen);
        assertEquals(scene, open.id());
        minecraft.setScreen(null);
    }

    /** Job 72: the kaif_level criterion fires when kaif reaches its tier and completes the loaded advancement, and the creative tab lists the mod's items. */
    @Test
    void kaifCriterionFiresAndCreativeTabFills() {
        ServerPlayer player = Kit.player(Kit.spot());
        AdvancementHolder tier = advancement("kaif/kaif_level_30");
        // Kaif 20 is below the tier's 30, so the advancement must not be done yet; setting exactly
        // 30 must complete it.
        PlayerKaifData.setKaifValue(player, 20);
        assertFalse(player.getAdvancements().getOrStartProgress(tier).isDone());
        PlayerKaifData.setKaifValue(player, 30);
        assertTrue(player.getAdvancements().getOrStartProgress(tier).isDone());

        CreativeModeTab tab = ModCreativeModeTabs.QUASUM_TAB.get();
        // The tab is built with vanilla features, permissions on and the host's registries, so its
        // contents exist before contains and getDisplayItems are read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.VANILLA_SET, true, Kit.host().registryAccess));
        assertTrue(tab.contains(new ItemStack(ModBlocks.HOOKAH_BLOCK_ITEM.get())));
        // Components are compared too, so only a mint bottle at 20 matches, not just any essence
        // bottle.
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> ItemStack.isSameItemSameComponents(stack, EssenceBottleItem.of("mint", 20))));
    }

    /** Book gift rules: touching a mod block gives the book gift (and its book) on the next tick, a vanilla block does not, and a player carrying a first-contact item gets it on login. */
    @Test
    void bookGiftRules() {
        BlockPos pos = Kit.spot();
        AdvancementHolder gift = advancement("progression/book_gift");
        Kit.place(pos, net.norralix.quasium.block.LoungeBlocks.LOW_TABLE.get());
        ServerPlayer toucher = Kit.player(pos.north());
        ServerPlayer bystander = Kit.player(pos.south(2));
        // The toucher uses the placed low table, while the bystander uses the block at
        // pos.south(3), which is not the table.
        Kit.use(toucher, pos, ItemStack.EMPTY);
        Kit.use(bystander, pos.south(3), ItemStack.EMPTY);
        // Nothing is awarded during the use itself; only the tick that follows grants the gift.
        assertFalse(toucher.getAdvancements().getOrStartProgress(gift).isDone(), "the contact waits for the next tick");
        Kit.tick(1);
        assertTrue(toucher.getAdvancements().getOrStartProgress(gift).isDone(), "a mod block is contact");
        assertEquals(1, toucher.getInventory().countItem(net.norralix.quasium.item.ModItems.PROGRESSION_BOOK.get()), "the gift's loot is the book");
        assertFalse(bystander.getAdvancements().getOrStartProgress(gift).isDone(), "stone is not");

        ServerPlayer veteran = Kit.player(pos.east(2));
        veteran.getInventory().add(new ItemStack(net.norralix.quasium.item.ModItems.AROMA_VIAL.get()));
        // No tick passes between the post and the assertion, so the login path must grant the gift
        // at once.
        Kit.host().post(new PlayerEvent.PlayerLoggedInEvent(veteran));
        assertTrue(veteran.getAdvancements().getOrStartProgress(gift).isDone(), "a carried first-contact item earns it on login");
    }

    /** Hint rules: the hold line goes under the item name (or last on a bare tooltip), and only inside a screen. */
    @Test
    void hintRules() {
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack stack = BuiltInRegistries.ITEM.stream().map(ItemStack::new)
                .filter(candidate -> Hints.sceneFor(candidate) != null && tooltip(candidate).size() > 1).findFirst().orElseThrow();
        // With no screen open, the tooltip is built without the hint line.
        minecraft.setScreen(null);
        List<Component> bare = tooltip(stack);

        // An empty anonymous Screen is enough to count as being inside a screen.
        minecraft.setScreen(new Screen(Component.literal("inventory")) {
        });
        try {
            List<Component> lines = tooltip(stack);
            assertEquals(bare.size() + 1, lines.size(), "the hint line shows only inside a screen");
            // A bare tooltip [name, lore] must become [name, hint, lore], so the bare line at
            // index 1 reappears at index 2.
            assertEquals(bare.get(1).getString(), lines.get(2).getString(), "the hint line goes right under the name");
        } finally {
            minecraft.setScreen(null);
        }
    }

    /** The advancement the start loaded from the mod's data. */
    static AdvancementHolder advancement(String path) {
        // The path is resolved in the quasium namespace, e.g. "kaif/kaif_level_30" becomes
        // quasium:kaif/kaif_level_30.
        return Kit.host().server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("quasium", path));
    }

    /** The local player's tooltip of stack, as the game asks for it. */
    static List<Component> tooltip(ItemStack stack) {
        // Uses the empty tooltip context and a normal (not advanced) flag, with the client's
        // current player.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL);
    }

    /** Sends the payload over the wire (its registered codec) to its registered handler, as the given side receives it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliver(CustomPacketPayload payload, Player receiver, PacketFlow flow) {
        PayloadRegistration registration = NetworkRegistry.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Kit.host().registryAccess);
        // Encoding and then decoding through the registered codec means a payload whose codec
        // drops or garbles a field reaches the handler in that broken form.
        registration.codec().encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) registration.codec().decode(buf);
        // The context has no connection and throws replies away; handle must return true, meaning
        // a handler took the payload for this flow.
        assertTrue(NetworkRegistry.handle(decoded, new SimplePayloadContext(receiver, flow, null, reply -> { })));
    }

    /**
     * Scans the player's sent payloads from newest to oldest and returns the first of the given
     * type, or fails naming the player if none was sent.
     */
    static <T> T last(ServerPlayer player, Class<T> type) {
        List<CustomPacketPayload> sent = player.connection.sentPayloads();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) {
                return type.cast(sent.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent to " + player.getGameProfile().getName());
    }

    /** Reward rules: a later claim sells a copy for its insight price, spectators and unknown articles get nothing. */
    @Test
    void bookRewardRules() {
        ServerPlayer player = Kit.player(Kit.spot());
        ResourceLocation lounge = ResourceLocation.fromNamespaceAndPath("quasium", "lounge");
        Item disc = BookRewards.rewardOf(QuasiumMod.getProgressionArticleManager().getArticles().get(lounge));
        deliver(new ClaimBookRewardPacket(lounge), player, PacketFlow.SERVERBOUND);
        net.norralix.quasium.data.PlayerMagicData.addInsight(player, 7);
        // The first claim above gave one disc for free; with 7 insight the second claim sells a
        // copy for 5, leaving 7 − 5 = 2 insight and 2 discs.
        deliver(new ClaimBookRewardPacket(lounge), player, PacketFlow.SERVERBOUND);
        assertEquals(2, player.getInventory().countItem(disc), "a copy is sold");
        assertEquals(2, net.norralix.quasium.data.PlayerMagicData.getInsight(player), "for 5 insight");

        ServerPlayer spectator = Kit.player(Kit.spot());
        // In spectator mode the same claim must hand out no disc, even though this player has
        // never claimed.
        spectator.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        deliver(new ClaimBookRewardPacket(lounge), spectator, PacketFlow.SERVERBOUND);
        assertEquals(0, spectator.getInventory().countItem(disc), "spectators claim nothing");

        // Counting the sent payloads before and after shows that an unknown article triggers no
        // ClaimedRewardsPacket.
        int sent = player.connection.sentPayloads().size();
        deliver(new ClaimBookRewardPacket(ResourceLocation.fromNamespaceAndPath("quasium", "no_such_article")), player, PacketFlow.SERVERBOUND);
        assertEquals(sent, player.connection.sentPayloads().size(), "an unknown article is ignored without a sync");
    }
}
