// Stand-in for Minecraft's Fluids: the vanilla fluids, registered in the fluid registry.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid("empty", false, () -> Fluids.EMPTY, () -> Blocks.AIR.defaultBlockState()));
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid("flowing_water", false, () -> Fluids.WATER, () -> Blocks.WATER.defaultBlockState()));
    public static final Fluid WATER = register("water", new Fluid("water", true, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER.defaultBlockState()));
    public static final Fluid FLOWING_LAVA = register("flowing_lava", new Fluid("flowing_lava", false, () -> Fluids.LAVA, () -> Blocks.LAVA.defaultBlockState()));
    public static final Fluid LAVA = register("lava", new Fluid("lava", true, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA.defaultBlockState()));

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }
}
