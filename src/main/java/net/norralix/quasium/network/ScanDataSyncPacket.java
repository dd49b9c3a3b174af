/*
 * Syncs a set of scanned strings and an insight number from the server to the client, where
 * ClientMagicData.setScanData receives them on the main thread. On the wire this is a count, then
 * the strings, then the insight as a varint.
 */
package net.norralix.quasium.network;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientMagicData;

public record ScanDataSyncPacket(Set<String> scanned, int insight) implements CustomPacketPayload {
	public static final Type<ScanDataSyncPacket> ID =
			new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "scan_data_sync"));
	public static final StreamCodec<FriendlyByteBuf, ScanDataSyncPacket> STREAM_CODEC =
			StreamCodec.of(ScanDataSyncPacket::encode, ScanDataSyncPacket::decode);

	private static void encode(FriendlyByteBuf buf, ScanDataSyncPacket p) {
		buf.writeVarInt(p.scanned.size());
		p.scanned.forEach(buf::writeUtf);
		buf.writeVarInt(p.insight);
	}

	private static ScanDataSyncPacket decode(FriendlyByteBuf buf) {
		int n = buf.readVarInt();
		// LinkedHashSet keeps the strings in the order the sender iterated them, and a duplicate
		// on the wire collapses into one entry.
		Set<String> s = new LinkedHashSet<>();
		for (int i = 0; i < n; i++) s.add(buf.readUtf());
		// Arguments are evaluated left to right after the loop, so insight is read only once every
		// string has been consumed, matching its place as the last field.
		return new ScanDataSyncPacket(s, buf.readVarInt());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(ScanDataSyncPacket payload, IPayloadContext ctx) {
		ctx.enqueueWork(() -> {
			if (ctx.flow().isClientbound()) handleClient(payload);
		});
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient(ScanDataSyncPacket payload) {
		ClientMagicData.setScanData(payload.scanned, payload.insight);
	}
}
