// Stand-in for Fabric Loader's launcher: applies the mods' mixin configs, calls their entrypoints, then starts the stand-in game.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * {@link #classLoader()} boots Mixin once: every mixin config named by a fabric.mod.json on the
 * classpath is added, and the game's, the mod's and the tests' classes are then loaded through a
 * {@link MixinClassLoader}. {@link #start()} also calls the `main` entrypoints, then the `client`
 * ones, once. {@link #main} then runs the game (GameRun, loaded through that same loader).
 */
public final class Launch {
    private static MixinClassLoader loader;
    private static final List<JsonObject> mods = new ArrayList<>();
    private static final List<String> entrypointsCalled = new ArrayList<>();
    private static boolean started;

    private Launch() {}

    public static void main(String[] args) throws Exception {
        ClassLoader game = start();
        Thread.currentThread().setContextClassLoader(game);
        Method run = Class.forName("net.fabricmc.loader.impl.game.GameRun", true, game)
                .getMethod("run", InputStream.class, PrintStream.class);
        run.invoke(null, System.in, System.out);
    }

    /** The loader that applies the mixins, booting Mixin with every mod's configs on first use. */
    public static synchronized MixinClassLoader classLoader() {
        if (loader != null) return loader;
        loader = new MixinClassLoader(Launch.class.getClassLoader());
        readMods();
        MixinBootstrap.init();
        for (JsonObject mod : mods) {
            for (String config : entries(mod.get("mixins"), "config")) Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
        }
        return loader;
    }

    /** Boots Mixin, then calls every mod's `main` entrypoints and then its `client` ones, once. */
    public static synchronized ClassLoader start() {
        ClassLoader game = classLoader();
        if (started) return game;
        started = true;
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(game);
        try {
            for (JsonObject mod : mods) {
                for (String name : entrypoints(mod, "main")) ((ModInitializer) create(name)).onInitialize();
            }
            for (JsonObject mod : mods) {
                for (String name : entrypoints(mod, "client")) ((ClientModInitializer) create(name)).onInitializeClient();
            }
        } finally {
            thread.setContextClassLoader(previous);
        }
        return game;
    }

    /** The entrypoint classes called so far, in call order. */
    public static synchronized List<String> entrypointsCalled() {
        return Collections.unmodifiableList(new ArrayList<>(entrypointsCalled));
    }

    private static Object create(String name) {
        try {
            Object entrypoint = Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
            entrypointsCalled.add(name);
            return entrypoint;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + name, e);
        }
    }

    private static void readMods() {
        try {
            Enumeration<URL> found = Launch.class.getClassLoader().getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                try (InputStream in = found.nextElement().openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        JsonObject all = mod.getAsJsonObject("entrypoints");
        return all == null ? List.of() : entries(all.get(kind), "value");
    }

    /** A list whose items are plain strings or objects holding the string under {@code key}. */
    private static List<String> entries(JsonElement list, String key) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        for (JsonElement item : list.getAsJsonArray()) {
            out.add(item.isJsonObject() ? item.getAsJsonObject().get(key).getAsString() : item.getAsString());
        }
        return out;
    }
}
