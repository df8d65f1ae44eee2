/*
 * Provides a gamemaster command that raises a shipwreck template from the water under the player
 * and returns it as a working ship. The command path checks the variant and then calls the public
 * raise. That method finds the water surface and checks the depth, then places the rotated
 * template. It then clears markers and loot, rigs masts and sails, and sets the helm and anchor.
 * Placed maps template-space coordinates to world positions with the same settings and origin used
 * for placement, so every later step lines up with the hull. pumpDry runs last so it sees the
 * final blocks.
 */
package com.zenderio.ship;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jspecify.annotations.Nullable;

public final class Shipwrecks {
	/**
	 * The first entry is the default when no variant is given, and each name is appended to
	 * "shipwreck/" to form the template id.
	 */
	public static final List<String> VARIANTS = List.of("with_mast", "rightsideup_full");

	// Template-space point the hull rotates around; it is placed at the player's x and z.
	private static final BlockPos PIVOT = new BlockPos(4, 0, 14);
	// How far the template's base sits below the water surface.
	private static final int DRAFT = 3;
	// Extra water depth demanded below the draft.
	private static final int CLEARANCE = 2;

	// Template-space mast columns (x = 4), filled from y 1 up to MAST_TOP; a sail hangs
	// one block in front of each mast, from SAIL_BOTTOM to SAIL_TOP.
	private static final int[] MASTS_Z = {7, 11, 16};
	private static final int MAST_TOP = 16;
	private static final int SAIL_BOTTOM = 7;
	private static final int SAIL_TOP = 13;

	// Template-space position of the helm.
	private static final BlockPos HELM = new BlockPos(4, 5, 17);
	// Template-space position of the anchor, placed only if that spot is free.
	private static final BlockPos ANCHOR = new BlockPos(6, 6, 4);

	/**
	 * Thrown whenever the public raise returns null, which covers both water that is too shallow
	 * and a missing template.
	 */
	private static final SimpleCommandExceptionType NO_SEA = new SimpleCommandExceptionType(
			Component.translatable("zenderio.shipwreck.no_sea"));

	private Shipwrecks() {
	}

