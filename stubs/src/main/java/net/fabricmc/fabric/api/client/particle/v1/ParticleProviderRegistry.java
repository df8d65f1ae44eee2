// Stand-in for Fabric API's ParticleProviderRegistry: particle providers by type, each built with its sprite set.
package net.fabricmc.fabric.api.client.particle.v1;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();
    private static final Identifier PARTICLE_ATLAS = Identifier.withDefaultNamespace("textures/atlas/particles.png");

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    /** Registers a provider built from the type's sprites, named in assets/NS/particles/NAME.json. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        // The factory runs at once here, with a sprite set that reads its list only when first
        // asked, from the classpath and never again on a resource reload.
        providers.put(type, factory.create(new JsonSpriteSet(type)));
    }

    /** The provider for the type, or null when none was registered. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> @Nullable ParticleProvider<T> get(ParticleType<T> type) {
        return (ParticleProvider<T>) providers.get(type);
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The sprites listed in the type's particle JSON, read on first use. */
    private static final class JsonSpriteSet implements SpriteSet {
        private final ParticleType<?> type;
        private List<TextureAtlasSprite> sprites;

        JsonSpriteSet(ParticleType<?> type) {
            this.type = type;
        }

        private List<TextureAtlasSprite> sprites() {
            if (sprites == null) {
                sprites = load(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
            }
            return sprites;
        }

        private static List<TextureAtlasSprite> load(Identifier id) {
            List<TextureAtlasSprite> found = new ArrayList<>();
            String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream in = loader == null ? null : loader.getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.getAsJsonArray("textures").forEach(texture ->
                            found.add(new TextureAtlasSprite(PARTICLE_ATLAS, Identifier.parse(texture.getAsString()))));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // A missing file and an empty textures array both fall back to the type's own id as
            // the one sprite.
            if (found.isEmpty()) {
                // no JSON: the type's own name stands for its one sprite
                found.add(new TextureAtlasSprite(PARTICLE_ATLAS, id));
            }
            return found;
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            List<TextureAtlasSprite> all = sprites();
            return all.get(random.nextInt(all.size()));
        }
    }
}
