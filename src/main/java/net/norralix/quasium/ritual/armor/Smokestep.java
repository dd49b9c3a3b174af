/*
 * Runs the smokestep mid-air dash. A client sends DashPacket, and on the main thread the server
 * checks canDash and the per-player ready time in READY_AT before applying the impulse. The client
 * keeps its own ready time in clientReadyAt through clientDash. resetCooldown clears the server
 * entry and sends ReadyPacket to zero the client copy. cooldownLeft reads whichever side it runs
 * on and returns a fraction of the full cooldown.
 */
package net.norralix.quasium.ritual.armor;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;

@EventBusSubscriber(modid = "quasium")
public final class Smokestep {

    private static final int RING_PUFFS = 16;

    /**
     * Carries no fields, so a unit codec is enough.
     */
    public record DashPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DashPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                        "quasium", "smokestep_dash"));
        public static final StreamCodec<ByteBuf, DashPacket> STREAM_CODEC =
                StreamCodec.unit(new DashPacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(DashPacket packet, IPayloadContext context) {
            // The work is queued to the main thread, and only a server player dashes.
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) dash(player);
            });
        }
    }

    public record ReadyPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ReadyPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                        "quasium", "smokestep_ready"));
        public static final StreamCodec<ByteBuf, ReadyPacket> STREAM_CODEC =
                StreamCodec.unit(new ReadyPacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(ReadyPacket packet, IPayloadContext context) {
            // Zero makes ticksLeft report ready on the next check.
            context.enqueueWork(() -> clientReadyAt = 0L);
        }
    }

    /**
     * Server ready times by UUID, held only in memory. A missing entry means ready.
     */
    private static final Map<UUID, Long> READY_AT = new HashMap<>();

    private Smokestep() {}

    public static boolean canDash(Player player) {
        // The wearer must be airborne and not swimming, riding, creative-flying, climbing or
        // gliding.
        return player.getItemBySlot(EquipmentSlot.FEET).has(RitualRegistry.SMOKESTEP.get())
                && !player.onGround() && !player.isInWater() && !player.isInLava()
                && !player.isPassenger() && !player.getAbilities().flying
                && !player.onClimbable() && !player.isFallFlying();
    }

    public static Vec3 impulse(Player player) {
        // The vertical part of the look is dropped. Looking almost straight up or down leaves a
        // length under 1.0E-6, and the dash becomes pure lift.
        Vec3 horizontal = player.getLookAngle().multiply(1, 0, 1);
        Vec3 forward = horizontal.lengthSqr() < 1.0E-6
                ? Vec3.ZERO
                : horizontal.normalize().scale(ConfigArgs.synced(RitualConfig.SMOKESTEP_DASH_SPEED));
        // Lift is always the configured value, whatever the pitch.
        return new Vec3(forward.x, ConfigArgs.synced(RitualConfig.SMOKESTEP_DASH_LIFT), forward.z);
    }

    public static int cooldownTicks() {
        // Seconds become ticks, so 3 seconds gives 60.
        return ConfigArgs.synced(RitualConfig.SMOKESTEP_DASH_COOLDOWN_SEC) * 20;
    }

    /**
     * The client's copy of the ready game time, where 0 means ready.
     */
    private static volatile long clientReadyAt;

    public static float cooldownLeft(Player player) {
        if (!player.getItemBySlot(EquipmentSlot.FEET).has(RitualRegistry.SMOKESTEP.get())) return 0;
        long ready = player.level().isClientSide
                ? clientReadyAt
                : READY_AT.getOrDefault(player.getUUID(), 0L);
        // Example: a cooldown of 60 ticks with 15 left gives 0.25.
        return (float) ticksLeft(ready, player.level().getGameTime()) / cooldownTicks();
    }

    public static void resetCooldown(ServerPlayer player) {
        // With the entry gone, dash falls back to Long.MIN_VALUE and allows the next dash.
        READY_AT.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new ReadyPacket());
    }

    public static boolean clientDash(long now) {
        // During cooldown it returns false and changes nothing. Otherwise it starts a new local
        // cooldown from now.
        if (ticksLeft(clientReadyAt, now) > 0) return false;
        clientReadyAt = now + cooldownTicks();
        return true;
    }

    // A wait longer than a full cooldown counts as stale and is ignored.
    private static long ticksLeft(long ready, long now) {
        long left = ready - now;
        // With a 60-tick cooldown, 200 left gives 0, 30 left gives 30, and −5 gives 0.
        if (left > cooldownTicks()) return 0;
        return Math.max(0, left);
    }

    public static boolean dash(ServerPlayer player) {
        long now = player.level().getGameTime();
        // The server compares the raw ready time, without the stale rule.
        if (!canDash(player) || now < READY_AT.getOrDefault(player.getUUID(), Long.MIN_VALUE)) {
            return false;
        }
        // The cooldown is recorded before the motion is applied.
        READY_AT.put(player.getUUID(), now + cooldownTicks());

        player.setDeltaMovement(impulse(player));
        // Marks the new velocity to be sent to the client.
        player.hurtMarked = true;
        // Clears the fall distance built up so far, so a dash also cancels pending fall damage.
        player.resetFallDistance();

        ServerLevel level = player.serverLevel();
        Vec3 feet = player.position();
        // 16 cloud puffs in a 0.7-block ring at the feet.
        for (int i = 0; i < RING_PUFFS; i++) {
            double angle = Math.PI * 2 * i / RING_PUFFS;
            level.sendParticles(ParticleTypes.CLOUD,
                    feet.x + Math.cos(angle) * 0.7, feet.y, feet.z + Math.sin(angle) * 0.7,
                    1, 0, 0, 0, 0.01);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 0.6F, 1.4F);
        SmokecraftTrigger.fire(player, "smokestep_dash");
        return true;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the entry, so a player who logs back in starts with the dash ready.
        READY_AT.remove(event.getEntity().getUUID());
    }
}
