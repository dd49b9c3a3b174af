package net.norralix.quasium.smokelands.storm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;

/** Syncs the storm to the client and deflects the aim of players who cast in it. */
@EventBusSubscriber(modid = "quasium")
public final class StormEvents {
    private StormEvents() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only the server's Smokelands levels advance the storm.
        if (event.getLevel() instanceof ServerLevel level
                && SmokelandsDimension.contains(level)) {
            CinderStorm.of(level).tick(level);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // raging() is false outside the Smokelands, so a client that logs in anywhere else is
            // told there is no storm.
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sent for the level the player arrives in, so leaving the Smokelands clears the storm
            // on that client.
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A respawn can land in another level, so the client is told the storm state there.
            sync(player);
        }
    }

    private static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new StormStatePacket(CinderStorm.raging(player.serverLevel())));
    }

    /**
     * While a storm rages, a cast may miss: by the configured chance, the caster's
     * aim is turned wide.
     */
    @SubscribeEvent
    public static void onCast(SmokeCastEvent event) {
        ServerPlayer player = event.player();
        if (!CinderStorm.raging(player.serverLevel())) {
            return;
        }
        // nextInt(100) gives 0 to 99. A setting of 25 misses 25 casts in 100, 0 never misses, and
        // 100 or more always misses.
        if (player.getRandom().nextInt(100) < SmokelandsConfig.STORM_CAST_MISS_PCT.get()) {
            deflect(player);
        }
    }

    /** Turn the caster's aim wide, remembering the original aim for {@link #restore}. */
    public static void deflect(ServerPlayer player) {
        // The miss falls between 25 and 45 degrees, turned left or right at random.
        float miss = MIN_MISS_DEGREES + player.getRandom().nextFloat() * EXTRA_MISS_DEGREES;
        // putIfAbsent keeps the first aim if the player is deflected twice before restore. The
        // player then returns to where they really aimed.
        DEFLECTED.putIfAbsent(player.getUUID(), player.getYRot());
        player.setYRot(player.getYRot() + (player.getRandom().nextBoolean() ? miss : -miss));
        player.displayClientMessage(Component.translatable("quasium.smokelands.storm_miss"), true);
    }

    /** Turn a deflected player's aim back, so only this one tick is thrown. */
    public static void restore(ServerPlayer player) {
        // remove makes the restore happen once. A player who was not deflected is left untouched.
        Float aimed = DEFLECTED.remove(player.getUUID());
        if (aimed != null) {
            player.setYRot(aimed);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Restoring in the Post phase keeps the turned aim for the rest of this tick only.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Undo any deflection once the player's tick is done.
            restore(player);
        }
    }

    /** Minimum miss, in degrees. */
    private static final float MIN_MISS_DEGREES = 25f;
    /** Extra scatter on top of the minimum. */
    private static final float EXTRA_MISS_DEGREES = 20f;

    private static final Map<UUID, Float> DEFLECTED = new HashMap<>();
}
