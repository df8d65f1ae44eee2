// Stand-in for the game's language table: en_us.json files of every namespace on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.jspecify.annotations.Nullable;

final class Translations {
    private static @Nullable Map<String, String> table;

    private Translations() {
    }

    static synchronized @Nullable String get(String key) {
        if (table == null) table = load();
        return table.get(key);
    }

    /** Reads assets/NAMESPACE/lang/en_us.json for each namespace found under assets/. */
    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Translations.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String namespace : namespaces(root)) {
                    // Only en_us is read, so text is always English, whereas the game client loads
                    // the language the player picked.
                    URL lang = loader.getResource("assets/" + namespace + "/lang/en_us.json");
                    if (lang == null) continue;
                    try (var reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(e -> map.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable table leaves keys untranslated, as the game does for missing entries.
        }
        return map;
    }

    private static Iterable<String> namespaces(URL root) throws Exception {
        if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                return jar.stream().map(e -> e.getName().split("/")).filter(p -> p.length > 2 && p[0].equals("assets"))
                        .map(p -> p[1]).distinct().toList();
            }
        }
        try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
            return dirs.filter(Files::isDirectory).map(p -> p.getFileName().toString()).toList();
        }
    }
}
