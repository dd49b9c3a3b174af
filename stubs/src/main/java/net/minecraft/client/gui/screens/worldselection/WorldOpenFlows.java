// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

// Creating a world from the title screen: the host's starter starts the integrated server with it; a host whose world
// already runs (no starter) only closes the screen.
public class WorldOpenFlows {
    private static Starter starter;

    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options, Function<RegistryAccess, WorldDimensions> dimensions, Screen lastScreen) {
        this.minecraft.setScreen(null);
        if (starter != null) starter.start(settings, options, dimensions);
    }

    // Host hook: what starts the integrated server with a new world.
    public static void setStarter(Starter starter) {
        WorldOpenFlows.starter = starter;
    }

    public interface Starter {
        void start(LevelSettings settings, WorldOptions options, Function<RegistryAccess, WorldDimensions> dimensions);
    }
}
