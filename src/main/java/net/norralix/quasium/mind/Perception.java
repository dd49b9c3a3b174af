/*
 * Raises perception research keys in the player's mind data. A scan goes to the mob key or the
 * item key according to its flag, and ruins and the mirror each have their own key. On login,
 * every stored scan is replayed through the same path.
 */
package net.norralix.quasium.mind;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.magic.NoteProfile;
import net.norralix.quasium.magic.NoteProfiles;

/**
 * Perception research: scanned items and mobs, seen ruins and the mirror.
 */
@EventBusSubscriber(modid = "quasium")
public final class Perception {

    private Perception() {} // hidden
    public static final String ITEMS = "perceived_items";
    public static final String MOBS = "perceived_mobs";
    public static final String RUINS = "perceived_ruins";
    public static final String MIRROR = "mirror_seen";

    public static void scanned(ServerPlayer player, boolean entity) {
        MindData.raise(player, entity ? MOBS : ITEMS);
    }

    public static void sawRuins(ServerPlayer player) {
        MindData.raise(player, RUINS);
    }

    /**
     * Replays the player's stored scans on login so the perception research
     * reflects them.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Each stored scan key is parsed as a resource location; keys that don't parse, or that
        // have no note profile, are skipped, so only profiled ids count toward items or mobs.
        for (String key : PlayerMagicData.getScanned(player)) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            NoteProfile profile = id == null ? null : NoteProfiles.get(id);
            if (profile != null) scanned(player, profile.isEntity());
        }
    }

}
