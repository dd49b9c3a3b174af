/*
 * Dispatches a client-sent action name and its argument string to the handler that owns that
 * action. The argument is passed on unchanged, and the sync action ignores it.
 */
package net.norralix.quasium.mind;

import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.mind.dream.Dreams;
import net.norralix.quasium.mind.ghost.GhostDeal;
import net.norralix.quasium.mind.research.Research;

/** Routes the mind's client actions to the system that owns them. */
public final class MindActions {

    private MindActions() {}

    static void handle(ServerPlayer player, String action, String argument) {
        switch (action) {
            case "research" -> Research.study(player, argument);
            case "school" -> Research.chooseSchool(player, argument);
            case "lucid" -> Dreams.chooseLucid(player, argument);
            case "ghost" -> GhostDeal.answer(player, argument);
            case "sync" -> MindSync.send(player);
            // An unknown action name does nothing, with no reply or error.
            default -> {}
        }
    }
}
