package net.norralix.quasium.smokelands.world;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;

/**
 * Progress toward the smoke portal: fires the {@code ruined_portal} smokecraft
 * trigger while a player stands in a ruined portal in the overworld, and on
 * login carries an earned {@code progression/obtained_anvil} over into
 * {@code progression/smoke_portal}.
 */
@EventBusSubscriber(modid = "quasium")
public final class SmokePortalUnlock
{
    /** How often, in ticks, to check where the player stands. */
    private static final int LOOK_EVERY = 20;

    /** The advancement whose completion carries over into {@link #SMOKE_PORTAL}. */
    private static final ResourceLocation DRIED_QUASIUM =
        ResourceLocation.fromNamespaceAndPath("quasium", "progression/obtained_anvil");

    private static final ResourceLocation SMOKE_PORTAL =
        ResourceLocation.fromNamespaceAndPath("quasium", "progression/smoke_portal");

    /** The criterion of {@link #SMOKE_PORTAL} awarded by {@link #carryOver}. */
    private static final String DRIED_QUASIUM_CRITERION = "has_quasium_block";

    private SmokePortalUnlock() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The check runs once a second, and spectators never fire the trigger.
        if (player.tickCount % LOOK_EVERY != 0 || player.isSpectator()) return;

        // Only the overworld's ruined portals count.
        if (player.level().dimension() != Level.OVERWORLD) return;

        // Standing inside a piece of a ruined portal structure fires the trigger.
        if (player.serverLevel().structureManager()
            .getStructureWithPieceAt(player.blockPosition(),
                structure -> structure.is(SmokelandsWorldgen.RUINED_PORTAL_KEY)).isValid())
        {
            // This fires on every check while the player stays inside a piece, not just once on
            // entry.
            SmokecraftTrigger.fire(player, "ruined_portal");
        }
    }

    /** Reconciles the portal advancement whenever a player logs in — see {@link #carryOver}. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        carryOver(player);
    }

    /**
     * Awards {@link #SMOKE_PORTAL}'s criterion to a player who has completed
     * {@link #DRIED_QUASIUM} but not yet {@link #SMOKE_PORTAL}. Does nothing if
     * either advancement is missing.
     */
    public static void carryOver(ServerPlayer player)
    {
        AdvancementHolder driedQuasium = player.server.getAdvancements().get(DRIED_QUASIUM);
        AdvancementHolder smokePortal = player.server.getAdvancements().get(SMOKE_PORTAL);
        // Either advancement may be absent from the loaded set, for example removed by a datapack.
        if (driedQuasium == null || smokePortal == null) return;

        PlayerAdvancements advancements = player.getAdvancements();

        if (!advancements.getOrStartProgress(driedQuasium).isDone()) return;
        // An already-completed portal advancement makes this a no-op on every later login.
        if (advancements.getOrStartProgress(smokePortal).isDone()) return;

        // This grants one criterion. The advancement completes only if no other criteria are left.
        advancements.award(smokePortal, DRIED_QUASIUM_CRITERION);
    }
}
