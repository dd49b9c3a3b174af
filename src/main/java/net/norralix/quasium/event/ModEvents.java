/*
 * These server-side player event handlers cover the kaif value, logout cleanup, syncing on login,
 * respawn and datapack reload, carrying data across clone, and command registration. The per-tick
 * handler stores game-time stamps in the player's persistent data to pace periodic steps. During
 * overdose it decays kaif quickly; otherwise it decays positive kaif and recovers negative kaif
 * toward zero. While kaif is negative it applies nausea, and it then hands off to the overdose and
 * ability ticks. Every persistent key starting with "Quasium", including these stamps, is copied
 * on clone, so the pacing survives death; respawn then pushes the kept values to the client.
 */
package net.norralix.quasium.event;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.command.FlavorPreferenceCommand;
import net.norralix.quasium.command.GolemCommand;
import net.norralix.quasium.command.KaifCommand;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.data.KaifAbilitiesHandler;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOreLuckData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.mind.KaifDecay;
import net.norralix.quasium.network.ProgressionArticlesSyncPacket;
import net.norralix.quasium.progression.BookRewards;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.manager.ProgressionArticleManager;
import net.norralix.quasium.tea.VigorEffect;

@EventBusSubscriber(modid = "quasium")
public class ModEvents {

    /**
     * Each key stores the game time of the last step. A missing key reads 0, so the first step
     * fires once game time reaches the interval. The "Quasium" prefix makes onPlayerClone carry
     * these keys over.
     */
    private static final String LAST_KAIF_DECREASE_TICK_KEY = "QuasiumLastKaifDecreaseTick";
    private static final String LAST_KAIF_RECOVERY_TICK_KEY = "QuasiumLastKaifRecoveryTick";
    private static final String LAST_NEGATIVE_KAIF_NAUSEA_TICK_KEY = "QuasiumLastNegativeKaifNauseaTick";

    private static final int KAIF_DECREASE_INTERVAL_TICKS = 200; // 10 seconds (20 ticks per second)
    private static final int KAIF_RECOVERY_INTERVAL_TICKS = 600; // 30 seconds
    private static final int KAIF_OVERDOSE_DECAY_INTERVAL_TICKS = 100; // 5 seconds during overdose
    private static final int NEGATIVE_KAIF_NAUSEA_INTERVAL_TICKS = 300; // every 15 seconds while negative

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        // Only server-side players are handled; every other entity tick returns at once.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;

        long currentTick = player.level().getGameTime();
        int currentKaif = PlayerKaifData.getKaifValue(player);
        boolean isOverdosed = PlayerOverdoseData.isOverdosed(player);

        // Overdose replaces normal decay and recovery with a loss of 2 kaif every 100 ticks. While
        // VigorEffect pauses it, the stamp is not updated, so the loss fires at once when the
        // pause ends.
        if (isOverdosed) {
            long lastOverdoseDecayTick = player.getPersistentData().getLong("QuasiumLastOverdoseDecayTick");
            if (currentTick - lastOverdoseDecayTick >= KAIF_OVERDOSE_DECAY_INTERVAL_TICKS
                    && !VigorEffect.pausesOverdose(player)) {
                PlayerKaifData.subtractKaif(player, 2);
                player.getPersistentData().putLong("QuasiumLastOverdoseDecayTick", currentTick);
            }
        } else {
            long lastDecreaseTick = player.getPersistentData().getLong(LAST_KAIF_DECREASE_TICK_KEY);
            // Integer maths: seated at 50 with a KaifDecay of 80 gives 50 * 80 / 100 = 40 percent
            // of the normal rate.
            int decayPct = (SeatEntity.isSeated(player)
                    ? Config.SEATED_KAIF_DECAY_PCT.getAsInt()
                    : 100) * KaifDecay.percent(player) / 100;
            // The interval is inversely proportional: 40 percent gives 200 * 100 / 40 = 500 ticks,
            // and 200 percent gives 100 ticks. Zero or below gives Long.MAX_VALUE, which the
            // elapsed time never reaches, so decay stops.
            long decayInterval = decayPct <= 0
                    ? Long.MAX_VALUE
                    : (long) KAIF_DECREASE_INTERVAL_TICKS * 100 / decayPct;
            if (currentTick - lastDecreaseTick >= decayInterval) {
                // Positive kaif only decays while the player is outside any zone tier
                if (currentKaif > 0 && PlayerZones.tier(player) == 0) {
                    PlayerKaifData.subtractKaif(player, 1);
                }
                // The stamp moves on even when nothing was subtracted, so after leaving a zone the
                // player waits up to one full interval before decay.
                player.getPersistentData().putLong(LAST_KAIF_DECREASE_TICK_KEY, currentTick);
            }

            long lastRecoveryTick = player.getPersistentData().getLong(LAST_KAIF_RECOVERY_TICK_KEY);
            // Recovery keeps its own 600-tick stamp apart from decay, adding 1 to negative kaif
            // until it reaches zero.
            if (currentTick - lastRecoveryTick >= KAIF_RECOVERY_INTERVAL_TICKS) {
                if (currentKaif < 0) {
                    PlayerKaifData.addKaif(player, 1);
                }
                player.getPersistentData().putLong(LAST_KAIF_RECOVERY_TICK_KEY, currentTick);
            }

        }

