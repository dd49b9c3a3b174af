// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** One data file, read from disk. */
public class Resource {
    private final String sourcePackId;
    private final Path file;

    public Resource(String sourcePackId, Path file) {
        this.sourcePackId = sourcePackId;
        this.file = file;
    }

    public String sourcePackId() {
        return sourcePackId;
    }

    public InputStream open() throws IOException {
        return Files.newInputStream(file);
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }
}
