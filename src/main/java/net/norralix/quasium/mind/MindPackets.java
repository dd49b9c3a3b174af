package net.norralix.quasium.mind;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.norralix.quasium.mind.client.MindCues;

/**
 * Payload networking for the mind system.
 *
 * <p>Down: {@link Sync} ships the {@link MindData} blob to the client; {@link Cue} fires one-shot
 * client feedback without sending the whole mind along with it.
 *
 * <p>Up: {@link Action} carries a UI choice back to the server, where {@link MindActions} handles
 * it by action id.
 */
@EventBusSubscriber(modid = "quasium")
public final class MindPackets {
    private MindPackets() {
    }

    /** Full sync of the mind blob. */
    public record Sync(CompoundTag data) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(id("mind_sync"));
        /**
         * The whole compound is sent as one tag, so every sync repeats the full mind state.
         */
        static final StreamCodec<ByteBuf, Sync> CODEC = ByteBufCodecs.COMPOUND_TAG
                .map(Sync::new, Sync::data);

        @Override
        public Type<Sync> type() {
            return TYPE;
        }
    }

    /** Fire-once client feedback: a cue id plus an integer value. */
    public record Cue(String cue, int value) implements CustomPacketPayload {
        public static final Type<Cue> TYPE = new Type<>(id("mind_cue"));
        /**
         * The cue id is limited to 64 characters. A longer id fails to encode rather than being
         * truncated.
         */
        static final StreamCodec<ByteBuf, Cue> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), Cue::cue,
                ByteBufCodecs.VAR_INT, Cue::value,
                Cue::new);

        @Override
        public Type<Cue> type() {
            return TYPE;
        }
    }

    /** A UI choice sent to the server: an action id plus a string argument. */
    public record Action(String action, String argument) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(id("mind_action"));
        /**
         * The action id is capped at 64 characters and the argument at 256. Longer strings fail
         * encoding.
         */
        static final StreamCodec<ByteBuf, Action> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), Action::action,
                ByteBufCodecs.stringUtf8(256), Action::argument,
                Action::new);

        @Override
        public Type<Action> type() {
            return TYPE;
        }
    }

    /**
     * Server-to-client only. It sends just the cue, not the mind blob.
     */
    public static void cue(ServerPlayer player, String cue, int value) {
        PacketDistributor.sendToPlayer(player, new Cue(cue, value));
    }

    /**
     * Meant to be called from the client, and it reaches the server only over a live connection.
     */
    public static void act(String action, String argument) {
        PacketDistributor.sendToServer(new Action(action, argument));
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string, so bump it whenever a codec
        // above changes.
        PayloadRegistrar registrar = event.registrar("1");
        // Payload handlers run off the main thread. enqueueWork moves the state swap onto the
        // client thread.
        registrar.playToClient(Sync.TYPE, Sync.CODEC, (packet, ctx) ->
                ctx.enqueueWork(() -> ClientMind.set(packet.data())));
        registrar.playToClient(Cue.TYPE, Cue.CODEC, MindPackets::onCue);
        registrar.playToServer(Action.TYPE, Action.CODEC, (packet, ctx) ->
                ctx.enqueueWork(() -> {
                    // For serverbound payloads this is the sending player. Anything else is
                    // dropped.
                    if (ctx.player() instanceof ServerPlayer player) {
                        MindActions.handle(player, packet.action(), packet.argument());
                    }
                }));
    }

    // Only dispatch on the clientbound side, since MindCues touches client-only classes.
    private static void onCue(Cue packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.flow().isClientbound()) {
                MindCues.handle(packet.cue(), packet.value());
            }
        });
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }
}
