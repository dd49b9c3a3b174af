// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    private static final Map<FakePlayerKey, FakePlayer> FAKE_PLAYERS = new HashMap<>();

    private record FakePlayerKey(ServerLevel level, GameProfile username) {
    }

    public static FakePlayer getMinecraft(ServerLevel level) {
        return get(level, MINECRAFT);
    }

    /** One fake player per level and profile, made on first use. */
    public static FakePlayer get(ServerLevel level, GameProfile username) {
        return FAKE_PLAYERS.computeIfAbsent(new FakePlayerKey(level, username), key -> new FakePlayer(key.level(), key.username()));
    }

    public static void unloadLevel(ServerLevel level) {
        FAKE_PLAYERS.keySet().removeIf(key -> key.level() == level);
    }
}
