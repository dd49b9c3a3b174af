// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;

public class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> SERIALIZERS = new ArrayList<>();
    /**
     * Only these thirteen serializers are registered here. The ids from getSerializedId match
     * Minecraft's only up to OPTIONAL_COMPONENT (6). From BOOLEAN on they come out lower, because
     * Minecraft registers more serializers before it, such as the item stack one.
     */
    public static final EntityDataSerializer<Byte> BYTE = register(EntityDataSerializer.forValueType(ByteBufCodecs.BYTE));
    public static final EntityDataSerializer<Integer> INT = register(EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT));
    public static final EntityDataSerializer<Long> LONG = register(EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG));
    public static final EntityDataSerializer<Float> FLOAT = register(EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT));
    public static final EntityDataSerializer<String> STRING = register(EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8));
    public static final EntityDataSerializer<Component> COMPONENT = register(EntityDataSerializer.forValueType(ComponentSerialization.TRUSTED_STREAM_CODEC));
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = register(EntityDataSerializer.forValueType(ComponentSerialization.TRUSTED_OPTIONAL_STREAM_CODEC));
    public static final EntityDataSerializer<Boolean> BOOLEAN = register(EntityDataSerializer.forValueType(ByteBufCodecs.BOOL));
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = register(EntityDataSerializer.forValueType(BlockPos.STREAM_CODEC));
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = register(EntityDataSerializer.forValueType(ByteBufCodecs.optional(BlockPos.STREAM_CODEC)));
    public static final EntityDataSerializer<Direction> DIRECTION = register(EntityDataSerializer.forValueType(Direction.STREAM_CODEC));
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = register(EntityDataSerializer.forValueType(ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC)));
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = register(EntityDataSerializer.forValueType(ByteBufCodecs.COMPOUND_TAG));

    private static <T> EntityDataSerializer<T> register(EntityDataSerializer<T> serializer) {
        SERIALIZERS.add(serializer);
        return serializer;
    }

    public static void registerSerializer(EntityDataSerializer<?> serializer) {
        SERIALIZERS.add(serializer);
    }

    public static EntityDataSerializer<?> getSerializer(int id) {
        return id >= 0 && id < SERIALIZERS.size() ? SERIALIZERS.get(id) : null;
    }

    public static int getSerializedId(EntityDataSerializer<?> serializer) {
        return SERIALIZERS.indexOf(serializer);
    }
}
