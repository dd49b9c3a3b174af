/*
 * Builds a golem's dossier payload for one viewer and delivers it to that viewer's open golem
 * screen. `of` gathers the bound spots, the spots the viewer could bind and the journal entries;
 * `STREAM_CODEC` writes them in constructor order; `handle` applies the payload on the client.
 */
package net.norralix.quasium.golem;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.screen.GolemMenu;

/**
 * The viewer-specific half of a dossier: what the golem is bound to, what the viewer could bind
 * it to, and the golem's journal.
 */
public record GolemProfile(int containerId, List<GolemProfile.Spot> bound, List<GolemProfile.Spot> nearby,
                           List<GolemJournal.Entry> journal) implements CustomPacketPayload {

    public static final Type<GolemProfile> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "golem_profile"));

    public record Spot(BlockPos pos, MarkType type) {

        /**
         * Each spot is written as its position followed by its mark type.
         */
        private static final StreamCodec<ByteBuf, Spot> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Spot::pos,
                MarkType.STREAM_CODEC, Spot::type,
                Spot::new);
    }

    /**
     * The fields are written in the same order as the record's components. The journal list codec
     * refuses lists longer than 20 entries.
     */
    public static final StreamCodec<ByteBuf, GolemProfile> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GolemProfile::containerId,
            Spot.STREAM_CODEC.apply(ByteBufCodecs.list()), GolemProfile::bound,
            Spot.STREAM_CODEC.apply(ByteBufCodecs.list()), GolemProfile::nearby,
            GolemJournal.Entry.STREAM_CODEC.apply(ByteBufCodecs.list(20)), GolemProfile::journal,
            GolemProfile::new);

    /** A dossier that has not arrived yet. */
    public static final GolemProfile EMPTY = new GolemProfile(-1, List.of(), List.of(), List.of());

    public static GolemProfile of(int containerId, WorkerGolem golem, Player viewer) {
        return new GolemProfile(containerId, GolemBindings.bound(golem), GolemBindings.bindable(golem, viewer),
                golem.journal().entries());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(GolemProfile payload, IPayloadContext context) {
        // `enqueueWork` defers the menu update to the main thread, because the payload handler
        // itself may run off it.
        context.enqueueWork(() -> {
            // The container id check drops a profile meant for a screen that has since closed or
            // been replaced, so it never reaches a different menu.
            if (context.player().containerMenu instanceof GolemMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.receive(payload);
            }
        });
    }
}
