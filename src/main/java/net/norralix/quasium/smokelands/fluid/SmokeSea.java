/*
 * Runs the per-player rules of the smoke sea on the server. holds compares a player's Smokelands
 * kaif with the synced SEA_WALK_KAIF setting. SmokeBlock and SmokeFluidType also read it to pick
 * collision, swimming and drowning. Once every 20 game ticks per server level, each player is
 * checked. A player sinking in smoke loses kaif, and a held player standing on top of smoke fires
 * the smoke_sea_walk trigger.
 */
package net.norralix.quasium.smokelands.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsKaif;

@EventBusSubscriber(modid = "quasium")
public final class SmokeSea {
    private SmokeSea() {
    }

    public static boolean holds(Player player) {
        // The threshold is inclusive: a player with exactly the configured kaif is held.
        return SmokelandsKaif.of(player) >= ConfigArgs.synced(SmokelandsConfig.SEA_WALK_KAIF);
    }

    public static boolean isIn(Level level, BlockPos pos) {
        // Compares the fluid type, so both source and flowing smoke count.
        return level.getFluidState(pos).getFluidType() == SmokeFluids.TYPE.get();
    }

    public static boolean sinking(ServerPlayer player) {
        if (player.isSpectator() || holds(player)) {
            return false;
        }

        // Checks both the feet block and the eye block, so a player is sinking even when only
        // their head is in smoke.
        return isIn(player.level(), player.blockPosition())
                || isIn(player.level(), BlockPos.containing(player.getEyePosition()));
    }

    public static boolean walking(ServerPlayer player) {
        // True only when the feet block has no smoke and the block below does, which means the
        // player is standing on the surface.
        return holds(player) && !player.isSpectator()
                && isIn(player.level(), player.blockPosition().below())
                && !isIn(player.level(), player.blockPosition());
    }

    public static void tick(ServerPlayer player) {
        // Sinking needs an unheld player and walking needs a held one, so at most one branch runs.
        if (sinking(player)) {
            // Runs once per second, so the configured value is the kaif lost per second.
            PlayerKaifData.subtractKaif(player, SmokelandsConfig.SEA_SINK_KAIF_PER_SECOND.get());
        } else if (walking(player)) {
            SmokecraftTrigger.fire(player, "smoke_sea_walk");
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client levels are skipped. The modulo lets the players run only every 20th game tick of
        // each level, which is once a second at 20 ticks per second.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 20L != 0L) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            tick(player);
        }
    }
}
