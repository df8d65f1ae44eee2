// Stand-in for Minecraft's PoiTypes: keys of the vanilla points of interest, and which type a block state is.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    public static final ResourceKey<PoiType> MEETING =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace("meeting"));

    private static boolean registered;

    private PoiTypes() {
    }

    /** Registers the vanilla types once, from the blocks registered so far. */
    public static synchronized void bootstrap() {
        if (registered) return;
        registered = true;
        Set<BlockState> bells = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof BellBlock) bells.addAll(block.getStateDefinition().getPossibleStates());
        }
        Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, MEETING, new PoiType(bells, 32, 6));
    }

    /** The point-of-interest type a block state makes, if any. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        bootstrap();
        for (PoiType type : BuiltInRegistries.POINT_OF_INTEREST_TYPE) {
            if (type.is(state)) return Optional.of(BuiltInRegistries.POINT_OF_INTEREST_TYPE.wrapAsHolder(type));
        }
        return Optional.empty();
    }
}
