/*
 * Hooks Smokecraft into the NeoForge event bus. Reload listeners load note profiles, note rules
 * and spells from data; the note derivation is refreshed when the server starts and on each full
 * datapack sync, and the current data packet is then sent to one player or to everyone. Magic data
 * is synced on login and respawn, and per-player state is dropped on logout. The other handlers
 * apply zones, aromas and the heavy effect to mob targeting, phantoms, visibility and fall damage.
 */
package net.norralix.quasium.magic;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerSpawnPhantomsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.network.SmokecraftDataPacket;
import net.norralix.quasium.network.SmokecraftDataTask;

/**
 * Event handlers for Smokecraft: data reloading and syncing, player lifecycle and the
 * effects of zones and aromas on mobs.
 */
@EventBusSubscriber(modid = "quasium")
public final class SmokecraftEvents {
    private SmokecraftEvents() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new CodecDataLoader<>("note_profile", NoteProfile.CODEC, NoteProfiles::set));
        event.addListener(new CodecDataLoader<>("note_rule", NoteRule.FILE_CODEC, NoteRules::set));
        event.addListener(new CodecDataLoader<>("spell", Spell.CODEC, Spells::set));
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        NoteDerivation.refresh(event.getServer());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A null player means a whole-server reload rather than one joining player, so the
        // derivation is refreshed here, before the packet is built.
        if (event.getPlayer() == null) {
            NoteDerivation.refresh(event.getPlayerList().getServer());
        }

        SmokecraftDataPacket packet = SmokecraftDataPacket.current();
        if (event.getPlayer() != null) {
            // The empty array means no extra payloads go with the packet.
            PacketDistributor.sendToPlayer(event.getPlayer(), packet, new CustomPacketPayload[0]);
        } else {
            PacketDistributor.sendToAllPlayers(packet, new CustomPacketPayload[0]);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerMagicData.sync(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerMagicData.sync(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Each registry drops this player's state, so a later login starts fresh.
        SmokeCasting.forget(event.getEntity().getUUID());
        PlayerZones.forget(event.getEntity().getUUID());
        AromaEffects.forget(event.getEntity().getUUID());
    }

    /**
     * Mobs don't target a player inside a smoke screen or hidden by an aroma.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A null target means the mob is dropping its target, so there is nothing to block.
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (target == null) {
            return;
        }
        // The && binds tighter than ||: the screen check applies to any living target, and the
        // aroma check only to players. Cancelling keeps the mob's current target.
        if (SpellActions.isPlayerInScreen(target)
                || target instanceof Player player && AromaEffects.hidesFromMobs(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side players are ticked, so zone and evening state advance only on the
        // server.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerZones.tick(player);
        CozyEvening.tick(player);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity().hasEffect(ModEffects.HEAVY)) {
            // The config is a percentage that scales the existing multiplier. For example, 50
            // turns 1.0 into 0.5, and 200 doubles the damage.
            event.setDamageMultiplier(event.getDamageMultiplier() * Config.HEAVY_FALL_DAMAGE_PCT.getAsInt() / 100.0F);
        }
    }

    @SubscribeEvent
    public static void onPhantoms(PlayerSpawnPhantomsEvent event) {
        // Any tier above zero, meaning inside any zone, denies phantom spawning for this player.
        if (PlayerZones.tier(event.getEntity()) > 0) {
            event.setResult(PlayerSpawnPhantomsEvent.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (event.getEntity() instanceof Player player && PlayerZones.tier(player) > 0) {
            // The percentage lowers how visible the player is. For example, 30 gives a factor of
            // 0.7, and 100 gives 0.0.
            event.modifyVisibility(1.0 - Config.ZONE_AGGRO_REDUCTION_PCT.getAsInt() / 100.0);
        }
    }

    public static void onRegisterConfigurationTasks(RegisterConfigurationTasksEvent event) {
        // Queues the data task on the connecting player's listener during configuration.
        event.register(new SmokecraftDataTask(event.getListener()));
    }
}
