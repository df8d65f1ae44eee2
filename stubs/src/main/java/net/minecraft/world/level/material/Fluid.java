// Stand-in for Minecraft's Fluid: a fluid kind (water, lava, empty), its source state and legacy block.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final String name;
    private final boolean source;
    private final Supplier<Fluid> same;
    private final Supplier<BlockState> block;
    private final FluidState defaultState;

    public Fluid(String name, boolean source, Supplier<Fluid> same, Supplier<BlockState> block) {
        this.name = name;
        this.source = source;
        this.same = same;
        this.block = block;
        this.defaultState = new FluidState(this, name.equals("empty") ? 0 : 8, false);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /** The same fluid, still or flowing. */
    public boolean isSame(Fluid other) {
        return other == this || other == same.get();
    }

    boolean isSource() {
        return source;
    }

    BlockState legacyBlock() {
        return block.get();
    }

    /** Ticks between flow steps: 5 for water, 30 for lava. */
    public int getTickDelay() {
        // Lava is always 30 here; the game's lava uses 10 in the Nether.
        return name.contains("lava") ? 30 : 5;
    }

    private int dropOff() {
        // Always 2 for lava here; the game's lava drops 1 in the Nether.
        return name.contains("lava") ? 2 : 1;
    }

    private Fluid source() {
        return source ? this : same.get();
    }

    private Fluid flowing() {
        return source ? same.get() : this;
    }

    /** A cell fluid may flow into: air, or something replaceable that holds no fluid. */
    private static boolean canHold(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced() && state.getFluidState().isEmpty() && !state.liquid();
    }

    /** What a flowing cell should hold: fed from above, from its strongest side, or a new source between two. */
    private FluidState newLiquid(Level level, BlockPos pos) {
        int strongest = 0;
        int sources = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            FluidState side = level.getFluidState(pos.relative(direction));
            if (isSame(side.getType())) {
                if (side.isSource()) sources++;
                strongest = Math.max(strongest, side.getAmount());
            }
        }
        // No game rule check: water always may form sources and lava never; the game consults its
        // source-conversion rules.
        if (source().name.equals("water") && sources >= 2) {
            BlockState below = level.getBlockState(pos.below());
            FluidState belowFluid = below.getFluidState();
            if (below.isSolid() || isSame(belowFluid.getType()) && belowFluid.isSource()) return source().defaultFluidState();
        }
        if (isSame(level.getFluidState(pos.above()).getType())) return new FluidState(flowing(), 8, true);
        int amount = strongest - dropOff();
        return amount <= 0 ? Fluids.EMPTY.defaultFluidState() : new FluidState(flowing(), amount, false);
    }

    /** One flow step at pos: a flowing cell is recomputed from its neighbours, then the fluid spreads down or sideways. */
    public void tick(ServerLevel level, BlockPos pos, FluidState current) {
        if (!current.isSource()) {
            FluidState updated = newLiquid(level, pos);
            if (!updated.equals(current)) {
                level.setBlock(pos, updated.isEmpty() ? Blocks.AIR.defaultBlockState() : updated.createLegacyBlock(), Block.UPDATE_ALL);
                current = updated;
            }
        }
        if (current.isEmpty()) return;
        BlockPos below = pos.below();
        if (canHold(level, below)) {
            level.setBlock(below, new FluidState(flowing(), 8, true).createLegacyBlock(), Block.UPDATE_ALL);
            if (!current.isSource()) return;
        }
        // Falling fluid spreads 8 minus drop-off here, 6 for lava; the game's spreads 7.
        int amount = (current.isSource() || current.isFalling() ? 8 : current.getAmount()) - dropOff();
        if (amount <= 0) return;
        // Every open side fills; the game's fluid favours sides leading soonest to a drop.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(direction);
            if (canHold(level, side)) level.setBlock(side, new FluidState(flowing(), amount, false).createLegacyBlock(), Block.UPDATE_ALL);
        }
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder().is(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
