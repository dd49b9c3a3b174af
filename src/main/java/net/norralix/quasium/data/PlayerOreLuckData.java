/*
 * Records which fortune levels a player has reached as a comma-separated string in persistent
 * data, such as "1,3". The parsed set is sent to the client on login and after each new level.
 */
package net.norralix.quasium.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.network.OreLuckDataSyncPacket;

/**
 * Holds the player's Ore Luck data, specifically a set of achieved fortune levels.
 */
public class PlayerOreLuckData {
    private static final String ACHIEVED_FORTUNE_LEVELS_KEY = "QuasiumOreAchievedFortuneLevels";

    public static Set<Integer> getAchievedFortuneLevels(Player player) {
        String data = player.getPersistentData().getString(ACHIEVED_FORTUNE_LEVELS_KEY);
        // A missing key reads as an empty string, which gives an empty set.
        if (data.isEmpty()) return new HashSet<>();

        return Arrays.stream(data.split(","))
                .map(Integer::parseInt)
                .collect(Collectors.toCollection(HashSet::new));
    }

    public static boolean addAchievedFortuneLevel(ServerPlayer serverPlayer, int fortuneLevel) {
        Set<Integer> achievedFortuneLevels = getAchievedFortuneLevels(serverPlayer);

        // A level already recorded returns false and leaves both the stored string and the client
        // untouched.
        if (achievedFortuneLevels.contains(fortuneLevel)) return false;

        achievedFortuneLevels.add(fortuneLevel);
        // The string is rewritten from a HashSet, so the order of the stored levels is not fixed.
        serverPlayer.getPersistentData().putString(ACHIEVED_FORTUNE_LEVELS_KEY,
                achievedFortuneLevels.stream().map(String::valueOf).collect(Collectors.joining(","))
        );

        syncToClient(serverPlayer);

        return true;
    }

    private static void syncToClient(ServerPlayer serverPlayer) {
        PacketDistributor.sendToPlayer(serverPlayer, new OreLuckDataSyncPacket(getAchievedFortuneLevels(serverPlayer)));
    }

    /**
     * Sends the current set to the client without changing it.
     */
    public static void syncOnLogin(ServerPlayer serverPlayer) {
        Set<Integer> achievedFortuneLevels = getAchievedFortuneLevels(serverPlayer);

        PacketDistributor.sendToPlayer(serverPlayer, new OreLuckDataSyncPacket(achievedFortuneLevels));
    }
}