        // Read again because the steps above may have changed kaif during this tick.
        currentKaif = PlayerKaifData.getKaifValue(player);
        if (currentKaif < 0) {
            long lastNauseaTick = player.getPersistentData().getLong(LAST_NEGATIVE_KAIF_NAUSEA_TICK_KEY);
            if (currentTick - lastNauseaTick >= NEGATIVE_KAIF_NAUSEA_INTERVAL_TICKS) {
                // Both scale with how negative kaif is. For example, -23 gives amplifier 23 / 10 =
                // 2 and 100 + 23 * 5 = 215 ticks; the amplifier is capped at 4.
                int nauseaAmplifier = Math.min(Math.abs(currentKaif) / 10, 4);
                int durationTicks = 100 + Math.abs(currentKaif) * 5; // extends slightly as kaif goes lower

                player.addEffect(new MobEffectInstance(
                        MobEffects.CONFUSION,
                        durationTicks,
                        nauseaAmplifier
                ));
                player.getPersistentData().putLong(LAST_NEGATIVE_KAIF_NAUSEA_TICK_KEY, currentTick);
            }
        }

        // The overdose check and ability tick need a ServerPlayer and run every tick, whatever the
        // timers above do.
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerOverdoseData.tickCheck(serverPlayer);
            KaifAbilitiesHandler.tick(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        Player player = event.getEntity();

        // Clean up Kaif overdose tracking
        PlayerOverdoseData.onLogout(player.getUUID());

        // Save and stop backpack hookah
        BackpackHookahState backpackState = BackpackHookahState.getState(player.getUUID());
        // The in-memory state is stopped if puffing, written to the player and then removed, so
        // nothing keeps ticking for a player who has left.
        if (backpackState != null) {
            if (backpackState.isPuffing()) {
                backpackState.stopPuffing();
            }
            backpackState.saveToPlayer();
            BackpackHookahState.removeState(player.getUUID());
        }

        // Clean up traditional hookah connections
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        // Only connections within 32 blocks of the player's block position are found. The null
        // check avoids calling equals on a connection with no attached player.
        List<HookahConnectionEntity> connections = serverLevel.getEntitiesOfClass(
                HookahConnectionEntity.class,
                new AABB(player.blockPosition()).inflate(32),
                h -> h.getAttachedPlayerUUID() != null && h.getAttachedPlayerUUID().equals(player.getUUID())
        );

        for (HookahConnectionEntity connection : connections) {
            // Puffing is stopped only when the linked block still holds a HookahBlockEntity; the
            // connection is discarded either way.
            if (connection.getHookahBlockPos() != null) {
                var be = serverLevel.getBlockEntity(connection.getHookahBlockPos());
                if (be instanceof HookahBlockEntity hookahBE) {
                    connection.stopPuffing(hookahBE, player);
                }
            }
            connection.discard();
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        // Pushes kaif, tobacco and ore-luck data to the client that just joined.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            PlayerKaifData.syncOnLogin(serverPlayer);
            PlayerTobaccoData.syncOnLogin(serverPlayer);
            PlayerOreLuckData.syncOnLogin(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Re-send book reward state to the affected players
        event.getRelevantPlayers().forEach(BookRewards::sync);

        // Sync progression articles to clients
        ProgressionArticleManager manager = QuasiumMod.getProgressionArticleManager();
        // This early return comes after the book-reward sync, so rewards are still re-sent when no
        // article manager exists.
        if (manager == null) {
            return; // Manager not yet initialized
        }

        // Collect all loaded articles
        java.util.List<ProgressionArticle> articles = new java.util.ArrayList<>(
            manager.getArticles().values()
        );

        // One packet holding a copy of every loaded article is built and sent to each recipient.
        ProgressionArticlesSyncPacket packet = new ProgressionArticlesSyncPacket(articles);

        // Send to relevant players
        if (event.getPlayer() != null) {
            // Single player joining
            PacketDistributor.sendToPlayer(event.getPlayer(), packet);
        } else {
            // Reload affecting all players - sync to all
            for (net.minecraft.server.level.ServerPlayer player : event.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        // Clear overdose state on respawn so player starts fresh after death
        PlayerOverdoseData.onRespawn(event.getEntity().getUUID());

        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            // Sync Kaif value after respawn (data is already preserved via onPlayerClone)
            int kaifValue = PlayerKaifData.getKaifValue(player);
            // Setting kaif to the value it already has is used here only to send it to the client.
            PlayerKaifData.setKaifValue(player, kaifValue); // Sync to client

            PlayerTobaccoData.syncOnLogin(player);
            PlayerOreLuckData.syncOnLogin(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Copies every key with the "Quasium" prefix from the old player. copy() gives the new
        // player its own tags rather than ones shared with the old entity.
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();

        for (String key : oldData.getAllKeys()) {
            if (key.startsWith("Quasium")) {
                newData.put(key, oldData.get(key).copy());
            }
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // KaifCommand registers in its constructor, while the other two use a static register
        // method.
        new KaifCommand(event.getDispatcher());
        FlavorPreferenceCommand.register(event.getDispatcher());
        GolemCommand.register(event.getDispatcher());
    }
}
