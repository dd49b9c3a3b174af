/*
 * Bundles four pieces of Smokecraft data into one payload: note profiles, derived notes, spells
 * and the page catalog. current() gathers them through the stores' all and get accessors. The
 * composite codec writes them in field order. The handler writes each one back into its matching
 * store with that store's set method, on the main thread. SmokecraftDataTask sends this packet
 * while a client is still configuring.
 */
package net.norralix.quasium.network;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.magic.DerivedNotes;
import net.norralix.quasium.magic.NoteProfile;
import net.norralix.quasium.magic.NoteProfiles;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.PageCatalog;

/**
 * Sends Smokecraft note profiles, derived notes, spells and page catalog to
 * clients.
 */
public record SmokecraftDataPacket(Map<ResourceLocation, NoteProfile> profiles,
                                   Map<ResourceLocation, NoteProfile> derived,
                                   Map<ResourceLocation, Spell> spells,
                                   PageCatalog pages) implements CustomPacketPayload {
	public static final Type<SmokecraftDataPacket> ID =
			new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft_data"));

	/**
	 * Profiles, spells and pages go through their Codec via fromCodec, while derived notes use
	 * DerivedNotes.STREAM_CODEC. The order of the pairs here fixes both the wire order and the
	 * constructor argument order.
	 */
	public static final StreamCodec<ByteBuf, SmokecraftDataPacket> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.fromCodec(NoteProfiles.MAP_CODEC),    SmokecraftDataPacket::profiles,
			DerivedNotes.STREAM_CODEC,                           SmokecraftDataPacket::derived,
			ByteBufCodecs.fromCodec(Spells.MAP_CODEC),          SmokecraftDataPacket::spells,
			ByteBufCodecs.fromCodec(PageCatalog.CODEC),         SmokecraftDataPacket::pages,
			SmokecraftDataPacket::new);

	/** Snapshot of the current (server-side) data for sync. */
	public static SmokecraftDataPacket current() {
		return new SmokecraftDataPacket(
				NoteProfiles.all(), DerivedNotes.all(), Spells.all(), PageCatalog.get());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(SmokecraftDataPacket payload, IPayloadContext ctx) {
		// The data is applied only when it arrives from the server.
		ctx.enqueueWork(() -> {
			if (!ctx.flow().isClientbound()) {
				return;
			}
			// All four stores are replaced inside one queued task, so no other main-thread work
			// can run between these calls and see only some of them updated.
			NoteProfiles.set(payload.profiles);
			DerivedNotes.set(payload.derived);
			Spells.set(payload.spells);
			PageCatalog.set(payload.pages);
		});
	}
}
