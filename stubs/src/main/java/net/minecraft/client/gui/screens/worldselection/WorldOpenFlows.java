// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

// Creating a world from the title screen: the stand-in host starts its own world, so a request is only recorded.
public class WorldOpenFlows {
    private static String lastRequested;

    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options, Function<RegistryAccess, ?> dimensions, Screen lastScreen) {
        lastRequested = levelName;
        this.minecraft.setScreen(null);
    }

    public static String lastRequested() {
        return lastRequested;
    }
}
