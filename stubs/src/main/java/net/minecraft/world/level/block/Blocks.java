// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the stand-in world use, registered under minecraft ids.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new, Properties.of().air().replaceable().noCollision());
    public static final Block VOID_AIR = register("void_air", AirBlock::new, Properties.of().air().replaceable().noCollision());
    public static final Block CAVE_AIR = register("cave_air", AirBlock::new, Properties.of().air().replaceable().noCollision());
    public static final Block STONE = register("stone", Block::new, Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    /**
     * A plain block here; Minecraft's grass block has a snowy state and spreads or dies on random
     * ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS));
    public static final Block DIRT_PATH = register("dirt_path", DirtPathBlock::new, Properties.of().mapColor(MapColor.DIRT).strength(0.65F).sound(SoundType.GRASS));
    /**
     * Sand and gravel are plain blocks in this stub, while Minecraft's fall when nothing holds
     * them up.
     */
    public static final Block SAND = register("sand", Block::new, Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND));
    public static final Block GRAVEL = register("gravel", Block::new, Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block CLAY = register("clay", Block::new, Properties.of().mapColor(MapColor.CLAY).strength(0.6F).sound(SoundType.GRAVEL));
    /**
     * Minecraft's snow layer has its own class with a layer count that sets its height; this stub
     * gives one fixed one-pixel layer.
     */
    public static final Block SNOW = register("snow", CarpetBlock::new, Properties.of().mapColor(MapColor.SNOW).strength(0.1F).sound(SoundType.SNOW).replaceable());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, Properties.of().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, Fluids.FLOWING_WATER, p),
            Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F).liquid().pushReaction(PushReaction.DESTROY));
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, Fluids.FLOWING_LAVA, p),
            Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().strength(100.0F).liquid().lightLevel(s -> 15).pushReaction(PushReaction.DESTROY));
    /**
     * Minecraft's short grass is a plant and its tall grass a two-high plant with upper and lower
     * halves, not one-pixel layers as here.
     */
    public static final Block SHORT_GRASS = register("short_grass", CarpetBlock::new, Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS));
    public static final Block TALL_GRASS = register("tall_grass", CarpetBlock::new, Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision().instabreak().sound(SoundType.GRASS));
    public static final Block LILY_PAD = register("lily_pad", CarpetBlock::new, Properties.of().mapColor(MapColor.PLANT).instabreak().sound(SoundType.GRASS).noOcclusion());
    public static final Block SEAGRASS = register("seagrass", WaterPlantBlock::new, Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().instabreak().sound(SoundType.WET_GRASS));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", WaterPlantBlock::new, Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().instabreak().sound(SoundType.WET_GRASS));
    public static final Block KELP = register("kelp", WaterPlantBlock::new, Properties.of().mapColor(MapColor.WATER).noCollision().instabreak().sound(SoundType.WET_GRASS));
    public static final Block KELP_PLANT = register("kelp_plant", WaterPlantBlock::new, Properties.of().mapColor(MapColor.WATER).noCollision().instabreak().sound(SoundType.WET_GRASS));
    /**
     * A plain block here; Minecraft's cobweb slows entities inside it.
     */
    public static final Block COBWEB = register("cobweb", Block::new, Properties.of().mapColor(MapColor.WOOL).noCollision().strength(4.0F).requiresCorrectToolForDrops());
    public static final Block MOSS_CARPET = register("moss_carpet", CarpetBlock::new, Properties.of().mapColor(MapColor.PLANT).strength(0.1F).sound(SoundType.MOSS_CARPET));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, wood());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block::new, wood().mapColor(MapColor.PODZOL));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, wood().mapColor(MapColor.COLOR_BROWN));
    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new, wood().strength(2.0F));
    public static final Block SPRUCE_LOG = register("spruce_log", RotatedPillarBlock::new, wood().strength(2.0F));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", RotatedPillarBlock::new, wood().strength(2.0F));
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood", RotatedPillarBlock::new, wood().strength(2.0F));
    public static final Block STRIPPED_DARK_OAK_WOOD = register("stripped_dark_oak_wood", RotatedPillarBlock::new, wood().strength(2.0F));
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, wood());
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new, wood());
    public static final Block SPRUCE_FENCE = register("spruce_fence", FenceBlock::new, wood());
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", FenceBlock::new, wood());
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", FenceGateBlock::new, wood());
    public static final Block OAK_DOOR = register("oak_door", p -> new DoorBlock(BlockSetType.OAK, p), wood().strength(3.0F).noOcclusion());
    public static final Block IRON_DOOR = register("iron_door", p -> new DoorBlock(BlockSetType.IRON, p), Properties.of().mapColor(MapColor.METAL).strength(5.0F).noOcclusion().sound(SoundType.METAL));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", p -> new TrapDoorBlock(BlockSetType.OAK, p), wood().strength(3.0F).noOcclusion());
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", p -> new TrapDoorBlock(BlockSetType.IRON, p), Properties.of().mapColor(MapColor.METAL).strength(5.0F).noOcclusion().sound(SoundType.METAL));
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    /**
     * Six colours per family here against Minecraft's sixteen; banners are plain blocks, while
     * Minecraft's have a rotation state, a block entity and separate wall banners.
     */
    public static final ColorSet WOOL = ColorSet.of("wool", name -> register(name, Block::new, Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL)));
    public static final ColorSet BANNER = ColorSet.of("banner", name -> register(name, Block::new, Properties.of().mapColor(MapColor.WOOD).noCollision().strength(1.0F).sound(SoundType.WOOD)));
    public static final Block RED_BED = register("red_bed", BedBlock::new, Properties.of().mapColor(MapColor.WOOL).sound(SoundType.WOOD).strength(0.2F).noOcclusion().pushReaction(PushReaction.DESTROY));
    public static final Block WHITE_BED = register("white_bed", BedBlock::new, Properties.of().mapColor(MapColor.WOOL).sound(SoundType.WOOD).strength(0.2F).noOcclusion().pushReaction(PushReaction.DESTROY));
    public static final Block CHEST = register("chest", ChestBlock::new, wood().strength(2.5F));
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, Properties.of().mapColor(MapColor.STONE).strength(3.5F).requiresCorrectToolForDrops());
    public static final Block SMOKER = register("smoker", SmokerBlock::new, Properties.of().mapColor(MapColor.STONE).strength(3.5F).requiresCorrectToolForDrops());
    public static final Block BLAST_FURNACE = register("blast_furnace", BlastFurnaceBlock::new, Properties.of().mapColor(MapColor.STONE).strength(3.5F).requiresCorrectToolForDrops());
    public static final Block HOPPER = register("hopper", HopperBlock::new, Properties.of().mapColor(MapColor.STONE).strength(3.0F, 4.8F).sound(SoundType.METAL).noOcclusion().requiresCorrectToolForDrops());
    public static final Block BELL = register("bell", BellBlock::new, Properties.of().mapColor(MapColor.GOLD).strength(5.0F).sound(SoundType.ANVIL).pushReaction(PushReaction.DESTROY));
    /**
     * This table and the ones below it up to the grindstone are plain blocks in this stub, so
     * using them opens nothing; in Minecraft each opens its own screen.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", Block::new, wood().strength(2.5F));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", Block::new, wood().strength(2.5F));
    public static final Block SMITHING_TABLE = register("smithing_table", Block::new, wood().strength(2.5F));
    public static final Block LOOM = register("loom", Block::new, wood().strength(2.5F));
    public static final Block STONECUTTER = register("stonecutter", Block::new, Properties.of().mapColor(MapColor.STONE).strength(3.5F).requiresCorrectToolForDrops());
    public static final Block GRINDSTONE = register("grindstone", Block::new, Properties.of().mapColor(MapColor.METAL).strength(2.0F, 6.0F).sound(SoundType.STONE));
    /**
     * Plain blocks here, without Minecraft's hanging and waterlogged states.
     */
    public static final Block LANTERN = register("lantern", Block::new, Properties.of().mapColor(MapColor.METAL).strength(3.5F).sound(SoundType.LANTERN).lightLevel(s -> 15).noOcclusion());
    public static final Block SOUL_LANTERN = register("soul_lantern", Block::new, Properties.of().mapColor(MapColor.METAL).strength(3.5F).sound(SoundType.LANTERN).lightLevel(s -> 10).noOcclusion());
    public static final Block IRON_CHAIN = register("iron_chain", RotatedPillarBlock::new, Properties.of().strength(5.0F, 6.0F).sound(SoundType.CHAIN).noOcclusion());
    public static final Block SKELETON_SKULL = register("skeleton_skull", SkullBlock::new, Properties.of().strength(1.0F).pushReaction(PushReaction.DESTROY));
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new, Properties.of().mapColor(MapColor.FIRE).strength(5.0F, 6.0F).sound(SoundType.METAL));
    /**
     * A plain block here, so it never primes as Minecraft's TNT does.
     */
    public static final Block TNT = register("tnt", Block::new, Properties.of().mapColor(MapColor.FIRE).instabreak().sound(SoundType.GRASS));
    /**
     * Minecraft's structure block has its own class and block entity; this one is plain.
     */
    public static final Block STRUCTURE_BLOCK = register("structure_block", Block::new, Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(-1.0F, 3600000.0F));

    private Blocks() {
    }

    private static Properties wood() {
        return Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD);
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
