// Stand-in for Minecraft's StructureTemplate: blocks read from a structure NBT (size, palette, blocks), placed turned about a pivot.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;
import org.jspecify.annotations.Nullable;

public class StructureTemplate {
    /** One block of the template, in template space. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }

    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return size;
    }

    /** Reads size, palette and blocks as a structure file stores them. */
    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        ListTag sizeList = tag.getListOrEmpty("size");
        size = sizeList.size() >= 3 ? new Vec3i(sizeList.getIntOr(0, 0), sizeList.getIntOr(1, 0), sizeList.getIntOr(2, 0)) : Vec3i.ZERO;
        // Only the first of several palettes is kept; the game's template keeps them all and picks
        // one at random on placement.
        ListTag paletteList = tag.getList("palettes").filter(all -> !all.isEmpty()).flatMap(all -> all.get(0).asList())
                .orElseGet(() -> tag.getListOrEmpty("palette"));
        List<BlockState> palette = new ArrayList<>();
        for (Tag entry : paletteList) palette.add(NbtUtils.readBlockState(blockLookup, (CompoundTag) entry));
        // The entities list is not read here, unlike in the game.
        for (Tag entry : tag.getListOrEmpty("blocks")) {
            CompoundTag block = (CompoundTag) entry;
            ListTag pos = block.getListOrEmpty("pos");
            BlockPos at = new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0));
            int index = block.getIntOr("state", 0);
            // Out-of-range indexes are skipped here; the game's palette reads them as air.
            if (index < 0 || index >= palette.size()) continue;
            blocks.add(new StructureBlockInfo(at, palette.get(index), block.getCompound("nbt").orElse(null)));
        }
    }

    /** Where a template-space position lands: mirrored, then turned about the settings' pivot. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.getX();
        int pz = pivot.getZ();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : pos;
        };
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos a = calculateRelativePosition(settings, BlockPos.ZERO);
        BlockPos b = calculateRelativePosition(settings, new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1));
        return BoundingBox.fromCorners(a, b).moved(origin.getX(), origin.getY(), origin.getZ());
    }

    /** Sets every block (turned with the settings) and loads saved block entity data. */
    public boolean placeInWorld(net.minecraft.world.level.ServerLevelAccessor level, BlockPos origin, BlockPos pivotWorld,
                                StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        // No processors, palette choice, box clipping, fluid handling or entities here, so random
        // and pivotWorld go unused; the game's placeInWorld applies all of these.
        for (StructureBlockInfo info : blocks) {
            BlockPos at = calculateRelativePosition(settings, info.pos()).offset(origin);
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            level.setBlock(at, state, flags);
            if (info.nbt() != null) {
                BlockEntity entity = level.getBlockEntity(at);
                if (entity != null) {
                    entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), info.nbt()));
                }
            }
        }
        return true;
    }
}
