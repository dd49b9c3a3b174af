// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/**
 * Knows the resources that already exist (the packs given to the data run), so providers can check
 * references; with checking off, everything counts as existing.
 */
public class ExistingFileHelper {
    private final List<Path> existingPacks;
    private final boolean enabled;

    public ExistingFileHelper(Collection<Path> existingPacks, boolean enabled) {
        this.existingPacks = List.copyOf(existingPacks);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether {@code <pack>/<data|assets>/<namespace>/<prefix>/<path><suffix>} exists in one of the packs. */
    public boolean exists(ResourceLocation loc, String root, String prefix, String suffix) {
        if (!enabled) {
            return true;
        }
        for (Path pack : existingPacks) {
            if (Files.exists(pack.resolve(root).resolve(loc.getNamespace()).resolve(prefix).resolve(loc.getPath() + suffix))) {
                return true;
            }
        }
        return false;
    }
}
