// Stand-in for Fabric Loader's Knot class loader: loads the game's, the mod's and the tests' classes itself, through the mixin transformer.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Child-first for the game (net.minecraft, com.mojang, Fabric API), the game-side launcher, any
 * class under a classpath root that holds a fabric.mod.json (a mod) and any class from a
 * test-classes folder; every other class (JDK, Mixin, JUnit, Fabric Loader's API) comes from the
 * parent, so both sides share one copy of it.
 */
public final class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] OWN = {"net.minecraft.", "com.mojang.", "net.fabricmc.fabric.",
            "net.fabricmc.loader.impl.game."};

    /** The classpath roots that hold a fabric.mod.json, as URL prefixes. */
    private final List<String> modRoots = new ArrayList<>();

    MixinClassLoader(ClassLoader parent) {
        super("mixin", parent);
        try {
            for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
                modRoots.add(url.toString().substring(0, url.toString().length() - "fabric.mod.json".length()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether this loader defines the class itself (and so runs it through the mixins). */
    boolean owns(String name) {
        for (String prefix : OWN) {
            if (name.startsWith(prefix)) return true;
        }
        if (name.startsWith("java.") || name.startsWith("jdk.") || name.startsWith("sun.")) return false;
        URL url = getParent().getResource(path(name));
        if (url == null) return false;
        return url.toString().contains("/test-classes/") || modRoots.stream().anyMatch(url.toString()::startsWith);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!owns(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = bytes(name);
                if (bytes == null) throw new ClassNotFoundException(name);
                bytes = MixinService.transformer().transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** The class file as it is on the classpath, untransformed, or null when there is none. */
    byte[] bytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(path(name))) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static String path(String name) {
        return name.replace('.', '/') + ".class";
    }
}
