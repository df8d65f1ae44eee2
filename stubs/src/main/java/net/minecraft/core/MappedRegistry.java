// Stand-in for Minecraft's MappedRegistry: a Registry kept in maps, with tags read from data/*/tags.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<TagKey<T>, Set<Identifier>> tags = new HashMap<>();
    private List<Identifier> tagNames;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Unlike Minecraft's registry, this stub never freezes and checks only duplicate ids: a value
     * registered under a second id is accepted, and byValue keeps only its latest holder.
     */
    @Override
    public synchronized Holder.Reference<T> registerEntry(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Duplicate registration of " + entryKey);
        }
        Holder.Reference<T> ref = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.identifier(), ref);
        byValue.put(value, ref);
        byIndex.add(value);
        return ref;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Stream<T> stream() { return List.copyOf(byIndex).stream(); }
    @Override public Iterator<T> iterator() { return List.copyOf(byIndex).iterator(); }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.identifier()));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public boolean isInTag(TagKey<T> tag, Identifier id) {
        return tagIds(tag).contains(id);
    }

    /** The tag's members, or empty when no tag file names it. */
    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        Set<Identifier> ids = tagIds(tag);
        if (ids.isEmpty() && !tagExists(tag.location())) return Optional.empty();
        List<Holder<T>> members = new ArrayList<>();
        for (Identifier id : ids) {
            Holder.Reference<T> ref = byId.get(id);
            // Ids with no registered entry are dropped silently here, whereas Minecraft fails to
            // load a tag that names a missing required entry.
            if (ref != null) members.add(ref);
        }
        return Optional.of(new HolderSet.Named<>(tag, members));
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return get(tag).<Iterable<Holder<T>>>map(HolderSet.Named::contents).orElse(List.of());
    }

    /**
     * Minecraft binds tags when data packs load; this stub instead reads a tag's JSON files from
     * the classpath the first time the tag is asked for and keeps the result for the life of the
     * registry.
     */
    private synchronized Set<Identifier> tagIds(TagKey<T> tag) {
        Set<Identifier> ids = tags.get(tag);
        if (ids == null) {
            ids = resolve(tag.location(), new HashSet<>());
            tags.put(tag, ids);
        }
        return ids;
    }

    /** Reads every data/NS/tags/REGISTRY/PATH.json on the classpath and expands "#tag" entries. */
    private Set<Identifier> resolve(Identifier tagId, Set<Identifier> visiting) {
        Set<Identifier> out = new LinkedHashSet<>();
        if (!visiting.add(tagId)) return out;
        for (JsonObject json : tagFiles(tagId)) {
            if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
            if (!json.has("values")) continue;
            for (JsonElement e : json.getAsJsonArray("values")) {
                String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (entry.startsWith("#")) {
                    Identifier inner = Identifier.parse(entry.substring(1));
                    TagKey<T> innerTag = TagKey.create(key, inner);
                    Set<Identifier> known = tags.get(innerTag);
                    out.addAll(known != null ? known : resolve(inner, visiting));
                } else {
                    out.add(Identifier.parse(entry));
                }
            }
        }
        return out;
    }

    @Override
    public synchronized Stream<TagKey<T>> listTagIds() {
        // The list comes from one scan of the classpath data folders, not from tags bound at data
        // pack load, and is never refreshed afterwards.
        if (tagNames == null) tagNames = scanTagNames();
        return tagNames.stream().map(id -> TagKey.create(key, id));
    }

    /** Finds data/NS/tags/REGISTRY/**.json under every classpath root that has a data folder. */
    private List<Identifier> scanTagNames() {
        String dir = "/tags/" + key.identifier().getPath() + "/";
        Set<Identifier> found = new LinkedHashSet<>();
        try {
            for (URL url : resources("data")) {
                URI root = url.toURI();
                if (root.getScheme().equals("jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(root, Map.of())) {
                        collectTags(fs.provider().getPath(root), dir, found);
                    } catch (FileSystemAlreadyExistsException e) {
                        collectTags(FileSystems.getFileSystem(root).provider().getPath(root), dir, found);
                    }
                } else if (root.getScheme().equals("file")) {
                    collectTags(Path.of(root), dir, found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list tags of " + key.identifier(), e);
        }
        return List.copyOf(found);
    }

    private static void collectTags(Path data, String dir, Set<Identifier> found) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String rel = data.relativize(p).toString().replace('\\', '/');
                int at = rel.indexOf(dir);
                if (at > 0 && rel.endsWith(".json") && rel.indexOf('/') == at) {
                    String path = rel.substring(at + dir.length(), rel.length() - 5);
                    Identifier id = Identifier.tryParse(rel.substring(0, at) + ":" + path);
                    if (id != null) found.add(id);
                }
            }
        }
    }

    private boolean tagExists(Identifier tagId) {
        return !tagFiles(tagId).isEmpty();
    }

    private List<JsonObject> tagFiles(Identifier tagId) {
        String path = "data/" + tagId.getNamespace() + "/tags/" + key.identifier().getPath() + "/" + tagId.getPath() + ".json";
        List<JsonObject> files = new ArrayList<>();
        try {
            for (URL url : resources(path)) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    files.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read tag " + path, e);
        }
        return files;
    }

    /** The resource in every copy the context and stand-in class loaders see, each URL once. */
    private static List<URL> resources(String path) throws IOException {
        Map<String, URL> found = new LinkedHashMap<>();
        for (ClassLoader loader : new ClassLoader[] {Thread.currentThread().getContextClassLoader(), MappedRegistry.class.getClassLoader()}) {
            if (loader == null) continue;
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                found.putIfAbsent(url.toString(), url);
            }
        }
        return List.copyOf(found.values());
    }

    @Override
    public String toString() { return "Registry[" + key.identifier() + "]"; }
}
