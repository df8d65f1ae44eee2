// Stand-in for Minecraft's PoiManager: the points of interest of a level, by position, kept up as blocks change.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public class PoiManager {
    private final Map<BlockPos, Holder<PoiType>> records = new HashMap<>();

    /** The level's points are recorded as its blocks change (see blockChanged). */
    public PoiManager(ServerLevel level) {
    }

    /** Called by the level when the block at {@code pos} becomes {@code state}. */
    public void blockChanged(BlockPos pos, BlockState state) {
        BlockPos at = pos.immutable();
        PoiTypes.forState(state).ifPresentOrElse(type -> records.put(at, type), () -> records.remove(at));
    }

    /** Positions within {@code radius} of {@code center} whose type and position pass the filters, nearest first. */
    public Stream<BlockPos> findAll(Predicate<Holder<PoiType>> type, Predicate<BlockPos> pos, BlockPos center,
            int radius, Occupancy occupancy) {
        double max = (double) radius * radius;
        return records.entrySet().stream()
                .filter(e -> e.getKey().distSqr(center) <= max && type.test(e.getValue()) && pos.test(e.getKey()))
                .map(Map.Entry::getKey)
                .sorted((a, b) -> Double.compare(a.distSqr(center), b.distSqr(center)));
    }

    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY
    }
}
