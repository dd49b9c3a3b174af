// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its id, its mod bus and the configs it registered. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public String getNamespace() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, ModConfig.defaultFileName(modId, type));
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        for (ModConfig existing : configs) {
            if (existing.getFileName().equals(fileName)) {
                throw new IllegalArgumentException("Config file " + fileName + " registered twice by " + modId);
            }
        }
        // Only records the config in this container's list; NeoForge also hands it to its config
        // tracker, which loads and saves the file.
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    public Optional<ModConfig> getConfig(String fileName) {
        return configs.stream().filter(c -> c.getFileName().equals(fileName)).findFirst();
    }
}
