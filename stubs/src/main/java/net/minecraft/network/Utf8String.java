// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;


import java.nio.charset.StandardCharsets;

public class Utf8String {
    /**
     * Failures throw IllegalStateException here, where Minecraft's throws DecoderException on read
     * and EncoderException on write.
     */
    public static String read(ByteBuf buffer, int maxLength) {
        int size = VarInt.read(buffer);
        if (size > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + size + " > " + maxLength * 3 + ")");
        if (size < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (size > buffer.readableBytes()) throw new IllegalStateException("Not enough bytes in buffer, expected " + size + ", but got " + buffer.readableBytes());
        String value = buffer.toString(buffer.readerIndex(), size, StandardCharsets.UTF_8);
        buffer.readerIndex(buffer.readerIndex() + size);
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public static void write(ByteBuf buffer, CharSequence value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }
}
