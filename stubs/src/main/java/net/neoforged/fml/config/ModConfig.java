// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** A spec registered by a mod, with its type and file name. */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public static String defaultFileName(String modId, Type type) {
        return modId + "-" + type.extension() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModContainer getContainer() {
        return container;
    }

    public Path getFullPath() {
        return spec.getFile();
    }

    /** Loads (writing defaults the first time) from configDir/fileName and posts ModConfigEvent.Loading on the mod's bus. */
    public void load(Path configDir) {
        spec.load(configDir.resolve(fileName));
        if (container.getEventBus() != null) {
            container.getEventBus().post(new ModConfigEvent.Loading(this));
        }
    }

    /** Reads the file again and posts ModConfigEvent.Reloading. */
    public void reload() {
        spec.load(spec.getFile());
        if (container.getEventBus() != null) {
            container.getEventBus().post(new ModConfigEvent.Reloading(this));
        }
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
