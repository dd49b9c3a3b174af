/*
 * Runs the kaif, flavorpreference and golem mood commands through Kit.command against players and
 * clay golems set up at positions from Kit.spot, then checks both the reply lines it returns and
 * the state the command changed. Each reply is matched as a translation key followed by its
 * arguments in square brackets, so expected strings are built from the key, the player's name and
 * the values read back from the data classes. Each test makes its own player or golem.
 */
package net.norralix.quasium.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.Kit;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemMood;

import org.junit.jupiter.api.Test;

class CommandJobsTest {

    /** Job 78: /kaif sets a player's kaif, adds to it up to the top and reads it. */
    @Test
    void kaifCommandSetsAndReadsKaif() {
        ServerPlayer player = Kit.player(Kit.spot());
        String name = player.getGameProfile().getName();
        // Setting 25 first gives the add a known base; the reply expected from get names MAX_KAIF,
        // so adding 500 to 25 must stop at the top rather than reach 525.
        Kit.command("kaif set " + name + " 25");
        assertEquals(25, PlayerKaifData.getKaifValue(player));
        Kit.command("kaif add " + name + " 500");
        assertEquals(List.of("commands.quasium.kaif.get[" + name + ", " + PlayerKaifData.MAX_KAIF + "]"), Kit.command("kaif get " + name));
    }

    /** Job 79: /flavorpreference lists a player's 21 flavour scores, or reports one with its liked state. */
    @Test
    void flavorPreferenceCommandReportsScores() {
        ServerPlayer player = Kit.player(Kit.spot());
        String name = player.getGameProfile().getName();

        List<String> all = Kit.command("flavorpreference " + name);
        assertEquals(1 + PlayerFlavorPreferenceData.FLAVORS.size(), all.size(), "a header and one line a flavour");
        // The score is read back from PlayerFlavorPreferenceData rather than fixed, because the
        // test never sets it; the matching list line is that score, a space, then the flavour's
        // translation key.
        int mint = PlayerFlavorPreferenceData.score(player, "mint");
        assertTrue(all.contains(mint + " quasium.flavor.mint"), String.valueOf(all));

        List<String> one = Kit.command("flavorpreference " + name + " mint");
        // The reply key depends on the score: above zero gives the liked key, zero or below the
        // plain score key, so the expected line follows the same rule whatever score the player
        // starts with.
        String key = mint > 0 ? "commands.quasium.flavor_preference.liked" : "commands.quasium.flavor_preference.score";
        assertEquals(List.of(key + "[" + name + ", quasium.flavor.mint, " + mint + "]"), one);
    }

    /** Job 80: /golem mood sets a golem's meter and state and resets it. */
    @Test
    void golemCommandSetsAndResetsMood() {
        BlockPos pos = Kit.spot();
        // The golem is created, positioned at the block's centre and added to the level by hand,
        // so the command can target it by its UUID string.
        ClayGolemEntity golem = ClayGolems.CLAY_GOLEM.get().create(Kit.level());
        golem.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        Kit.level().addFreshEntity(golem);
        String target = "golem mood " + golem.getStringUUID();

        // After meter 40 the state still reads GolemMood.BEST; the next step sets the state
        // directly and then checks that the meter is left at 40.
        Kit.command(target + " meter 40");
        assertEquals(40F, golem.mood().meter());
        assertEquals(GolemMood.BEST, golem.mood().state());
        Kit.command(target + " state 3");
        // moodState() on the golem is checked next to mood().state(), so the two reads must agree
        // after the command.
        assertTrue(golem.mood().state() == 3 && golem.moodState() == 3 && golem.mood().meter() == 40F,
                "the state changes, the face follows and the meter stays");
        // reset must restore both fields at once: the state to BEST and the meter to
        // GolemMood.FULL.
        Kit.command(target + " reset");
        assertTrue(golem.mood().state() == GolemMood.BEST && golem.mood().meter() == GolemMood.FULL);
    }

    /** Command rules: /golem mood only changes worker golems and refuses a meter past full; /flavorpreference needs a player. */
    @Test
    void commandRules() {
        ServerPlayer player = Kit.player(Kit.spot());
        // A player's UUID is a well-formed target but not a clay golem, and the command then
        // returns an empty list, not even an error line.
        assertEquals(List.of(), Kit.command("golem mood " + player.getStringUUID() + " reset"), "a player is no golem");

        BlockPos pos = Kit.spot();
        ClayGolemEntity golem = ClayGolems.CLAY_GOLEM.get().create(Kit.level());
        golem.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        Kit.level().addFreshEntity(golem);
        // The meter is set to 40 first, so the refused 150 can be shown to leave it where it was.
        Kit.command("golem mood " + golem.getStringUUID() + " meter 40");
        List<String> refused = Kit.command("golem mood " + golem.getStringUUID() + " meter 150");
        assertEquals(1, refused.size(), "a meter past full is an error: " + refused);
        assertEquals(40F, golem.mood().meter(), "and changes nothing");
        // State 9 also comes back as one reply line, and the state stays BEST, since only the
        // meter was changed before.
        assertEquals(1, Kit.command("golem mood " + golem.getStringUUID() + " state 9").size(), "so is a state past the worst");
        assertEquals(GolemMood.BEST, golem.mood().state());

        // Without a player name the command answers with a single line.
        assertEquals(1, Kit.command("flavorpreference").size(), "the console has no flavours of its own");
    }
}
