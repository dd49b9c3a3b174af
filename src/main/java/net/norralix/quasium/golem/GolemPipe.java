package net.norralix.quasium.golem;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

/**
 * A pipe drawn from a hookah as relayed to the clients: the times let every viewer animate the
 * pipe being raised and lowered from their own clock.
 */
public record GolemPipe(BlockPos hookah, long from, long to) {

    /**
     * Times go as variable-length longs; the client compares them with its own game time.
     */
    static final StreamCodec<ByteBuf, GolemPipe> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, GolemPipe::hookah,
            ByteBufCodecs.VAR_LONG, GolemPipe::from,
            ByteBufCodecs.VAR_LONG, GolemPipe::to,
            GolemPipe::new);

    /** Ticks the mouthpiece takes to reach the lips. */
    private static final float RAISE_TICKS = 6;

    /**
     * The pipe's raise at an instant: a ramp up starting at {@code from}, minus the same ramp
     * starting at {@code to}, so it lowers again over the same time.
     */
    public float raise(long at, float partialTick) {
        // E.g. from 100, to 120: at 103 the raise is 0.5 - 0 = 0.5, at 123 it is 1 - 0.5 = 0.5. If
        // to is less than 6 ticks after from, the pipe never reaches 1.
        float up = Mth.clamp((at - from + partialTick) / RAISE_TICKS, 0, 1);
        float down = Mth.clamp((at - to + partialTick) / RAISE_TICKS, 0, 1);
        return up - down;
    }
}
