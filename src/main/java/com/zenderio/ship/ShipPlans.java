/*
 * Saves a nearby ship as a structure-template-style NBT compound with an extra "zenderio"
 * compound, stores it in the world's generated folder, and rebuilds such plans on open water. The
 * save command runs shipOf, then plan, then saveAs. The spawn command runs load, then raise: raise
 * checks water depth, builds a Layout, clears the hold cells, places the blocks, and then calls
 * finish for rigging and pumping. The publish command rewrites only the "published" flag in world
 * files, while names and published merge world files and datapack resources into sorted lists. No
 * mutable state is shared between calls; everything travels in the plan compound.
 */
package com.zenderio.ship;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.zenderio.Yarr;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// Lets the server hand out premade ships.  A plan is just a regular structure template with the
/// extra knowledge it needs to be put back together: where the helm is and which way the bow points.
/// Anything saved with `/zenderio ship save` or dropped into a datapack is one of them, and the
/// `/zenderio ship spawn` command spawns them.
public final class ShipPlans {
	/// The folder plans are saved into, under the world's generated structures.
	private static final String FOLDER = "ships";

	/// Whether the mod's own bundled ships are among the [#published] ones.
	public static final GameRule<Boolean> BUNDLED_SHIPS = GameRuleBuilder
		.forBoolean(true)
		.category(GameRuleCategory.MISC)
		.buildAndRegister(Yarr.id("shipyard_bundled_ships"));

	/// Allowed plan names; they become file names.
	private static final Pattern NAME = Pattern.compile("[a-z0-9_.-]{1,48}");

	/// The plan's compound holding the ship's own data (helm, bow, rigging, waterline, published).
	private static final String PLAN = "zenderio";

	/// How far the boarding check reaches for a hull.
	private static final double NEARBY = 8;
	/// The draft assumed, as a share of the plan's height, when a plan doesn't know its own.
	private static final double DEFAULT_DRAFT_SHARE = 0.3;
	/// Extra depth of open water required below the draft.
	private static final int CLEARANCE = 2;

	/**
	 * Command errors; the dynamic ones put the plan name or the I/O message into their translated
	 * text.
	 */
	private static final SimpleCommandExceptionType NO_SHIP = new SimpleCommandExceptionType(
		Component.translatable("zenderio.ship_plan.no_ship")
	);
	private static final SimpleCommandExceptionType BAD_NAME = new SimpleCommandExceptionType(
		Component.translatable("zenderio.ship_plan.bad_name")
	);
	private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(
		name -> Component.translatable("zenderio.ship_plan.unknown", name)
	);
	private static final SimpleCommandExceptionType NO_SEA = new SimpleCommandExceptionType(
		Component.translatable("zenderio.ship_plan.no_sea")
	);
	private static final DynamicCommandExceptionType UNKNOWN_PLAN = new DynamicCommandExceptionType(
		name -> Component.translatable("zenderio.ship_plan.unknown", name)
	);
	private static final DynamicCommandExceptionType FROM_A_DATAPACK = new DynamicCommandExceptionType(
		name -> Component.translatable("zenderio.ship_plan.from_datapack", name)
	);
	private static final DynamicCommandExceptionType COULD_NOT_SAVE = new DynamicCommandExceptionType(
		why -> Component.translatable("zenderio.ship_plan.could_not_save", why)
	);

	private ShipPlans() {
	}

