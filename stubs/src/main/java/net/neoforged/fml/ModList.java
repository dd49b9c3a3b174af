// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/** The mods the host loaded: their containers and the roots their files are read from. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, List<Path>> roots = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Adds a loaded mod (or a mod present only by id, such as jei) with the roots its resources are found in. */
    public void add(ModContainer container, List<Path> resourceRoots) {
        mods.put(container.getModId(), container);
        roots.put(container.getModId(), new ArrayList<>(resourceRoots));
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public List<ModContainer> getSortedMods() {
        return List.copyOf(mods.values());
    }

    public IModFileInfo getModFileById(String modId) {
        if (!mods.containsKey(modId)) {
            return null;
        }
        List<Path> modRoots = roots.get(modId);
        IModFile file = new IModFile() {
            @Override
            public Path findResource(String... pathName) {
                for (Path root : modRoots) {
                    Path p = root;
                    for (String part : pathName) {
                        p = p.resolve(part);
                    }
                    if (java.nio.file.Files.exists(p)) {
                        return p;
                    }
                }
                Path p = modRoots.isEmpty() ? Path.of("") : modRoots.get(0);
                for (String part : pathName) {
                    p = p.resolve(part);
                }
                return p;
            }

            @Override
            public Path getFilePath() {
                return modRoots.isEmpty() ? null : modRoots.get(0);
            }
        };
        return () -> file;
    }
}
