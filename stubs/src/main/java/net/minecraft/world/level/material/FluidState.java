// Stand-in for Minecraft's FluidState: a fluid kind with an amount (8 = full) and a falling flag.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    public FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource() && !isEmpty();
    }

    public int getAmount() {
        return amount;
    }

    public boolean isFalling() {
        return falling;
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    /** Full height when the same fluid lies above, else the fluid's own height. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return type.isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : getOwnHeight();
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && type.is(tag);
    }

    public BlockState createLegacyBlock() {
        BlockState block = type.legacyBlock();
        if (isEmpty() || isSource() || !block.hasProperty(LiquidBlock.LEVEL)) return block;
        // A falling fluid always gets level 8 in this stub, while the game adds 8 to the
        // non-falling level, so falling fluid of amount 7 gives 9 there.
        return block.setValue(LiquidBlock.LEVEL, falling ? 8 : 8 - amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState other && other.type == type && other.amount == amount && other.falling == falling;
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + amount) * 2 + (falling ? 1 : 0);
    }
}
