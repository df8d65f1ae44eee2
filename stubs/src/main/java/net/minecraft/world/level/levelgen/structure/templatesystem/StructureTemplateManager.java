// Stand-in for Minecraft's StructureTemplateManager: structure templates read from data/NS/structure/PATH.nbt.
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

    private static final java.util.List<String> SHIPWRECKS = java.util.List.of("shipwreck/with_mast", "shipwreck/rightsideup_full");

    /**
     * The game's wreck files cannot be had: a plain spruce hull in their frame (9 wide, 28 long,
     * bow to the north at z 0): keel at y 0, sides up to the deck at y 4, a forecastle deck at
     * y 5 over z 0 to 6; with_mast also keeps a broken mast stub at x 4, z 11.
     */
    private static StructureTemplate shipwreck(String path) {
        StructureTemplate template = new StructureTemplate();
        template.size = new net.minecraft.core.Vec3i(9, 17, 28);
        var planks = net.minecraft.world.level.block.Blocks.SPRUCE_PLANKS.defaultBlockState();
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 27; z++) {
                boolean side = x == 0 || x == 8 || z == 0 || z == 27;
                for (int y = 0; y <= (z <= 6 ? 5 : 4); y++) {
                    if (y == 0 || y >= 4 || side) template.blocks().add(new StructureTemplate.StructureBlockInfo(new net.minecraft.core.BlockPos(x, y, z), planks, null));
                }
            }
        }
        if (path.endsWith("with_mast")) {
            for (int y = 5; y <= 9; y++) template.blocks().add(new StructureTemplate.StructureBlockInfo(new net.minecraft.core.BlockPos(4, y, 11), net.minecraft.world.level.block.Blocks.SPRUCE_LOG.defaultBlockState(), null));
        }
        return template;
    }

    private Optional<StructureTemplate> load(Identifier id) {
        var file = resources.getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "structure/" + id.getPath() + ".nbt"));
        if (file.isEmpty()) return id.getNamespace().equals("minecraft") && SHIPWRECKS.contains(id.getPath()) ? Optional.of(shipwreck(id.getPath())) : Optional.empty();
        try (InputStream in = file.get().open()) {
            StructureTemplate template = new StructureTemplate();
            template.load(BuiltInRegistries.BLOCK, NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
            return Optional.of(template);
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
