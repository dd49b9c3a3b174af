/*
 * Checks the mod's configs end to end. Each common config is loaded into a temporary directory,
 * must write its toml file with defaults, and a value edited in that file must take effect after a
 * reload; the same is done for the client config's recipe gating. A finally block reloads the
 * configs from the config directory so later tests see normal values. The last test checks that
 * ConfigArgs names are unique across their source classes and format to live values or "?".
 */
package net.norralix.quasium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.fml.config.ModConfig;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.progression.BookRewards;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigJobsTest {

    /** Job 84: the common configs are written with their defaults and read back from their toml files. */
    @Test
    void commonConfigsLoadFromTheirFiles(@TempDir Path dir) throws IOException {
        // The host's container supplies every config object; they are all pointed at the temp dir
        // and restored together.
        List<ModConfig> configs = Kit.host().container.getConfigs();
        try {
            // The temp dir starts empty, so each config writes its file from defaults, which the
            // name loop then checks.
            configs.forEach(config -> config.load(dir));
            for (String name : List.of("quasium-common.toml", "quasium-selection.toml", "quasium-ecology.toml",
                    "quasium-mind.toml", "quasium-ritual.toml", "quasium-smokelands.toml", "quasium-pages.toml",
                    "quasium-forms.toml")) {
                assertTrue(Files.exists(dir.resolve(name)), name + " is written");
            }
            ServerPlayer player = Kit.player(Kit.spot());
            // With the default price in force the new player cannot buy the copy; this is the
            // baseline the file edit changes.
            assertFalse(BookRewards.buyCopy(player, Items.APPLE), "a copy costs 5 insight by default");

            Path mind = dir.resolve("quasium-mind.toml");
            // The file is edited as text and only the mind config is reloaded, as if a user
            // changed it by hand; the assertEquals below confirms the edit took.
            Files.writeString(mind, Files.readString(mind).replace("rewardCopyInsight = 5", "rewardCopyInsight = 0"));
            configs.stream().filter(config -> config.getFileName().equals("quasium-mind.toml")).forEach(ModConfig::reload);
            assertEquals(0, MindConfig.REWARD_COPY_INSIGHT.getAsInt());
            assertTrue(BookRewards.buyCopy(player, Items.APPLE), "a free copy once the file says so");
            // The free purchase puts exactly one apple in the inventory.
            assertEquals(1, player.getInventory().countItem(Items.APPLE));
        } finally {
            // Reloading from the normal config directory restores real values whether or not the
            // asserts passed.
            configs.forEach(config -> config.load(Path.of("config")));
        }
    }

    /** Job 85: the client config's hideLockedRecipes switches recipe gating in the book and viewers. */
    @Test
    void clientConfigSwitchesRecipeGating(@TempDir Path dir) throws IOException {
        // orElseThrow fails the test at once if no CLIENT config is registered.
        ModConfig client = Kit.host().container.getConfigs().stream()
                .filter(config -> config.getType() == ModConfig.Type.CLIENT).findFirst().orElseThrow();
        try {
            client.load(dir);
            assertEquals("quasium-client.toml", client.getFileName());
            // RecipeGate is given the client's own player from Minecraft's singleton, so this
            // needs the host's running client.
            assertTrue(RecipeGate.gating(Minecraft.getInstance().player), "locked recipes are hidden by default");

            Path file = dir.resolve(client.getFileName());
            Files.writeString(file, Files.readString(file).replace("hideLockedRecipes = true", "hideLockedRecipes = false"));
            client.reload();
            assertFalse(RecipeGate.gating(Minecraft.getInstance().player));
        } finally {
            client.load(Path.of("config"));
        }
    }

    /** Config arg rules: every name the book may print lives in one config class only, reads the config, and an unknown one prints "?". */
    @Test
    void configArgRules() {
        // owners maps each name to the first class that listed it; putIfAbsent returns the earlier
        // owner on a clash, which the assert reports with both class names.
        java.util.Map<String, String> owners = new java.util.HashMap<>();
        for (Class<?> source : net.norralix.quasium.progression.ConfigArgs.SOURCES) {
            for (String name : net.norralix.quasium.progression.ConfigArgs.names(source)) {
                String other = owners.putIfAbsent(name, source.getSimpleName());
                assertEquals(null, other, name + " is in both " + other + " and " + source.getSimpleName());
            }
        }
        // format must give the same text as String.valueOf of the live value, checked for names
        // from two different source classes.
        assertEquals(String.valueOf(net.norralix.quasium.selection.SelectionConfig.HIVE_RADIUS.get()),
                net.norralix.quasium.progression.ConfigArgs.format("HIVE_RADIUS"));
        assertEquals(String.valueOf(Config.ZONE_RADIUS_T1.get()), net.norralix.quasium.progression.ConfigArgs.format("ZONE_RADIUS_T1"));
        // An unknown name formats as "?" rather than failing.
        assertEquals("?", net.norralix.quasium.progression.ConfigArgs.format("NO_SUCH_VALUE"));
    }
}
