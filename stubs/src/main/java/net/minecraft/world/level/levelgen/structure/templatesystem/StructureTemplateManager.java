// Stand-in for Minecraft's StructureTemplateManager: templates read from data/NS/structure/PATH.nbt; the stand-in's shipwreck files are plain spruce shells in place of the game's own.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class StructureTemplateManager {
    private final ResourceManager resources;
    private final Map<Identifier, Optional<StructureTemplate>> loaded = new HashMap<>();

    public StructureTemplateManager(ResourceManager resources) {
        this.resources = resources;
    }

    public Optional<StructureTemplate> get(Identifier id) {
        return loaded.computeIfAbsent(id, this::load);
    }

    /**
     * Reads only from the resource manager, with no data fixing of old files; the game's manager
     * also checks generated structures and updates old formats.
     */
    private Optional<StructureTemplate> load(Identifier id) {
        var file = resources.getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt"));
        if (file.isEmpty()) return Optional.empty();
        try (InputStream in = file.get().open()) {
            StructureTemplate template = new StructureTemplate();
            template.load(BuiltInRegistries.BLOCK, NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
            return Optional.of(template);
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