	/**
	 * Registers the tree on every command registration event. Save, publish and unpublish require
	 * gamemaster permission, while spawn and list use mayRaiseFreely. Every name argument is a
	 * single word, and suggestions come from names, so unpublished and datapack plans are offered
	 * too.
	 */
	public static void init() {
		CommandRegistrationCallback.EVENT.register(
			(dispatcher, context, selection) -> {
				dispatcher.register(
					Commands.literal("zenderio")
						.then(
							Commands.literal("ship")
								.then(
									Commands.literal("save")
										.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
										.then(
											Commands.argument("name", StringArgumentType.word())
												.executes(ctx -> ShipPlans.save(ctx.getSource(), StringArgumentType.getString(ctx, "name")))
										)
								)
								.then(
									Commands.literal("publish")
										.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
										.then(
											Commands.argument("name", StringArgumentType.word())
												.suggests(
													(ctx, builder) -> SharedSuggestionProvider.suggest(
														names(ctx.getSource().getServer()),
														builder
													)
												)
												.executes(
													ctx -> ShipPlans.publish(
														ctx.getSource(),
														StringArgumentType.getString(ctx, "name"),
														true
													)
												)
										)
								)
								.then(
									Commands.literal("unpublish")
										.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
										.then(
											Commands.argument("name", StringArgumentType.word())
												.suggests(
													(ctx, builder) -> SharedSuggestionProvider.suggest(
														names(ctx.getSource().getServer()),
														builder
													)
												)
												.executes(
													ctx -> ShipPlans.publish(
														ctx.getSource(),
														StringArgumentType.getString(ctx, "name"),
														false
													)
												)
										)
								)
								.then(
									Commands.literal("spawn")
										.requires(ShipPlans::mayRaiseFreely)
										.then(
											Commands.argument("name", StringArgumentType.word())
												.suggests(
													(ctx, builder) -> SharedSuggestionProvider.suggest(
														names(ctx.getSource().getServer()),
														builder
													)
												)
												.executes(ctx -> ShipPlans.spawn(ctx.getSource(), StringArgumentType.getString(ctx, "name")))
										)
								)
								.then(
									Commands.literal("list")
										.requires(ShipPlans::mayRaiseFreely)
										.executes(ctx -> ShipPlans.list(ctx.getSource()))
								)
						)
				);
			}
		);
	}

	/**
	 * The name is checked before any disk access because it becomes the file name; "Brig", for
	 * example, fails on the capital. Because plan never writes a "published" flag, saving over an
	 * existing plan leaves the fresh file unpublished.
	 */
	private static int save(CommandSourceStack source, String name) throws CommandSyntaxException {
		if (!NAME.matcher(name).matches()) {
			throw BAD_NAME.create();
		}
		ServerPlayer player = source.getPlayerOrException();
		PirateShip ship = shipOf(player);
		if (ship == null) {
			throw NO_SHIP.create();
		}
		try {
			saveAs(source.getServer(), name, plan(source.getLevel(), ship));
		} catch (IOException e) {
			Yarr.LOGGER.error("Couldn't save ship plan {}", name, e);
			throw COULD_NOT_SAVE.create(e.getMessage());
		}
		source.sendSuccess(() -> Component.translatable("zenderio.ship_plan.saved", name), true);
		return 1;
	}

