// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Runs the data providers added to it, each writing under the output folder. */
public class DataGenerator {
    private final PackOutput packOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            String name = provider.getName();
            if (providersToRun.containsKey(name)) {
                throw new IllegalStateException("Duplicate provider: " + name);
            }
            providersToRun.put(name, provider);
        }
        return provider;
    }

    public <T extends DataProvider> T addProvider(boolean run, DataProvider.Factory<T> factory) {
        return addProvider(run, factory.create(packOutput));
    }

    public Map<String, DataProvider> getProvidersView() {
        return Map.copyOf(providersToRun);
    }

    /** Runs every provider in the order added and waits for all its files; returns the names run. */
    public List<String> run() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, DataProvider> entry : providersToRun.entrySet()) {
            CompletableFuture<?> done = entry.getValue().run(CachedOutput.NO_CACHE);
            done.join();
            names.add(entry.getKey());
        }
        return names;
    }
}
