/*
 * Syncs the whole mixing recipe map to clients. The map travels through MixingRecipes.MAP_CODEC.
 * current() snapshots MixingRecipes.all() on the sender, and handle installs the received map with
 * MixingRecipes.set. The nested Task sends the packet during the configuration phase, so the
 * client has the recipes before play begins.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.recipe.MixingRecipe;
import net.norralix.quasium.recipe.MixingRecipes;

public record MixingDataPacket(Map<ResourceLocation, MixingRecipe> recipes) implements CustomPacketPayload {
    public static final Type<MixingDataPacket> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "mixing_data"));

    /**
     * fromCodec adapts the data codec to a byte stream, and map converts between the raw map and
     * this record in both directions.
     */
    public static final StreamCodec<ByteBuf, MixingDataPacket> STREAM_CODEC =
            ByteBufCodecs.fromCodec(MixingRecipes.MAP_CODEC).map(MixingDataPacket::new, MixingDataPacket::recipes);

    public static MixingDataPacket current() {
        return new MixingDataPacket(MixingRecipes.all());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(MixingDataPacket payload, IPayloadContext context) {
        // The recipe table is replaced on the main thread rather than the network thread that
        // decoded it.
        context.enqueueWork(() -> MixingRecipes.set(payload.recipes));
    }

    public record Task(ServerConfigurationPacketListener listener) implements ICustomConfigurationTask {
        /**
         * This reuses the payload's id, but it names the configuration task, not the payload.
         */
        public static final ConfigurationTask.Type TYPE =
                new ConfigurationTask.Type(ResourceLocation.fromNamespaceAndPath("quasium", "mixing_data"));

        @Override
        public void run(Consumer<CustomPacketPayload> sender) {
            // The configuration phase waits on this task until finishCurrentTask is called with
            // its TYPE, so this call must follow the send.
            sender.accept(MixingDataPacket.current());
            listener.finishCurrentTask(TYPE);
        }

        @Override
        public ConfigurationTask.Type type() {
            return TYPE;
        }
    }
}
