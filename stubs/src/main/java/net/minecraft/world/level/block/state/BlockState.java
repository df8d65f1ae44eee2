// Stand-in for Minecraft's BlockState: one block with one value per property; written as "id[prop=value,...]".
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /**
     * States are written as one string here, while Minecraft's state codec writes a map holding a
     * Name entry and a Properties map.
     */
    public static final Codec<BlockState> CODEC = Codec.STRING.xmap(BlockState::parse, BlockState::write);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String write(BlockState state) {
        StringBuilder out = new StringBuilder(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            out.append('[');
            boolean first = true;
            for (var e : state.getValues().entrySet()) {
                if (!first) out.append(',');
                first = false;
                out.append(e.getKey().getName()).append('=').append(((Property) e.getKey()).getName((Comparable) e.getValue()));
            }
            out.append(']');
        }
        return out.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState parse(String text) {
        int open = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(open < 0 ? text : text.substring(0, open)));
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                Property property = block.getStateDefinition().getProperty(kv[0]);
                if (property == null) continue;
                Comparable value = (Comparable) property.getValue(kv[1]).orElse(null);
                if (value != null) state = state.setValue(property, value);
            }
        }
        return state;
    }
}
