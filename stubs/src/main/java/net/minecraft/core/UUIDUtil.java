// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * In this stub the UUID is encoded as a list of four ints, whereas Minecraft's codec goes
     * through an int stream, so formats with an int-array type, such as NBT, store an int array
     * there.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf(4, 4).comapFlatMap(
            list -> DataResult.success(uuidFromIntArray(list.stream().mapToInt(Integer::intValue).toArray())),
            uuid -> Arrays.stream(uuidToIntArray(uuid)).boxed().toList());
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s + ": " + e.getMessage());
        }
    }, UUID::toString);
    public static final Codec<UUID> LENIENT_CODEC = Codec.withAlternative(CODEC, STRING_CODEC);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, uuid) -> {
                buf.writeLong(uuid.getMostSignificantBits());
                buf.writeLong(uuid.getLeastSignificantBits());
            },
            buf -> new UUID(buf.readLong(), buf.readLong()));
    public static final int UUID_BYTES = 16;

    private UUIDUtil() {
    }

    public static UUID uuidFromIntArray(int[] bits) {
        return new UUID((long) bits[0] << 32 | bits[1] & 0xFFFFFFFFL, (long) bits[2] << 32 | bits[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static GameProfile createOfflineProfile(String name) {
        return new GameProfile(createOfflinePlayerUUID(name), name);
    }
}
