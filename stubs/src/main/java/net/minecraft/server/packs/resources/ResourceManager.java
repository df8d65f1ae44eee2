// Stand-in for Minecraft's ResourceManager: the data files of every pack (the classpath's data/ folders and the world's datapacks), by id.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

public class ResourceManager {
    /** A pack: its id and the folder holding its {@code data/} tree. */
    private record Pack(String id, Path root) {
    }

    private final List<Pack> packs = new ArrayList<>();

    /** Every data pack on the classpath, then the world's datapack folders (later packs win). */
    public ResourceManager(Path worldDatapacks) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ResourceManager.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("data"))) {
                Path data = toPath(url);
                if (data == null) continue;
                Path root = data.getParent();
                packs.add(new Pack(packId(root), root));
            }
            if (Files.isDirectory(worldDatapacks)) {
                try (Stream<Path> dirs = Files.list(worldDatapacks)) {
                    dirs.filter(dir -> Files.isDirectory(dir.resolve("data")))
                            .forEach(dir -> packs.add(new Pack("file/" + dir.getFileName(), dir)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list data packs", e);
        }
    }

    private static Path toPath(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.getFileSystem(uri);
                } catch (java.nio.file.FileSystemNotFoundException e) {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                }
                return fs.provider().getPath(uri);
            }
            return "file".equals(uri.getScheme()) ? Path.of(uri) : null;
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }

    /** A mod's resources are its own pack, named by its mod id; the rest is "vanilla". */
    private static String packId(Path root) {
        Path modJson = root.resolve("fabric.mod.json");
        if (Files.isRegularFile(modJson)) {
            try (var reader = Files.newBufferedReader(modJson)) {
                var json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("id")) return json.get("id").getAsString();
            } catch (IOException | RuntimeException e) {
                return "vanilla";
            }
        }
        return "vanilla";
    }

    /** Files under data/NAMESPACE/{@code path}/ whose id passes the filter; ids keep the full path. */
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        for (Pack pack : packs) {
            Path data = pack.root().resolve("data");
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path folder = namespace.resolve(path);
                    if (!Files.isDirectory(folder)) continue;
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            Identifier id = Identifier.tryParse(namespace.getFileName().toString().replace("/", "") + ":" + relative);
                            if (id != null && filter.test(id)) found.put(id, new Resource(pack.id(), () -> Files.newInputStream(file)));
                        }
                    }
                }
            } catch (IOException e) {
                // A pack that cannot be read adds nothing.
            }
        }
        return found;
    }

    /** The file data/NAMESPACE/PATH from the last pack that has it. */
    public Optional<Resource> getResource(Identifier id) {
        Resource found = null;
        for (Pack pack : packs) {
            Path file = pack.root().resolve("data").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) found = new Resource(pack.id(), () -> Files.newInputStream(file));
        }
        return Optional.ofNullable(found);
    }
}
