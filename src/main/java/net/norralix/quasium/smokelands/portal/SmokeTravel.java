package net.norralix.quasium.smokelands.portal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.api.KaifComaEvent;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsSounds;

import org.jetbrains.annotations.Nullable;

/**
 * The ways into the Smokelands and the way back: through a lit portal with enough kaif, or by falling through during
 * a kaif coma while carrying the hook.
 */
@EventBusSubscriber(modid = "quasium")
public final class SmokeTravel {
    /** The item that lets a coma carry the player into the Smokelands. */
    public static final ResourceLocation HOOK = ResourceLocation.fromNamespaceAndPath("quasium", "smokeland_hook");

    public static final String NOT_READY = "quasium.message.quasium_ore.low_kaif";

    /** Where the player left from, so the way back returns them there. */
    private static final String RETURN = "QuasiumSmokelandsReturn";

    /**
     * The game time at which the last recorded coma ends.
     */
    private static final String COMA_UNTIL = "QuasiumComaUntil";

    /** How far behind where the player stood, against their look direction, the way back lands them. */
    private static final double STEP_BACK = 1.5;

    private SmokeTravel() {
    }

    /** Why {@code player} may not enter a portal, or nothing if they may. */
    public static Optional<Component> refusal(final ServerPlayer player) {
        // Leaving the Smokelands needs no kaif.
        if (SmokelandsDimension.contains(player.level())) {
            return Optional.empty();
        }
        // Either enough kaif or a coma with the hook lets the player through.
        if (PlayerKaifData.getKaifValue(player) >= SmokelandsConfig.PORTAL_KAIF.get() || fallsThrough(player)) {
            return Optional.empty();
        }
        return Optional.of(Component.translatable(NOT_READY));
    }

    /** Whether a coma carries the player into the Smokelands: they are in one and carry the hook. */
    public static boolean fallsThrough(final ServerPlayer player) {
        return inComa(player) && hasHook(player);
    }

    /** Whether the coma last recorded for the player is still running. */
    public static boolean inComa(final ServerPlayer player) {
        // A missing value reads as 0, so a player with no recorded coma is not in one.
        return player.level().getGameTime() < player.getPersistentData().getLong(COMA_UNTIL);
    }

    public static boolean hasHook(final Player player) {
        Item hook = BuiltInRegistries.ITEM.get(HOOK);
        // An unregistered id resolves to air, and the check keeps air from matching empty slots.
        return hook != Items.AIR && player.getInventory().hasAnyMatching(stack -> stack.is(hook));
    }

    /** Records until when the player is in a coma, and sends them into the Smokelands if they fall through. */
    @SubscribeEvent
    public static void onComa(final KaifComaEvent event) {
        ServerPlayer player = event.player();
        // Recorded before any check, so inComa holds for the whole coma even when this coma
        // doesn't carry the player over.
        player.getPersistentData().putLong(COMA_UNTIL, player.level().getGameTime() + event.durationTicks());
        // A coma inside the Smokelands carries the player nowhere.
        if (!fallsThrough(player) || SmokelandsDimension.contains(player.level())) {
            return;
        }
        DimensionTransition transition = transition(player.serverLevel(), player);
        if (transition == null) {
            return;
        }
        SmokecraftTrigger.fire(player, "smokelands_coma");
        player.displayClientMessage(Component.translatable("quasium.smokelands.fell_through"), true);
        player.changeDimension(transition);
    }

    /**
     * Where a trip from {@code from} leads: back home out of the Smokelands, otherwise to a portal in the Smokelands.
     * Nothing if the Smokelands aren't loaded.
     */
    @Nullable
    public static DimensionTransition transition(final ServerLevel from, final ServerPlayer player) {
        if (SmokelandsDimension.contains(from)) {
            return home(player);
        }

        ServerLevel smokelands = player.server.getLevel(SmokelandsDimension.LEVEL);
        if (smokelands == null) {
            return null;
        }
        // Saved only on the way in. Each trip overwrites the last record.
        remember(player);

        // The arrival uses the same block X and Z, unscaled.
        BlockPos arrival = SmokeArrival.arrive(smokelands, player.blockPosition());
        // Arrives with no velocity, keeping the player's facing.
        return new DimensionTransition(smokelands, Vec3.atBottomCenterOf(arrival), Vec3.ZERO,
                player.getYRot(), player.getXRot(), SmokeTravel::arrived);
    }

    /**
     * Back to where the player left from, or to the overworld if that dimension is missing or is the Smokelands
     * itself.
     */
    private static DimensionTransition home(final ServerPlayer player) {
        CompoundTag record = player.getPersistentData().getCompound(RETURN);

        ResourceLocation id = ResourceLocation.tryParse(record.getString("dimension"));
        // An id that doesn't parse or names no loaded level sends the player to the overworld.
        ServerLevel destination = id == null ? null : player.server.getLevel(ResourceKey.create(Registries.DIMENSION, id));

        if (destination == null || SmokelandsDimension.contains(destination)) {
            return new DimensionTransition(player.server.overworld(), player, SmokeTravel::arrived);
        }
        return new DimensionTransition(destination,
                new Vec3(record.getDouble("x"), record.getDouble("y"), record.getDouble("z")),
                Vec3.ZERO, record.getFloat("yaw"), 0.0F, SmokeTravel::arrived);
    }

    /** Records where the player leaves from, looking back the way they came. */
    private static void remember(final ServerPlayer player) {
        // Only the horizontal part of the look counts.
        Vec3 flat = player.getLookAngle().multiply(1, 0, 1);
        // Looking almost straight up or down leaves a flat length under 0.01, which is too short
        // to normalize. The player's own position is kept instead.
        Vec3 standAt = flat.lengthSqr() < 1.0E-4 ? player.position()
                : player.position().subtract(flat.normalize().scale(STEP_BACK));

        CompoundTag record = new CompoundTag();
        record.putString("dimension", player.level().dimension().location().toString());
        record.putDouble("x", standAt.x);
        record.putDouble("y", standAt.y);
        record.putDouble("z", standAt.z);
        // Turned around to face back the way they came. For example, a yaw of 90 is stored as 270.
        record.putFloat("yaw", player.getYRot() + 180.0F);

        player.getPersistentData().put(RETURN, record);
    }

    /** Places vanilla's portal ticket and plays the travel sound. */
    private static void arrived(final Entity entity) {
        // Keeps vanilla's portal ticket so the chunk around the arrival is held loaded.
        DimensionTransition.PLACE_PORTAL_TICKET.onTransition(entity);
        entity.level().playSound(null, entity.blockPosition(), SmokelandsSounds.PORTAL_TRAVEL.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /** Fires the advancement trigger when a player arrives in the Smokelands. */
    @SubscribeEvent
    public static void onChangedDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
        // Resource keys are interned, so == compares them correctly.
        if (event.getTo() == SmokelandsDimension.LEVEL && event.getEntity() instanceof ServerPlayer player) {
            SmokecraftTrigger.fire(player, "smokelands_enter");
        }
    }
}
