package net.norralix.quasium.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.Kit;
import net.norralix.quasium.data.PlayerKaifData;

import org.junit.jupiter.api.Test;

class CommandJobsTest {

    /** Job 78: /kaif sets and reads a player's kaif. */
    @Test
    void kaifCommandSetsAndReadsKaif() {
        ServerPlayer player = Kit.player(Kit.spot());
        Kit.command("kaif set " + player.getGameProfile().getName() + " 25");
        assertEquals(25, PlayerKaifData.getKaifValue(player));
    }
}
