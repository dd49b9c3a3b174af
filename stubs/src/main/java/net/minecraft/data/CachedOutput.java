// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data;

import com.google.common.hash.HashCode;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Where data providers write their files. */
public interface CachedOutput {
    /** Writes straight to disk, creating the folders on the way. */
    CachedOutput NO_CACHE = (path, data, hash) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data, HashCode hash) throws IOException;
}
