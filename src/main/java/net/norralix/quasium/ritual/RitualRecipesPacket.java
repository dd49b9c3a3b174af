/*
 * Sends the full ritual recipe map to the client as a custom payload. Encoding runs through the
 * same map codec as the data files, so each recipe passes validation again when it is decoded. The
 * handler queues the replacement of the client's recipe set onto the game thread.
 */
package net.norralix.quasium.ritual;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Carries the loaded ritual recipes to the client. */
public record RitualRecipesPacket(Map<ResourceLocation, RitualRecipe> recipes)
        implements CustomPacketPayload {

    public static final Type<RitualRecipesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("quasium", "ritual_recipes"));

    /**
     * Both sides use this one codec, so a recipe that fails validation fails the whole decode.
     */
    public static final StreamCodec<ByteBuf, RitualRecipesPacket> STREAM_CODEC = ByteBufCodecs.fromCodec(RitualRecipes.MAP_CODEC)
            .map(RitualRecipesPacket::new, RitualRecipesPacket::recipes);

    /**
     * Wraps the immutable map that set last stored.
     */
    public static RitualRecipesPacket current() {
        return new RitualRecipesPacket(RitualRecipes.all());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RitualRecipesPacket payload, IPayloadContext context) {
        context.enqueueWork(() -> RitualRecipes.set(payload.recipes()));
    }
}
