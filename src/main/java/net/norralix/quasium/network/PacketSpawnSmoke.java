/*
 * Payload telling a receiver to draw a puff of smoke from an entity. It carries the entity's
 * network ID, a look direction, a packed color and a particle count. The buffer constructor and
 * write must keep the same field order, since the codec pairs them directly.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record PacketSpawnSmoke(int smokerEntityId, Vec3 lookDirection, int particleColor, int particleCount) implements CustomPacketPayload {
    public static final Type<PacketSpawnSmoke> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "spawn_smoke"));
    public static final StreamCodec<FriendlyByteBuf, PacketSpawnSmoke> STREAM_CODEC = CustomPacketPayload.codec(PacketSpawnSmoke::write, PacketSpawnSmoke::new);

    public PacketSpawnSmoke(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, so the reads follow the write order: varint ID,
        // then the x, y and z doubles, then the int color, then the varint count.
        this(buffer.readVarInt(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.readInt(), buffer.readVarInt());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeVarInt(smokerEntityId);
        buffer.writeDouble(lookDirection.x);
        buffer.writeDouble(lookDirection.y);
        buffer.writeDouble(lookDirection.z);
        // The color is written as a fixed four-byte int, while the ID and count use varints.
        buffer.writeInt(particleColor);
        buffer.writeVarInt(particleCount);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
