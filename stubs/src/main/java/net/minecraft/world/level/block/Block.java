// Stand-in for Minecraft's Block: a block kind with its state definition, default state, placement and drops.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_SKIP_ON_PLACE = 256;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    /** Every state of every block, in creation order; a state's id is its index. */
    private static final List<BlockState> BLOCK_STATE_REGISTRY = new ArrayList<>();
    private static final java.util.Map<BlockState, Integer> STATE_IDS = new java.util.IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        // Each Block numbers its states here as soon as it is constructed, whether or not it is
        // registered; Minecraft numbers the states of registered blocks in one pass once every
        // block exists.
        synchronized (BLOCK_STATE_REGISTRY) {
            for (BlockState state : stateDefinition.getPossibleStates()) {
                STATE_IDS.put(state, BLOCK_STATE_REGISTRY.size());
                BLOCK_STATE_REGISTRY.add(state);
            }
        }
        registerDefaultState(stateDefinition.any());
    }

    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
    }

    /** Called before a player breaks the block; returns the state being broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Minecraft's version also spawns break particles, sends a block-destroy game event and
        // angers nearby piglins for guarded blocks; this stub only returns the state.
        return state;
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Minecraft also counts the break in the player's statistics and adds food exhaustion
        // before dropping; this stub only drops.
        if (level instanceof ServerLevel serverLevel) dropResources(state, serverLevel, pos, blockEntity, player, tool);
    }

    public Item asItem() {
        return Item.byBlock(this);
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    /** Puts the updated state in place; a state that became air is broken instead (dropping unless suppressed). */
    public static void updateOrDestroy(BlockState old, BlockState updated, net.minecraft.world.level.LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        if (updated == old) return;
        // Unlike Minecraft, a client-side level breaks the block here too, and a change from one
        // kind of air to another is set rather than broken.
        if (updated.isAir() && !old.isAir()) {
            if (level instanceof Level full) {
                full.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null);
            }
        } else if (level instanceof Level full) {
            full.setBlock(pos, updated, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
        } else {
            level.setBlock(pos, updated, flags & ~UPDATE_SUPPRESS_DROPS);
        }
    }

    /** A box in sixteenths of a block. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    /** A box centred on X, {@code sizeX} wide, in sixteenths. */
    public static VoxelShape boxZ(double sizeX, double minY, double maxY, double minZ, double maxZ) {
        return box(8.0 - sizeX / 2.0, minY, minZ, 8.0 + sizeX / 2.0, maxY, maxZ);
    }

    public static int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        return STATE_IDS.getOrDefault(state, 0);
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < BLOCK_STATE_REGISTRY.size() ? BLOCK_STATE_REGISTRY.get(id) : Blocks.AIR.defaultBlockState();
    }

    /** The loot table for the block's drops: NAMESPACE:blocks/PATH. */
    public ResourceKey<LootTable> getLootTable() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return ResourceKey.create(Registries.LOOT_TABLE, id.withPrefix("blocks/"));
    }

    /** What breaking the state yields: its loot table, or the block's own item when it has no table. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity breaker, ItemStack tool) {
        if (state.isAir()) return List.of();
        LootTable table = level.getServer().reloadableRegistries().getLootTable(state.getBlock().getLootTable());
        if (table != LootTable.EMPTY) {
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(LootContextParams.TOOL, tool)
                    .withParameter(LootContextParams.BLOCK_STATE, state)
                    .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity)
                    .withOptionalParameter(LootContextParams.THIS_ENTITY, breaker)
                    .create(LootContextParamSets.BLOCK);
            return table.getRandomItems(params);
        }
        // Minecraft gives no drops when the loot table is missing; this stub falls back to one of
        // the block's own item.
        Item item = state.getBlock().asItem();
        if (item == Items.AIR) return List.of();
        return List.of(new ItemStack(item));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            // Minecraft then also runs the state's after-break step, which can spawn experience;
            // this stub skips it.
            for (ItemStack drop : getDrops(state, serverLevel, pos, blockEntity, breaker, tool)) popResource(level, pos, drop);
        }
    }

    /** Spawns the stack as an item entity near the centre of the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also gives nothing when the block-drops game rule is off; this stub has no
        // such check.
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    @Override
    public String toString() {
        return "Block{" + (BuiltInRegistries.BLOCK.getKey(this)) + "}";
    }
}
