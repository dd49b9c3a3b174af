package net.norralix.quasium.magic.page;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.norralix.quasium.magic.SmokeCasting;

/**
 * Client-to-server requests for the tetrad: flipping the active page, tearing one
 * out, pasting a torn page back in, and copying a small tetrad's pages over into a
 * large one.
 *
 * <p>The client never edits the tetrad directly. It sends a request, and every
 * handler here re-validates against the <em>server's</em> copy of the item before
 * changing anything.
 */
@EventBusSubscriber(modid = "quasium")
public final class TetradPackets {

    private TetradPackets() {}

    // ---- payloads ----

    /** Flip by {@code step} toward the next filled page in that direction. Zero is a no-op. */
    public record Flip(int step) implements CustomPacketPayload {
        public static final Type<Flip> TYPE = new Type<>(id("page_flip"));
        public static final StreamCodec<ByteBuf, Flip> CODEC =
                ByteBufCodecs.VAR_INT.map(Flip::new, Flip::step);
        @Override
        public Type<Flip> type() {
            return TYPE;
        }
    }

    /** Tear the page at {@code index} out of the tetrad in the given hand, giving the player the sheet. */
    public record Tear(boolean offhand, int index) implements CustomPacketPayload {
        public static final Type<Tear> TYPE = new Type<>(id("page_tear"));
        public static final StreamCodec<ByteBuf, Tear> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, Tear::offhand,
                        ByteBufCodecs.VAR_INT, Tear::index,
                        Tear::new);
        @Override
        public Type<Tear> type() {
            return TYPE;
        }
    }

    /** Paste the torn page in {@code slot} back into page {@code index} of the tetrad in the given hand. */
    public record Paste(boolean offhand, int index, int slot) implements CustomPacketPayload {
        public static final Type<Paste> TYPE = new Type<>(id("page_paste"));
        public static final StreamCodec<ByteBuf, Paste> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, Paste::offhand,
                        ByteBufCodecs.VAR_INT, Paste::index,
                        ByteBufCodecs.VAR_INT, Paste::slot,
                        Paste::new);
        @Override
        public Type<Paste> type() {
            return TYPE;
        }
    }

    /** Copy every page of a small tetrad over into the large tetrad in the given hand. */
    public record CopyOver(boolean offhand) implements CustomPacketPayload {
        public static final Type<CopyOver> TYPE = new Type<>(id("page_copy_over"));
        public static final StreamCodec<ByteBuf, CopyOver> CODEC =
                ByteBufCodecs.BOOL.map(CopyOver::new, CopyOver::offhand);
        @Override
        public Type<CopyOver> type() {
            return TYPE;
        }
    }

    // ---- registration ----

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Version string for these payloads; both sides must register the same version for the
        // channel to match.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(Flip.TYPE, Flip.CODEC,
                onServer((player, packet) -> flip(player, packet.step())));
        registrar.playToServer(Tear.TYPE, Tear.CODEC,
                onServer((player, packet) -> tear(player, hand(packet.offhand()), packet.index())));
        registrar.playToServer(Paste.TYPE, Paste.CODEC,
                onServer((player, packet) -> paste(player, hand(packet.offhand()), packet.index(), packet.slot())));
        registrar.playToServer(CopyOver.TYPE, CopyOver.CODEC,
                onServer((player, packet) -> copyOver(player, hand(packet.offhand()))));
    }

    /** Wraps a server-side operation so it runs on the main thread, and only for a server player. */
    private static <T extends CustomPacketPayload> IPayloadHandler<T> onServer(
            BiConsumer<ServerPlayer, T> handler) {
        // Runs the handler on the main thread, since it touches inventory and item data.
        return (packet, context) -> context.enqueueWork(() -> {
            // Anything without a server player is dropped without reply.
            if (context.player() instanceof ServerPlayer player) handler.accept(player, packet);
        });
    }

    // ---- senders ----

    public static void sendFlip(int step) {
        PacketDistributor.sendToServer(new Flip(step));
    }

    public static void sendTear(InteractionHand hand, int index) {
        PacketDistributor.sendToServer(new Tear(hand == InteractionHand.OFF_HAND, index));
    }

    public static void sendPaste(InteractionHand hand, int index, int slot) {
        PacketDistributor.sendToServer(new Paste(hand == InteractionHand.OFF_HAND, index, slot));
    }

    public static void sendCopyOver(InteractionHand hand) {
        PacketDistributor.sendToServer(new CopyOver(hand == InteractionHand.OFF_HAND));
    }

    // ---- server-side operations ----

    /** Move the active page to the next filled page in the direction of {@code step}. */
    public static boolean flip(ServerPlayer player, int step) {
        // Flip works on whichever tetrad find() picks, not a hand sent by the client, so it needs
        // no hand in the payload.
        ItemStack stack = Tetrads.find(player);
        if (stack.isEmpty() || step == 0) return false;
        TetradContents contents = SpellTetradItem.contents(stack);
        // Only the sign of step is used, so a step of 5 moves the same as a step of 1.
        int active = contents.nextFilled(contents.active(), Integer.signum(step));
        // If the search lands on an empty page, nothing is stored and no message or sound is sent.
        if (contents.page(active).isEmpty()) return false;
        SpellTetradItem.store(stack, contents.withActive(active));
        // The message shows pages counted from one, so active page 0 reads as page 1.
        player.displayClientMessage(Component.translatable("quasium.tetrad.flipped",
                active + 1, PageLabels.of(PageCasting.label(contents.page(active)))), true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.4F, 1.3F);
        return true;
    }

    /** Tear the page at {@code index} out into a torn-page sheet holding it. */
    public static boolean tear(ServerPlayer player, InteractionHand hand, int index) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof SpellTetradItem)) return false;
        // Checked before any change, so a refused tear leaves the tetrad and inventory untouched.
        if (refusedForBreath(player)) return false;
        TetradContents contents = SpellTetradItem.contents(stack);
        SpellPage page = contents.page(index);
        if (page.isEmpty()) return false;

        ItemStack sheet = new ItemStack(PageRegistry.TORN_PAGE.get());
        // The torn sheet carries the whole page as a component, which is what paste reads back.
        sheet.set(PageRegistry.PAGE.get(), page);

        // The page is cleared from the tetrad before the sheet is handed out.
        SpellTetradItem.store(stack, contents.with(index, SpellPage.EMPTY));
        // A full inventory drops the sheet at the player's feet instead of losing the page.
        if (!player.getInventory().add(sheet)) player.drop(sheet, false);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.9F, 0.6F);
        return true;
    }

    /** Paste the torn-page sheet in {@code slot} back into page {@code index}. */
    public static boolean paste(ServerPlayer player, InteractionHand hand, int index, int slot) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof SpellTetradItem)) return false;
        // Bounds are checked before getItem, because the slot comes straight from the client.
        if (slot < 0 || slot >= player.getInventory().getContainerSize()) return false;

        ItemStack sheet = player.getInventory().getItem(slot);
        // Any item that is not a torn page reads as an empty page and is rejected below.
        SpellPage page = sheet.is(PageRegistry.TORN_PAGE.get())
                ? sheet.getOrDefault(PageRegistry.PAGE.get(), SpellPage.EMPTY)
                : SpellPage.EMPTY;
        TetradContents contents = SpellTetradItem.contents(stack);

        // A page only goes into a page that is actually empty; the server does
        // not trust the client to know that.
        if (page.isEmpty() || index < 0 || index >= contents.size()
                || !contents.page(index).isEmpty()) {
            return false;
        }
        // Checked only after the paste is otherwise valid, so the refusal message is never shown
        // for a request that would fail anyway.
        if (refusedForBreath(player)) return false;

        SpellTetradItem.store(stack, contents.with(index, page));
        // Removes one sheet from the stack in that slot, after the page is stored.
        sheet.shrink(1);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.9F, 1.0F);
        return true;
    }

    /** Carry a small tetrad's pages into the big one's empty slots, leaving the small intact. */
    public static int copyOver(ServerPlayer player, InteractionHand hand) {
        ItemStack large = player.getItemInHand(hand);
        // Only tetrads with more than 8 pages can receive a copy; smallTetrad() only returns ones
        // with exactly 8.
        if (!(large.getItem() instanceof SpellTetradItem tetrad) || tetrad.pages() <= 8) return 0;
        ItemStack small = smallTetrad(player);
        if (small.isEmpty()) return 0;

        TetradContents into = SpellTetradItem.contents(large);
        int copied = 0;
        for (SpellPage page : SpellTetradItem.contents(small).pages()) {
            // The free slot is looked up again for each page, and the copy stops once the large
            // tetrad has no empty page.
            int slot = firstFree(into);
            if (slot < 0) break;
            // A page the book already holds is not copied again.
            if (page.isEmpty() || into.pages().contains(page)) continue;
            into = into.with(slot, page);
            copied++;
        }
        // Nothing is stored and no message is sent when no page was copied.
        if (copied == 0) return 0;

        SpellTetradItem.store(large, into);
        player.displayClientMessage(Component.translatable("quasium.tetrad.copied", copied), true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.9F, 1.1F);
        return copied;
    }

    /** The small tetrad the player carries, pocket or off-hand, source of the copy. */
    public static ItemStack smallTetrad(Player player) {
        // The main inventory is searched before the off-hand, so a small tetrad stowed there wins
        // over one held in the off-hand.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof SpellTetradItem tetrad && tetrad.pages() == 8) return stack;
        }
        ItemStack offhand = player.getOffhandItem();
        return offhand.getItem() instanceof SpellTetradItem tetrad && tetrad.pages() == 8
                ? offhand : ItemStack.EMPTY;
    }

    /**
     * Returns -1 when every page is filled.
     */
    public static int firstFree(TetradContents contents) {
        for (int i = 0; i < contents.size(); i++) {
            if (contents.page(i).isEmpty()) return i;
        }
        return -1;
    }

    /** Refuses a page edit while the player holds spell smoke, telling them why. */
    private static boolean refusedForBreath(ServerPlayer player) {
        // Returns true when the edit must be refused; the reason shows in the action bar.
        if (!SmokeCasting.holdsSmoke(player)) return false;
        player.displayClientMessage(
                Component.translatable("quasium.page.refused.breath"), true);
        return true;
    }

    /**
     * false maps to the main hand, matching how the senders encode the hand.
     */
    private static InteractionHand hand(boolean offhand) {
        return offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }
}
