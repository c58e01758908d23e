// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final Path file;

    /** Plumbing: a resource read from a file. */
    public Resource(Path file) {
        this.file = file;
    }

    public InputStream m_215507_() throws IOException { return Files.newInputStream(file); }
}
