// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);
    Map<ResourceLocation, Resource> m_214159_(String dir, Predicate<ResourceLocation> filter);

    default InputStream m_215595_(ResourceLocation id) throws IOException {
        Optional<Resource> r = m_213713_(id);
        if (r.isEmpty()) throw new FileNotFoundException(id.toString());
        return r.get().m_215507_();
    }

    /** Plumbing: a resource manager over pack roots laid out as ROOT/&lt;namespace&gt;/&lt;path&gt;
     *  (e.g. src/main/resources/data or .../assets); later roots win. */
    static ResourceManager ofRoots(List<Path> roots) {
        return new ResourceManager() {
            @Override public Optional<Resource> m_213713_(ResourceLocation id) {
                for (int i = roots.size() - 1; i >= 0; i--) {
                    Path p = roots.get(i).resolve(id.m_135827_()).resolve(id.m_135815_());
                    if (Files.isRegularFile(p)) return Optional.of(new Resource(p));
                }
                return Optional.empty();
            }

            @Override public Map<ResourceLocation, Resource> m_214159_(String dir, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>();
                for (Path root : roots) {
                    if (!Files.isDirectory(root)) continue;
                    try (Stream<Path> namespaces = Files.list(root)) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path base = ns.resolve(dir);
                            if (!Files.isDirectory(base)) continue;
                            try (Stream<Path> files = Files.walk(base)) {
                                for (Path f : (Iterable<Path>) files::iterator) {
                                    if (!Files.isRegularFile(f)) continue;
                                    String path = ns.relativize(f).toString().replace('\\', '/');
                                    ResourceLocation id = ResourceLocation.m_135820_(ns.getFileName() + ":" + path);
                                    if (id != null && filter.test(id)) out.put(id, new Resource(f));
                                }
                            }
                        }
                    } catch (IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                }
                return out;
            }
        };
    }
}
