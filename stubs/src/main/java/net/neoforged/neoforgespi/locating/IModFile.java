// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a resource inside the mod file (it may not exist). */
    Path findResource(String... pathName);

    Path getFilePath();
}
