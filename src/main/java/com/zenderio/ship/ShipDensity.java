/*
 * Gives each block state a density relative to water and a collision volume, the two per-block
 * inputs that flotation needs. density checks the weightless tag first, then the cannon and wool
 * tags, then sound types and wood tags, and falls back to stone. Because the first match wins,
 * that order decides the result for blocks that match more than one rule. volume sums the state's
 * collision boxes and clamps the total.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;
import com.zenderio.cannon.ModCannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Per-block-state density for ship flotation, looked up by sound type and
 * a small set of explicit overrides — no per-block data required.
 */
public final class ShipDensity {
    private ShipDensity() {}

    /// Density of water, the reference for flotation.
    public static final double WATER = 1.0;

    /// Wood.
    public static final double WOOD = 0.3;

    /// Wool and carpet. Light and porous.
    public static final double CLOTH = 0.2;

    /// Glass.
    public static final double GLASS = 0.3;

    /// Stone, and the fallback for anything not matched otherwise.
    public static final double STONE = 2.4;

    /// Iron / metal.
    public static final double METAL = 7.0;

    /// Blocks that contribute zero weight to a ship.
    public static final TagKey<Block> WEIGHTLESS = TagKey.create(Registries.BLOCK, Yarr.id("weightless"));

    /// Cannons.
    public static final double CANNON = 3.0;

    /** Lower bound for a block's counted volume. */
    private static final double MIN_VOLUME = 0.1;

    /// Returns the density of `state` relative to water.
    public static double density(BlockState state) {
        // The weightless tag outranks every later rule, so even a cannon given that tag counts as
        // 0.
        if (state.is(WEIGHTLESS)) return 0;

        // Explicit overrides, checked before the sound-type lookup.
        if (state.is(ModCannon.CANNON)) return CANNON;

        // Tagged wool and carpet are matched here. Any other block with a wool sound also becomes
        // CLOTH further down.
        if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)) return CLOTH;

        var sound = state.getSoundType();
        // Tags catch wooden blocks whose sound type is not one of the wood sounds listed. Both
        // routes give WOOD at 0.3, which floats.
        if (sound == SoundType.WOOD
            || sound == SoundType.NETHER_WOOD
            || sound == SoundType.BAMBOO_WOOD
            || sound == SoundType.CHERRY_WOOD
            || state.is(BlockTags.PLANKS)
            || state.is(BlockTags.LOGS)
            || state.is(BlockTags.WOODEN_SLABS)
            || state.is(BlockTags.WOODEN_STAIRS)) {
            return WOOD;
        }
        if (sound == SoundType.WOOL) return CLOTH;
        if (sound == SoundType.GLASS) return GLASS;
        if (sound == SoundType.METAL
            || sound == SoundType.ANVIL
            || sound == SoundType.CHAIN
            || sound == SoundType.COPPER
            || sound == SoundType.IRON) {
            return METAL;
        }
        // Any state no earlier rule matches counts as 2.4, heavier than water, even if it does not
        // sound like stone.
        return STONE;
    }

    /// Collision-shape volume of `state`, in blocks. Clamped to [`MIN_VOLUME`, 1].
    public static double volume(BlockState state) {
        // The shape is taken in an empty world at the origin, so it depends on the state alone and
        // never on neighbouring blocks.
        var shape = state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        double v = 0;
        for (var aabb : shape.toAabbs()) {
            // A bottom slab's single 1 × 0.5 × 1 box gives 0.5. Overlapping boxes would be counted
            // twice, and the clamp below caps the total at 1.
            v += aabb.getXsize() * aabb.getYsize() * aabb.getZsize();
        }
        // A state with no collision shape sums to 0 and is raised to 0.1, so every block still has
        // some volume.
        return Math.max(MIN_VOLUME, Math.min(1, v));
    }
}