	/// Who may spawn and list ships: ops, and players in creative mode.
	private static boolean mayRaiseFreely(CommandSourceStack source) {
		// Console or command-block sources without op permission fail here, since getPlayer is
		// null for them.
		return Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source)
			|| source.getPlayer() != null && source.getPlayer().isCreative();
	}

	/// Mark a saved plan as published or not.  Only plans saved in the world's folder carry the
	/// mark; a datapack's plan can't be changed here.
	private static int publish(CommandSourceStack source, String name, boolean published) throws CommandSyntaxException {
		MinecraftServer server = source.getServer();
		Path file = file(server, name);
		// With no world file, the error depends on the datapacks: if a datapack holds the plan it
		// reports FROM_A_DATAPACK, otherwise UNKNOWN_PLAN.
		if (!Files.isRegularFile(file)) {
			throw load(server, name).isPresent() ? FROM_A_DATAPACK.create(name) : UNKNOWN_PLAN.create(name);
		}
		CompoundTag plan = load(server, name).orElseThrow(() -> UNKNOWN.create(name));
		CompoundTag about = plan.getCompoundOrEmpty(PLAN);
		about.putBoolean("published", published);
		// Writing the compound back makes sure a plan that lacked it gains one holding the flag.
		plan.put(PLAN, about);
		try {
			saveAs(server, name, plan);
		} catch (IOException e) {
			Yarr.LOGGER.error("Couldn't save ship plan {}", name, e);
			throw COULD_NOT_SAVE.create(e.getMessage());
		}
		source.sendSuccess(
			() -> Component.translatable(
				published ? "zenderio.ship_plan.published" : "zenderio.ship_plan.unpublished",
				name
			),
			true
		);
		return 1;
	}

	/**
	 * The plan is raised in the column the player stands in, with the bow turned to the player's
	 * facing. A null from raise covers both a missing surface and water that is too shallow.
	 */
	private static int spawn(CommandSourceStack source, String name) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		CompoundTag plan = load(source.getServer(), name).orElseThrow(() -> UNKNOWN.create(name));
		if (raise(source.getLevel(), player.blockPosition(), player.getDirection(), plan) == null) {
			throw NO_SEA.create();
		}
		source.sendSuccess(() -> Component.translatable("zenderio.ship_plan.spawned", name), true);
		return 1;
	}

	/**
	 * Lists every plan from names, published or not. The command result is the count, so it is 0
	 * when there are none.
	 */
	private static int list(CommandSourceStack source) {
		List<String> names = names(source.getServer());
		source.sendSuccess(
			() -> names.isEmpty()
				? Component.translatable("zenderio.ship_plan.none")
				: Component.translatable("zenderio.ship_plan.list", String.join(", ", names)),
			false
		);
		return names.size();
	}

	/// The ship the player rides or stands on, else the nearest non-ghost ship within [#NEARBY].
	private static @Nullable PirateShip shipOf(ServerPlayer player) {
		// The order is riding, then standing on, then nearest; the first two ignore the ghost
		// check.
		if (player.getVehicle() instanceof PirateShip riding) {
			return riding;
		}
		PirateShip standing = ShipCollision.standingOn(player);
		if (standing != null) {
			return standing;
		}
		PirateShip nearest = null;
		double best = Double.MAX_VALUE;
		// The zero-size box at the player's position, inflated by NEARBY, is a 16-block cube.
		// Squared distances keep the same order as real ones, so comparing them picks the nearest
		// ship.
		for (PirateShip ship : ShipCollision.shipsNear(player.level(), new AABB(player.position(), player.position()).inflate(NEARBY))) {
			double distance = ship.distanceToSqr(player);
			if (!ship.isGhost() && distance < best) {
				best = distance;
				nearest = ship;
			}
		}
		return nearest;
	}

	/// Record a ship as vanilla's templates record structures: relative to its lowest corner, with
	/// helm, bow, rigging and waterline kept apart from "blocks".  The ship's dry cells are saved
	/// as air; entities aren't recorded.
	public static CompoundTag plan(ServerLevel level, PirateShip ship) {
		ShipStructure structure = ship.structureWithContents();
		BlockPos min = null;
		BlockPos max = null;
		// Ship-local corners over parts and dry cells, with the helm at the local origin. For
		// example, parts from (-3,-1,-5) to (3,4,6) give a min of (-3,-1,-5), a size of (7,6,12),
		// and a stored helm of (3,1,5).
		for (ShipStructure.Part part : structure.parts()) {
			min = min == null ? part.pos() : BlockPos.min(min, part.pos());
			max = max == null ? part.pos() : BlockPos.max(max, part.pos());
		}
		for (BlockPos cell : structure.dryCells()) {
			min = BlockPos.min(min, cell);
			max = BlockPos.max(max, cell);
		}
		List<BlockState> palette = new ArrayList<>();
		Map<BlockState, Integer> indices = new HashMap<>();
		ListTag blocks = new ListTag();
		for (ShipStructure.Part part : structure.parts()) {
			// Subtracting min makes every saved position non-negative, as the template format
			// expects.
			CompoundTag block = block(part.pos().subtract(min), part.state(), palette, indices);
			part.blockEntity().map(ShipPlans::emptied).ifPresent(entityTag -> block.put("nbt", entityTag));
			blocks.add(block);
		}
		for (BlockPos cell : structure.dryCells()) {
			// Dry cells share one air palette entry; layout turns every air entry back into a hold
			// position.
			blocks.add(block(cell.subtract(min), Blocks.AIR.defaultBlockState(), palette, indices));
		}
		ListTag states = new ListTag();
		palette.forEach(state -> states.add(NbtUtils.writeBlockState(state)));
		CompoundTag root = new CompoundTag();
		// Adding one makes the size inclusive of both corners, so a single block has size (1,1,1).
		root.put("size", position(max.subtract(min).offset(1, 1, 1)));
		root.put("palette", states);
		root.put("blocks", blocks);
		root.put("entities", new ListTag());
		// The data version lets the template loader in layout upgrade old plans.
		NbtUtils.addCurrentDataVersion(root);
		CompoundTag about = new CompoundTag();
		about.put("helm", position(BlockPos.ZERO.subtract(min)));
		about.putString("bow", structure.forward().getSerializedName());
		ListTag rigging = new ListTag();
		for (Rigging.Line line : structure.rigging()) {
			BlockPos from = line.a().subtract(min);
			BlockPos to = line.b().subtract(min);
			// Six ints: the from end, then the to end. Layout accepts only arrays of exactly this
			// length.
			rigging.add(new IntArrayTag(new int[] {from.getX(), from.getY(), from.getZ(), to.getX(), to.getY(), to.getZ()}));
		}
		// The key is left out when there is no rigging; layout then reads an empty list.
		if (!rigging.isEmpty()) {
			about.put("rigging", rigging);
		}
		// Where the sea meets the hull, measured below the helm, so the ship floats at the same
		// depth when raised again.
		Vec3 helm = ship.pose().toWorld(structure, Vec3.atCenterOf(BlockPos.ZERO));
		// NaN means no sea surface was found; waterline is then omitted and draft falls back to
		// DEFAULT_DRAFT_SHARE.
		double sea = ShipCollision.seaSurfaceBelow(level, helm);
		if (!Double.isNaN(sea)) {
			// The sea point is taken back into the ship frame, so the result is a height above the
			// plan's bottom layer. For example, sea at local y 0.4 with min.y -1 stores 1.4.
			about.putDouble("waterline", ship.pose().toShip(structure, new Vec3(helm.x, sea, helm.z)).y - min.getY());
		}
		root.put(PLAN, about);
		return root;
	}

	private static CompoundTag block(BlockPos pos, BlockState state, List<BlockState> palette, Map<BlockState, Integer> indices) {
		// Indices are handed out in first-seen order, and a repeated state reuses its index. The
		// palette and the map must always be passed together so they stay in step.
		int index = indices.computeIfAbsent(
			state,
			blockState -> {
				palette.add(blockState);
				return palette.size() - 1;
			}
		);
		CompoundTag block = new CompoundTag();
		block.put("pos", position(pos));
		block.putInt("state", index);
		return block;
	}

	/// Block entity data without its contents, ammo or loot table.
	private static CompoundTag emptied(CompoundTag blockEntity) {
		// Works on a copy so the live ship's block entity data is untouched.
		CompoundTag copy = blockEntity.copy();
		copy.remove("Items");
		copy.remove("ammo");
		copy.remove("LootTable");
		copy.remove("LootTableSeed");
		return copy;
	}

	private static ListTag position(BlockPos pos) {
		ListTag list = new ListTag();
		list.add(IntTag.valueOf(pos.getX()));
		list.add(IntTag.valueOf(pos.getY()));
		list.add(IntTag.valueOf(pos.getZ()));
		return list;
	}

	private static BlockPos position(ListTag list) {
		// Missing list entries read as 0.
		return new BlockPos(list.getIntOr(0, 0), list.getIntOr(1, 0), list.getIntOr(2, 0));
	}

	/// A planned block at a level-space position.
	public record Placed(BlockPos pos, BlockState state, @Nullable CompoundTag blockEntity) {
	}

	/**
	 * Level-space results of layout: blocks to place, air cells that form the hold, the helm, the
	 * rotated template bounds, and the rigging lines.
	 */
	public record Layout(List<Placed> blocks, List<BlockPos> hold, BlockPos helm, BoundingBox box, List<Rigging.Line> rigging) {
	}

	/// The draft a plan was built for (its saved waterline, else assumed), at least one block.
	public static int draft(CompoundTag plan) {
		Vec3i size = size(plan);
		// Worked values: a waterline of 1.4 gives 1. With no waterline, a height of 10 gives 3.0,
		// so 3. A height of 1 gives 0.3, which rounds to 0 and is lifted to 1.
		return Math.max(1, (int) Math.round(plan.getCompoundOrEmpty(PLAN).getDouble("waterline").orElse(size.getY() * DEFAULT_DRAFT_SHARE)));
	}

	public static Vec3i size(CompoundTag plan) {
		// A plan without a size reads as zero, which makes the default draft 1.
		return plan.getList("size").map(ShipPlans::position).orElse(BlockPos.ZERO);
	}

	/// Which way the bow pointed in the template's own frame.
	public static Direction bow(CompoundTag plan) {
		// Unknown names and up or down fall back to north.
		Direction saved = Direction.byName(plan.getCompoundOrEmpty(PLAN).getStringOr("bow", "north"));
		return saved == null || saved.getAxis().isVertical() ? Direction.NORTH : saved;
	}

	/// Where a plan's blocks land on the water: the plan's middle over `helmColumn`, the bow along
	/// `bowFacing`, sunk by its draft below `surface`.  Blocks come sorted bottom up; air isn't
	/// placed (see [#plan]): it's the holds, kept as a list of where water mustn't be.
	public static Layout layout(ServerLevel level, BlockPos helmColumn, int surface, Direction bowFacing, CompoundTag plan) {
		// The template is loaded only for its size and rotated bounding box; blocks are read
		// directly from the NBT below.
		StructureTemplate template = new StructureTemplate();
		template.load(level.registryAccess().lookupOrThrow(Registries.BLOCK), plan);
		Vec3i size = template.getSize();
		// Plans without a saved helm put it at the middle of the size.
		BlockPos helm = plan.getCompoundOrEmpty(PLAN)
			.getList("helm")
			.map(ShipPlans::position)
			.orElse(new BlockPos(size.getX() / 2, size.getY() / 2, size.getZ() / 2));
		// The 2D values run south 0, west 1, north 2, east 3, and Rotation lists none, 90
		// clockwise, 180, then 90 counterclockwise. For example, a north bow wanted east gives
		// floorMod(3-2,4)=1, which is clockwise, and a north bow wanted south gives 2, which is
		// 180.
		Rotation rotation = Rotation.values()[Math.floorMod(bowFacing.get2DDataValue() - bow(plan).get2DDataValue(), 4)];
		// The pivot is the middle column on the bottom layer, so rotation keeps that column fixed.
		BlockPos pivot = new BlockPos(size.getX() / 2, 0, size.getZ() / 2);
		StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation).setRotationPivot(pivot);
		// With helmColumn x 100 and size x 7, the pivot x is 3 and origin x is 97. With surface 63
		// and draft 2, the bottom layer sits at y 61.
		BlockPos origin = new BlockPos(
			helmColumn.getX() - pivot.getX(),
			surface - draft(plan),
			helmColumn.getZ() - pivot.getZ()
		);
		List<BlockState> palette = new ArrayList<>();
		Registry<Block> blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
		for (Tag state : plan.getListOrEmpty("palette")) {
			// Read in order, so a block's "state" index matches the position in this list.
			palette.add(NbtUtils.readBlockState(blocks, (CompoundTag) state));
		}
		List<Placed> placed = new ArrayList<>();
		List<BlockPos> hold = new ArrayList<>();
		for (Tag entry : plan.getListOrEmpty("blocks")) {
			CompoundTag block = (CompoundTag) entry;
			// Entries with a missing or out-of-range index are skipped rather than failing the
			// raise.
			int index = block.getIntOr("state", -1);
			if (index < 0 || index >= palette.size()) {
				continue;
			}
			// Each position is rotated about the pivot first, then shifted by the origin, exactly
			// as the helm and rigging ends are.
			BlockPos pos = StructureTemplate.calculateRelativePosition(settings, block.getList("pos").map(ShipPlans::position).orElse(BlockPos.ZERO)).offset(origin);
			// The state is rotated as well, so directional blocks turn with the hull.
			BlockState state = palette.get(index).rotate(rotation);
			if (state.isAir()) {
				hold.add(pos);
			} else {
				// Blocks without "nbt" carry null, and put then skips the block entity step.
				placed.add(new Placed(pos, state, block.getCompound("nbt").orElse(null)));
			}
		}
		// List.sort is stable, so within one layer the plan's own order is kept.
		placed.sort(Comparator.comparingInt(p -> p.pos().getY()));
		List<Rigging.Line> rigging = new ArrayList<>();
		for (Tag entry : plan.getCompoundOrEmpty(PLAN).getListOrEmpty("rigging")) {
			// Entries that are not six-int arrays are skipped.
			if (entry instanceof IntArrayTag ends && ends.size() == 6) {
				int[] coords = ends.getAsIntArray();
				rigging.add(Rigging.Line.of(
					StructureTemplate.calculateRelativePosition(settings, new BlockPos(coords[0], coords[1], coords[2])).offset(origin),
					StructureTemplate.calculateRelativePosition(settings, new BlockPos(coords[3], coords[4], coords[5])).offset(origin)
				));
			}
		}
		// The bounding box uses the same settings and origin as the blocks, so finish pumps the
		// space the ship actually occupies.
		return new Layout(placed, hold, StructureTemplate.calculateRelativePosition(settings, helm).offset(origin), template.getBoundingBox(settings, origin), rigging);
	}

	/// Set a plan on the water over `helmColumn`.  Returns where the helm landed, or nothing when
	/// there isn't open water deep enough below for its draft.
	public static @Nullable BlockPos raise(ServerLevel level, BlockPos helmColumn, Direction bowFacing, CompoundTag plan) {
		// Integer.MIN_VALUE marks a column with no surface. The required depth is the draft plus
		// CLEARANCE, so a draft of 3 needs 5 blocks of open water.
		int surface = Shipwrecks.surfaceBelow(level, helmColumn);
		if (surface == Integer.MIN_VALUE || !Shipwrecks.openWaterBelow(level, helmColumn.getX(), surface, helmColumn.getZ(), draft(plan) + CLEARANCE)) {
			return null;
		}
		Layout layout = layout(level, helmColumn, surface, bowFacing, plan);
		// Hold cells are emptied before any hull block is set, and finish later clears those at or
		// above the surface again.
		for (BlockPos pos : layout.hold()) {
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		for (Placed block : layout.blocks()) {
			put(level, block);
		}
		// Runs after every block is placed, so rigging tie points exist when finish checks them.
		finish(level, layout, surface);
		return layout.helm();
	}

	/// Place one block, with its block entity data if it has any.
	public static void put(ServerLevel level, Placed block) {
		// Only UPDATE_CLIENTS is passed, without the neighbour-update flag.
		level.setBlock(block.pos(), block.state(), Block.UPDATE_CLIENTS);
		// The saved data is loaded into the fresh block entity at its new position.
		if (block.blockEntity() != null) {
			BlockEntity entity = level.getBlockEntity(block.pos());
			if (entity != null) {
				// The stored tag is copied, so the same Layout can be placed again. Its x, y and z
				// are replaced with the new position before loading.
				CompoundTag data = block.blockEntity().copy();
				data.putInt("x", block.pos().getX());
				data.putInt("y", block.pos().getY());
				data.putInt("z", block.pos().getZ());
				entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data));
				entity.setChanged();
			}
		}
	}

	/// Tie the rigging lines whose both ends landed on tie points, clear the hold at and above the
	/// surface, and pump the ship's box dry.
	public static void finish(ServerLevel level, Layout layout, int surface) {
		// A line is tied only when the blocks at both ends count as tie points after placement;
		// any other line is dropped.
		for (Rigging.Line line : layout.rigging()) {
			if (Rigging.isTiePoint(level.getBlockState(line.a())) && Rigging.isTiePoint(level.getBlockState(line.b()))) {
				Rigging.addAshore(level, line);
			}
		}
		for (BlockPos pos : layout.hold()) {
			// Cells below the surface are skipped here; raise already set them to air before
			// placing the hull.
			if (pos.getY() < surface) {
				continue;
			}
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		Shipwrecks.pumpDry(level, layout.box(), surface);
	}

	private static Path folder(MinecraftServer server) {
		// Resolves to generated/zenderio/structure/ships in the world, matching the
		// "structure/ships" resource path that datapacks are searched under.
		return server.getWorldPath(LevelResource.GENERATED_DIR).resolve("zenderio").resolve("structure").resolve(FOLDER);
	}

	private static Path file(MinecraftServer server, String name) {
		return folder(server).resolve(name + ".nbt");
	}

	public static void saveAs(MinecraftServer server, String name, CompoundTag plan) throws IOException {
		Path file = file(server, name);
		// Creates the folder on the first save; an existing file of the same name is overwritten.
		Files.createDirectories(file.getParent());
		NbtIo.writeCompressed(plan, file);
	}

	/// The plan under this name: the world's own copy wins over the datapack's.
	public static Optional<CompoundTag> load(MinecraftServer server, String name) {
		Path file = file(server, name);
		try {
			// A world file shadows any datapack plan with the same name.
			if (Files.isRegularFile(file)) {
				return Optional.of(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
			}
			// Matches any namespace and any subfolder whose path ends in "/name.nbt", so
			// "ships/big/brig.nbt" answers to "brig". The first match read is returned, and the
			// stream is closed either way.
			for (var entry : server.getResourceManager()
				.listResources("structure/" + FOLDER, id -> id.getPath().endsWith("/" + name + ".nbt"))
				.entrySet()) {
				try (InputStream in = entry.getValue().open()) {
					return Optional.of(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
				}
			}
		} catch (IOException e) {
			// Read failures are logged and give an empty result, which callers report as an
			// unknown plan.
			Yarr.LOGGER.error("Couldn't load ship plan {}", name, e);
		}
		return Optional.empty();
	}

	/// The plans on offer: the world's files marked published ([#publish]) and the datapacks'
	/// plans, leaving out the mod's bundled ones when [#BUNDLED_SHIPS] is off.  Commands see
	/// [#names], marked or not.
	public static List<String> published(MinecraftServer server) {
		List<String> published = new ArrayList<>();
		// The game rule is read from the overworld only.
		boolean bundled = server.overworld().getGameRules().get(BUNDLED_SHIPS);
		for (String name : names(server)) {
			// A world file decides its own status through the "published" flag, defaulting to
			// false. Datapack-only plans are always offered unless they are bundled and the rule
			// is off.
			if (Files.isRegularFile(file(server, name))) {
				if (load(server, name).map(plan -> plan.getCompoundOrEmpty(PLAN).getBooleanOr("published", false)).orElse(false)) {
					published.add(name);
				}
			} else if (bundled || !isBundled(server, name)) {
				published.add(name);
			}
		}
		return published;
	}

	/// Whether every datapack plan under this name comes from the mod's own pack.
	public static boolean isBundled(MinecraftServer server, String name) {
		var found = server.getResourceManager().listResources("structure/" + FOLDER, id -> id.getPath().endsWith("/" + name + ".nbt"));
		// An empty match gives false, so a name found nowhere counts as not bundled.
		return !found.isEmpty() && found.values().stream().allMatch(resource -> resource.sourcePackId().equals("zenderio"));
	}

	/// Every plan's name, saved in the world or from a datapack.
	public static List<String> names(MinecraftServer server) {
		TreeSet<String> names = new TreeSet<>();
		Path folder = folder(server);
		// Without the folder, only datapack names are returned.
		if (Files.isDirectory(folder)) {
			try (Stream<Path> files = Files.list(folder)) {
				files.map(path -> path.getFileName().toString())
						.filter(fileName -> fileName.endsWith(".nbt"))
						.forEach(fileName -> names.add(fileName.substring(0, fileName.length() - ".nbt".length())));
			} catch (IOException e) {
				Yarr.LOGGER.error("Couldn't list ship plans in {}", folder, e);
			}
		}
		for (Identifier id : server.getResourceManager()
			.listResources("structure/" + FOLDER, candidateId -> candidateId.getPath().endsWith(".nbt"))
			.keySet()) {
			// Directories are stripped, so nested datapack files appear under their bare file
			// name. The TreeSet merges duplicates with world files and sorts the result.
			String file = id.getPath().substring(id.getPath().lastIndexOf('/') + 1);
			names.add(file.substring(0, file.length() - ".nbt".length()));
		}
		// Returns an unmodifiable copy in sorted order.
		return List.copyOf(names);
	}
}