	/**
	 * Registers "zenderio shipwreck [variant]". Suggestions offer VARIANTS, but the word parser
	 * accepts any word, so the check happens in raise.
	 */
	public static void init() {
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> dispatcher.register(Commands
				.literal("zenderio").then(Commands.literal("shipwreck").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(ctx -> raise(ctx.getSource(), VARIANTS.getFirst()))
						.then(Commands.argument("variant", StringArgumentType.word())
								.suggests((ctx, builder) -> SharedSuggestionProvider.suggest(VARIANTS, builder))
								.executes(ctx -> raise(ctx.getSource(), StringArgumentType.getString(ctx, "variant")))))));
	}

	/**
	 * Returns 1 on success and signals every failure by throwing. getPlayerOrException throws for
	 * non-player sources before the variant is even checked.
	 */
	private static int raise(CommandSourceStack source, String variant) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		if (!VARIANTS.contains(variant)) {
			throw new SimpleCommandExceptionType(Component.translatable("zenderio.shipwreck.unknown", String.join(", ", VARIANTS))).create();
		}
		BlockPos helm = raise(source.getLevel(), player.blockPosition(), player.getDirection(), variant);
		if (helm == null) {
			throw NO_SEA.create();
		}
		source.sendSuccess(() -> Component.translatable("zenderio.shipwreck.raised"), true);
		return 1;
	}

	// Places a rigged, emptied and pumped-dry shipwreck in the water below the given spot,
	// bow towards the given direction. Returns the helm position, or null if there is no
	// deep enough water or the template is missing.
	public static @Nullable BlockPos raise(ServerLevel level, BlockPos at, Direction bow, String variant) {
		// The MIN_VALUE sentinel is tested first, so deepEnough never computes surface - depth
		// from it and cannot overflow.
		int surface = surfaceBelow(level, at);
		if (surface == Integer.MIN_VALUE || !deepEnough(level, at.getX(), surface, at.getZ())) {
			return null;
		}
		StructureTemplate template = level.getStructureTemplateManager()
				.get(Identifier.withDefaultNamespace("shipwreck/" + variant)).orElse(null);
		if (template == null) {
			return null;
		}
		// The default branch is reached only by NORTH, since player facing is horizontal, so NORTH
		// is the template's unrotated heading.
		Rotation rotation = switch (bow) {
			case EAST -> Rotation.CLOCKWISE_90;
			case SOUTH -> Rotation.CLOCKWISE_180;
			case WEST -> Rotation.COUNTERCLOCKWISE_90;
			default -> Rotation.NONE;
		};
		StructurePlaceSettings settings = new StructurePlaceSettings()
				.setRotation(rotation)
				.setRotationPivot(PIVOT);
		// With the pivot set, rotation turns around PIVOT, which therefore always lands on the
		// player's column. Example: player at x=100, z=-50 with surface 63 gives origin (96, 60,
		// -64), and PIVOT (4,0,14) maps to (100, 60, -50) whatever the rotation.
		BlockPos origin = new BlockPos(at.getX() - PIVOT.getX(), surface - DRAFT, at.getZ() - PIVOT.getZ());
		// Seeded from the level's random so placement processors vary between calls.
		// UPDATE_CLIENTS sends changes without neighbour updates, so blocks are not disturbed
		// mid-placement.
		template.placeInWorld(level, origin, origin, settings, RandomSource.create(level.getRandom().nextLong()), Block.UPDATE_CLIENTS);
		// Built from the same settings and origin, so the box covers the rotated footprint that
		// was actually placed.
		BoundingBox box = template.getBoundingBox(settings, origin);
		Placed ship = new Placed(level, origin, settings, rotation);
		emptyAndClearMarkers(level, box, surface);
		rig(ship);
		BlockPos helm = ship.at(HELM);
		// Facing NORTH in template space rotates to the bow direction, e.g. CLOCKWISE_90 turns it
		// to EAST.
		level.setBlock(helm, ModShips.HELM.defaultBlockState()
				.setValue(HelmBlock.FACING, Direction.NORTH).rotate(rotation), Block.UPDATE_ALL);
		if (level.getBlockState(ship.at(ANCHOR)).isAir()) {
			level.setBlock(ship.at(ANCHOR), ModShips.ANCHOR.defaultBlockState()
					.setValue(AnchorBlock.FACING, Direction.EAST).rotate(rotation), Block.UPDATE_ALL);
		}
		pumpDry(level, box, surface);
		return helm;
	}

	/**
	 * Keeps placement state so rig can address blocks in template coordinates. set also rotates
	 * the state so directional blocks follow the hull.
	 */
	private record Placed(ServerLevel level, BlockPos origin, StructurePlaceSettings settings, Rotation rotation) {
		BlockPos at(BlockPos local) {
			return StructureTemplate.calculateRelativePosition(settings, local).offset(origin);
		}

		BlockState state(int x, int y, int z) {
			return level.getBlockState(at(new BlockPos(x, y, z)));
		}

		void set(int x, int y, int z, BlockState state) {
			level.setBlock(at(new BlockPos(x, y, z)), state.rotate(rotation), Block.UPDATE_CLIENTS);
		}
	}

	// Removes leftover structure blocks and empties every container, dropping its loot table.
	private static void emptyAndClearMarkers(ServerLevel level, BoundingBox box, int surface) {
		for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
				box.maxX(), box.maxY(), box.maxZ())) {
			BlockState state = level.getBlockState(pos);
			if (state.is(Blocks.STRUCTURE_BLOCK)) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			} else if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
				// The loot table is cleared before the slots are emptied, so the container cannot
				// generate loot later when it is opened.
				container.setLootTable(null);
				for (int i = 0; i < container.getContainerSize(); i++) {
					container.setItem(i, ItemStack.EMPTY);
				}
			}
		}
	}

	// Fills the mast columns with upright spruce logs where there is air or fluid, and the
	// sails with white wool where there is air.
	private static void rig(Placed ship) {
		for (int mastZ : MASTS_Z) {
			for (int y = 1; y <= MAST_TOP; y++) {
				BlockState there = ship.state(4, y, mastZ);
				// Masts overwrite air and fluid, so their submerged parts become logs. Sails
				// replace only air.
				if (there.isAir() || there.liquid()) {
					ship.set(4, y, mastZ, Blocks.SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
				}
			}
			// For masts at z 7, 11 and 16, the sails sit at z 6, 10 and 15, each a 7 by 7 sheet
			// over x 1..7 and y 7..13.
			int sailZ = mastZ - 1;
			for (int y = SAIL_BOTTOM; y <= SAIL_TOP; y++) {
				for (int x = 1; x <= 7; x++) {
					if (ship.state(x, y, sailZ).isAir()) {
						ship.set(x, y, sailZ, Blocks.WOOL.white().defaultBlockState());
					}
				}
			}
		}
	}

	// Flood fill from the sides and bottom of the box below the surface: open cells reached
	// this way are sea. Water inside the box that the sea does not reach is removed, and
	// waterlogged blocks next to it lose their water unless they belong to the sea.
	static void pumpDry(ServerLevel level, BoundingBox box, int surface) {
		// Inflating by one gives a ring of cells outside the hull. Seeds there let the sea wrap
		// around a hull that touches the box edge.
		BoundingBox around = box.inflatedBy(1);
		Set<BlockPos> sea = new HashSet<>();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		// Seeding is capped at surface - 1, so cells at or above the surface are never counted as
		// sea.
		for (BlockPos pos : BlockPos.betweenClosed(around.minX(), around.minY(), around.minZ(),
				around.maxX(), Math.min(around.maxY(), surface - 1), around.maxZ())) {
			boolean edge = pos.getX() == around.minX() || pos.getX() == around.maxX()
					|| pos.getZ() == around.minZ() || pos.getZ() == around.maxZ()
					|| pos.getY() == around.minY();
			if (edge && isOpen(level.getBlockState(pos))) {
				sea.add(pos.immutable());
				queue.add(pos.immutable());
			}
		}
		Direction[] flow = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN, Direction.UP};
		while (!queue.isEmpty()) {
			BlockPos pos = queue.poll();
			for (Direction direction : flow) {
				BlockPos next = pos.relative(direction);
				// The fill stays inside the inflated box and below the surface. The sea set check
				// adds each cell at most once, so the fill ends.
				if (next.getY() < surface && around.isInside(next)
						&& !sea.contains(next) && isOpen(level.getBlockState(next))) {
					sea.add(next);
					queue.add(next);
				}
			}
		}
		Set<BlockPos> pumped = new HashSet<>();
		for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
				box.maxX(), Math.min(box.maxY(), surface - 1), box.maxZ())) {
			// Only real water blocks count here. Example: water in a cabin sealed by planks below
			// the surface is not reached from the edges, so it becomes air.
			if (!sea.contains(pos) && level.getFluidState(pos).is(FluidTags.WATER)
					&& level.getBlockState(pos).liquid()) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
				pumped.add(pos.immutable());
			}
		}
		// The six neighbours of each drained cell are checked, so waterlogged stairs or slabs
		// lining the pumped space are drained too.
		for (BlockPos pos : pumped) {
			for (Direction direction : Direction.values()) {
				BlockPos wall = pos.relative(direction);
				BlockState state = level.getBlockState(wall);
				if (state.hasProperty(BlockStateProperties.WATERLOGGED)
						&& state.getValue(BlockStateProperties.WATERLOGGED)
						&& !sea.contains(wall)) {
					level.setBlock(wall, state.setValue(BlockStateProperties.WATERLOGGED, false), Block.UPDATE_CLIENTS);
				}
			}
		}
	}

	/**
	 * Air and fluid cells let the flood fill pass; anything else stops it.
	 */
	private static boolean isOpen(BlockState state) {
		return state.isAir() || state.liquid();
	}

	// Walks down up to 48 blocks to the first water, then up to the top of that water.
	// Returns the y just above the water, or Integer.MIN_VALUE if no water was found.
	static int surfaceBelow(ServerLevel level, BlockPos at) {
		// Starts at the given spot itself. Example: standing at y=70 over an ocean whose top water
		// is at y=62, it walks down 8 blocks, finds no water above, and returns 63.
		BlockPos.MutableBlockPos pos = at.mutable();
		for (int i = 0; i < 48; i++) {
			if (level.getFluidState(pos).is(FluidTags.WATER)) {
				while (level.getFluidState(pos.above()).is(FluidTags.WATER)) {
					pos.move(Direction.UP);
				}
				return pos.getY() + 1;
			}
			pos.move(Direction.DOWN);
		}
		// Nothing below was water within 48 blocks.
		return Integer.MIN_VALUE;
	}

	// The column must hold water for the draft plus the clearance below the surface.
	private static boolean deepEnough(ServerLevel level, int x, int surface, int z) {
		// DRAFT + CLEARANCE is 5, so only the pivot column from surface-1 down to surface-5 is
		// tested.
		return openWaterBelow(level, x, surface, z, DRAFT + CLEARANCE);
	}

	// True if every block from surface - 1 down to surface - depth in the column is water.
	static boolean openWaterBelow(ServerLevel level, int x, int surface, int z, int depth) {
		// A depth of zero or less skips the loop and returns true.
		for (int y = surface - 1; y >= surface - depth; y--) {
			if (!level.getFluidState(new BlockPos(x, y, z)).is(FluidTags.WATER)) {
				return false;
			}
		}
		return true;
	}
}
