/*
 * Pairs a dimension-qualified position with the face that was touched. CODEC stores these under
 * the fields "where" and "face" for saves and item data. STREAM_CODEC writes the position and then
 * the face for network sync.
 */
package net.norralix.quasium.golem.program;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.StreamCodec;

/** A marked place and the side of it that was touched. */
public record MarkedPlace(GlobalPos where, Direction face) {
    public static final Codec<MarkedPlace> CODEC = RecordCodecBuilder.create(i -> i.group(
            GlobalPos.CODEC.fieldOf("where").forGetter(MarkedPlace::where),
            Direction.CODEC.fieldOf("face").forGetter(MarkedPlace::face)
    ).apply(i, MarkedPlace::new));

    public static final StreamCodec<ByteBuf, MarkedPlace> STREAM_CODEC = StreamCodec.composite(
            GlobalPos.STREAM_CODEC, MarkedPlace::where,
            Direction.STREAM_CODEC, MarkedPlace::face,
            MarkedPlace::new
    );
}
