/*
 * Sends the full list of progression articles to the client, which hands it to
 * ClientProgressionData.setArticles on the main thread. Each article is written as its id followed
 * by a Gson JSON string of the whole object. Decode reads them back in the same order and
 * reattaches the id afterward. The handler drops packets flowing toward the server.
 */
package net.norralix.quasium.network;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientProgressionData;
import net.norralix.quasium.progression.ProgressionArticle;

public record ProgressionArticlesSyncPacket(List<ProgressionArticle> articles) implements CustomPacketPayload {
	public static final Type<ProgressionArticlesSyncPacket> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "progression_articles_sync"));
	public static final StreamCodec<FriendlyByteBuf, ProgressionArticlesSyncPacket> STREAM_CODEC = StreamCodec.of((buf, packet) -> encode(buf, packet), buf -> decode(buf));
	private static final Gson GSON = new Gson();

	public static void encode(FriendlyByteBuf buf, ProgressionArticlesSyncPacket packet) {
		// The count prefix tells decode how many id and JSON pairs to read, so an empty list
		// encodes as just a zero.
		buf.writeVarInt(packet.articles().size());
		for (ProgressionArticle article : packet.articles()) {
			buf.writeResourceLocation(article.getId());
			buf.writeUtf(GSON.toJson(article));
		}
	}
    
	public static ProgressionArticlesSyncPacket decode(FriendlyByteBuf buf) {
		int count = buf.readVarInt();
		List<ProgressionArticle> articles = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			ResourceLocation id = buf.readResourceLocation();
			// The id is read before the JSON because encode wrote it first. setId then gives the
			// article the transmitted id, whatever the JSON held for that field.
			ProgressionArticle article = GSON.fromJson(buf.readUtf(), ProgressionArticle.class);
			article.setId(id);
			articles.add(article);
		}
		return new ProgressionArticlesSyncPacket(articles);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static void handle(ProgressionArticlesSyncPacket payload, IPayloadContext ctx) {
		ctx.enqueueWork(() -> {
			if (ctx.flow().isClientbound())
				handleClient(payload);
		});
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient(ProgressionArticlesSyncPacket payload) {
		ClientProgressionData.setArticles(payload.articles());
	}
}
