// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarInt {
    public static int getByteSize(int value) {
        for (int i = 1; i < 5; i++) {
            if ((value & -1 << i * 7) == 0) return i;
        }
        return 5;
    }

    public static int read(ByteBuf buffer) {
        int value = 0;
        int size = 0;
        byte b;
        do {
            b = buffer.readByte();
            value |= (b & 127) << size++ * 7;
            if (size > 5) throw new RuntimeException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & -128) != 0) {
            buffer.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buffer.writeByte(value);
        return buffer;
    }
}
