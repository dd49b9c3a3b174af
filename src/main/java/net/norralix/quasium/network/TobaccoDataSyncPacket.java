/*
 * Copies a player's tried flavors, tried self-mixed strengths and flavor preferences to the
 * client, where the three ClientTobaccoData setters receive them on the main thread. Each
 * collection is written as a varint count followed by its entries. Decode reads the sections back
 * in the same order: strings, then floats, then string and boolean pairs.
 */
package net.norralix.quasium.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientTobaccoData;

public record TobaccoDataSyncPacket(
	Set<String> triedFlavors,
	Set<Float> triedSelfMixedStrengths,
	Map<String, Boolean> flavorPreferences
) implements CustomPacketPayload {

	public static final Type<TobaccoDataSyncPacket> ID = new Type<>(
		ResourceLocation.fromNamespaceAndPath("quasium", "tobacco_data_sync")
	);

	public static final StreamCodec<FriendlyByteBuf, TobaccoDataSyncPacket> STREAM_CODEC =
		StreamCodec.of(TobaccoDataSyncPacket::encode, TobaccoDataSyncPacket::decode);

	/**
	 * Decode must mirror encode section by section, because swapping any two reads would misparse
	 * the rest of the buffer. HashSet and HashMap do not keep the sender's iteration order.
	 */
	public static TobaccoDataSyncPacket decode(FriendlyByteBuf buf) {
		int flavorCount = buf.readVarInt();
		Set<String> flavors = new HashSet<>();
		for (int i = 0; i < flavorCount; i++) {
			flavors.add(buf.readUtf());
		}
		int mixedCount = buf.readVarInt();
		Set<Float> mixed = new HashSet<>();
		for (int i = 0; i < mixedCount; i++) {
			mixed.add(buf.readFloat());
		}
		int prefCount = buf.readVarInt();
		Map<String, Boolean> prefs = new HashMap<>();
		for (int i = 0; i < prefCount; i++) {
			prefs.put(buf.readUtf(), buf.readBoolean());
		}
		return new TobaccoDataSyncPacket(flavors, mixed, prefs);
	}

	/**
	 * For example, flavors {mint}, strengths {0.5} and preferences {mint=true} encode as 1,
	 * "mint", 1, 0.5f, 1, "mint", true. A null Float or Boolean would throw when it is unboxed for
	 * writing.
	 */
	public static void encode(FriendlyByteBuf buf, TobaccoDataSyncPacket p) {
		buf.writeVarInt(p.triedFlavors.size());
		for (String f : p.triedFlavors) {
			buf.writeUtf(f);
		}
		buf.writeVarInt(p.triedSelfMixedStrengths.size());
		for (Float s : p.triedSelfMixedStrengths) {
			buf.writeFloat(s);
		}
		buf.writeVarInt(p.flavorPreferences.size());
		for (Map.Entry<String, Boolean> entry : p.flavorPreferences.entrySet()) {
			buf.writeUtf(entry.getKey());
			buf.writeBoolean(entry.getValue());
		}
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(TobaccoDataSyncPacket payload, IPayloadContext ctx) {
		ctx.enqueueWork(() -> {
			if (ctx.flow().isClientbound()) {
				handleClient(payload);
			}
		});
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient(TobaccoDataSyncPacket payload) {
		ClientTobaccoData.setTriedFlavors(payload.triedFlavors);
		ClientTobaccoData.setTriedSelfMixedStrengths(payload.triedSelfMixedStrengths);
		ClientTobaccoData.setFlavorPreferences(payload.flavorPreferences);
	}

}
