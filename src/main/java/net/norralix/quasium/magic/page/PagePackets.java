/*
 * Carries two client-to-server payloads for tetrads: a whole page written into a slot, and the
 * choice of the active slot. The send methods build the records, and register binds each type to
 * its stream codec and a handler that passes it to edit or select on the server thread. Both
 * server methods re-read the stack and check the index against its bounds before storing new
 * contents, and they return false when nothing was stored.
 */
package net.norralix.quasium.magic.page;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.magic.SmokeCasting;

/** Page item networking, payloads carry at most one page. */
public final class PagePackets {
    private PagePackets() {
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // enqueueWork moves the work off the network thread onto the main thread, where item
        // stacks may be touched. A context without a ServerPlayer is dropped.
        registrar.playToServer(Edit.TYPE, Edit.CODEC, (payload, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // The boolean result is ignored here, since refusals reach the player through the
                // action bar inside edit.
                edit(player, payload);
            }
        }));
        registrar.playToServer(Select.TYPE, Select.CODEC, (payload, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                select(player, payload.index());
            }
        }));
    }

    /** Sends a page edit of the held tetrad to the server. */
    public static void sendEdit(final InteractionHand hand, final int index, final SpellPage page) {
        // The hand travels as one boolean, true for the off hand.
        PacketDistributor.sendToServer(new Edit(hand == InteractionHand.OFF_HAND, index, page));
    }

    /** Sends the selected page slot of the held tetrad to the server. */
    public static void sendSelect(final int index) {
        PacketDistributor.sendToServer(new Select(index));
    }

    /** Server side page edit; a refused edit is shown to the player on the action bar. */
    public static boolean edit(final ServerPlayer player, final Edit payload) {
        // The hand comes from the client, so the item held in it is checked again here.
        ItemStack stack = player.getItemInHand(payload.offhand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (!(stack.getItem() instanceof SpellTetradItem)) {
            return false;
        }
        TetradContents contents = SpellTetradItem.contents(stack);
        // Out-of-range indices are dropped without a message, before contents.page could read past
        // the end.
        if (payload.index() < 0 || payload.index() >= contents.size()) {
            return false;
        }
        // Holding smoke in the breath refuses the edit before PageRules is consulted. Otherwise
        // PageRules.check gets the new page together with the one now in the slot.
        Optional<Component> refusal = SmokeCasting.holdsSmoke(player)
                ? Optional.of(Component.translatable("quasium.page.refused.breath"))
                : PageRules.check(player, payload.page(), contents.page(payload.index()));
        if (refusal.isPresent()) {
            player.displayClientMessage(refusal.get(), true);
            return false;
        }
        // The sound and the trigger follow the store, so they fire only for an edit that was kept.
        SpellTetradItem.store(stack, contents.with(payload.index(), payload.page()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8F, 1.0F);
        SmokecraftTrigger.fire(player, "page_written");
        return true;
    }

    /** Server side selection of the active page, in whichever tetrad the player holds. */
    public static boolean select(final ServerPlayer player, final int index) {
        // The client sends no hand. Tetrads.find picks the stack, and an empty stack means no
        // tetrad was found.
        ItemStack stack = Tetrads.find(player);
        if (stack.isEmpty()) {
            return false;
        }
        TetradContents contents = SpellTetradItem.contents(stack);
        if (index < 0 || index >= contents.size()) {
            return false;
        }
        // Writes contents with the new active index back onto the stack.
        SpellTetradItem.store(stack, contents.withActive(index));
        return true;
    }

    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    /** Whole page of a slot goes up, the server checks it before storing. */
    public record Edit(boolean offhand, int index, SpellPage page) implements CustomPacketPayload {
        public static final Type<Edit> TYPE = new Type<>(id("page_edit"));
        /**
         * Field order here is wire order: the boolean, then the varint index, then the page.
         */
        public static final StreamCodec<ByteBuf, Edit> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Edit::offhand,
                ByteBufCodecs.VAR_INT, Edit::index,
                SpellPage.STREAM_CODEC, Edit::page,
                Edit::new
        );

        @Override
        public Type<Edit> type() {
            return TYPE;
        }
    }

    /** Slot selection goes up, the server decides which tetrad is in hand. */
    public record Select(int index) implements CustomPacketPayload {
        public static final Type<Select> TYPE = new Type<>(id("page_select"));
        public static final StreamCodec<ByteBuf, Select> CODEC = ByteBufCodecs.VAR_INT.map(Select::new, Select::index);

        @Override
        public Type<Select> type() {
            return TYPE;
        }
    }
}
