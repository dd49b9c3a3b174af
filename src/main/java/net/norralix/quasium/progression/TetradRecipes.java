package net.norralix.quasium.progression;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Gives the spell tetrad recipe on login to players who already completed
 * the first scan advancement.
 */
@EventBusSubscriber(modid = "quasium")
public final class TetradRecipes {

    /**
     * The recipe key handed out, which also names the tetrad elsewhere.
     */
    public static final ResourceLocation TETRAD = id("spell_tetrad");

    private static final ResourceLocation FIRST_SCAN = id("smokecraft/first_scan");

    private TetradRecipes() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            carryOver(player);
        }
    }

    /** Awards the tetrad recipe when the player has completed the first scan advancement. */
    public static void carryOver(ServerPlayer player) {
        AdvancementHolder scan = player.server.getAdvancements().get(FIRST_SCAN);
        // Does nothing when the server has no first scan advancement. This check runs on every
        // login, so the award repeats each time the condition holds.
        if (scan != null && player.getAdvancements().getOrStartProgress(scan).isDone()) {
            player.awardRecipesByKey(List.of(TETRAD));
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }
}
