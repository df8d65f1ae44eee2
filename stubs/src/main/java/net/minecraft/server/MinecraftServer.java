// Stand-in for Minecraft's MinecraftServer: one overworld, its players, game rules, data packs, recipes and loot; ticked on demand.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    private final RegistryAccess registryAccess = RegistryAccess.create();
    private final Path worldDir;
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ResourceManager resourceManager;
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    private final StructureTemplateManager structureManager;
    /**
     * Starts at NORMAL with no setter; the game takes difficulty from world settings and lets
     * commands change it.
     */
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;
    private net.minecraft.commands.@Nullable Commands commands;

    /** A server with a fresh world folder (a temporary one) holding the overworld. */
    public MinecraftServer() {
        this(newWorldDir());
    }

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.resourceManager = new ResourceManager(getWorldPath(LevelResource.DATAPACK_DIR));
        this.reloadableRegistries = new ReloadableServerRegistries.Holder(resourceManager, registryAccess);
        this.structureManager = new StructureTemplateManager(resourceManager);
        loadRecipes();
        loadDamageTypes();
        loadStructures();
        // Only the overworld is made; the game also creates the Nether and the End.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    private static Path newWorldDir() {
        try {
            return Files.createTempDirectory("stand-in-world");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadRecipes() {
        for (var entry : resourceManager.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            var id = entry.getKey();
            var name = id.withPath(id.getPath().substring("recipe/".length(), id.getPath().length() - ".json".length()));
            try (Reader reader = new InputStreamReader(entry.getValue().open(), StandardCharsets.UTF_8)) {
                RecipeHolder<?> recipe = RecipeManager.fromJson(name, JsonParser.parseReader(reader).getAsJsonObject());
                if (recipe != null) recipeManager.add(recipe);
            } catch (IOException | RuntimeException e) {
                // A recipe that cannot be read is left out, as the game does.
            }
        }
    }

    /** Each data/NS/damage_type/NAME.json becomes the damage type NS:NAME: its message id and exhaustion. */
    private void loadDamageTypes() {
        Registry<DamageType> types = registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE);
        for (var entry : resourceManager.listResources("damage_type", id -> id.getPath().endsWith(".json")).entrySet()) {
            var id = entry.getKey();
            var name = id.withPath(id.getPath().substring("damage_type/".length(), id.getPath().length() - ".json".length()));
            try (Reader reader = new InputStreamReader(entry.getValue().open(), StandardCharsets.UTF_8)) {
                var json = JsonParser.parseReader(reader).getAsJsonObject();
                // Scaling, effects and death message type are not read, unlike the game's
                // DamageType, which holds them.
                Registry.register(types, ResourceKey.create(Registries.DAMAGE_TYPE, name),
                        new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The structure kinds the data packs name under worldgen/structure (villages and such). */
    private void loadStructures() {
        Registry<Structure> structures = registryAccess.lookupOrThrow(Registries.STRUCTURE);
        for (var id : resourceManager.listResources("worldgen/structure", id -> id.getPath().endsWith(".json")).keySet()) {
            var name = id.withPath(id.getPath().substring("worldgen/structure/".length(), id.getPath().length() - ".json".length()));
            // Each entry is a blank Structure whose file is never read; the game decodes every
            // file into a full structure.
            Registry.register(structures, ResourceKey.create(Registries.STRUCTURE, name), new Structure());
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** One server tick: every level once, then each player's connection. */
    public void tickServer(BooleanSupplier haveTime) {
        // No start events fire, though Fabric fires START_SERVER_TICK first and a start event
        // before each level ticks.
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick(haveTime);
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) player.connection.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void tickServer() {
        tickServer(() -> true);
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    /** The command tree, built (and CommandRegistrationCallback fired) the first time it is asked for. */
    public net.minecraft.commands.Commands getCommands() {
        if (commands == null) {
            // ALL adds dedicated-only and integrated-only commands alike, where a real server uses
            // DEDICATED or INTEGRATED.
            commands = new net.minecraft.commands.Commands(net.minecraft.commands.Commands.CommandSelection.ALL,
                    new net.minecraft.commands.CommandBuildContext() {
                    });
        }
        return commands;
    }
}
