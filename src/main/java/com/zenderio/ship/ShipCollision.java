/*
 * Keeps per-level registries of ships and of which entity stands on which ship, and answers
 * movement, support, water and raycast queries against ship blocks. Each query moves points, boxes
 * or movement into ship space with the ship's pose, runs ordinary voxel or clip logic against the
 * ship's grid there, and rotates the result back into the world. Movement goes through collide and
 * then collideWithShip, which lifts, pushes out, collides axis by axis, tries a step-up and
 * finally records standing with markStanding. Later, carry reads those records to move and turn
 * riders when the ship's pose changes. A standing record counts for only two game ticks, so
 * collision must keep marking riders each tick. Ships must be registered with track before any
 * query sees them, and removed ships are pruned only when a lookup runs.
 */
package com.zenderio.ship;

import com.zenderio.cannon.Cannonball;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AgeableWaterCreature;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Collision, support, water-surface and raycast queries against ship blocks.
 *
 * <p>A rider moves through the ship in ship coordinates, where the blocks are an ordinary voxel grid
 * ({@link net.minecraft.world.phys.shapes.Shapes#collide}), and is carried along with the hull.
 */
public final class ShipCollision {
    /** Highest rise onto a ship's block allowed, in blocks. */
    private static final double MAX_LIFT = 0.6;
    /** Upward movement at or above this is a jump, not a step. */
    private static final double JUMPING = 0.1;
    /** Farthest a single push out of ship blocks moves, in blocks. */
    private static final double MAX_PUSH = 0.6;
    /** Sideways shove given to a sea creature that lands on a ship. */
    private static final double SEA_CREATURE_SHOVE = 0.25;
    /**
     * Boxes are shrunk by this amount so that faces that only touch don't count as overlap, and
     * pushes are lengthened by it so that they end just past a face.
     */
    private static final double EPSILON = 1.0E-7;
    /** Ticks of ship motion allowed for in {@link #deckDriftAllowance}. */
    private static final int LAG_TICKS = 6;
    /**
     * How far below the feet the support box in isSupportedByShip reaches.
     */
    private static final double SUPPORT_DEPTH = 0.3;
    /**
     * Widens the support box on every side and lets it reach this far above the feet. For an
     * entity 0.6 wide this gives a half-width of 0.4 and a box from feet.y - 0.3 to feet.y + 0.1.
     */
    private static final double SUPPORT_REACH = 0.1;
    /** Ships per level; see {@link #track(PirateShip)}. */
    private static final Map<Level, List<PirateShip>> SHIPS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Which ship an entity stands on, and at which game tick that was recorded. */
    private record Standing(PirateShip ship, long tick) {
    }

    /**
     * Both map levels are weak-keyed, so a level or entity that is no longer referenced elsewhere
     * can drop out. The inner maps are synchronized, but iterating one still needs its lock, as
     * carry does.
     */
    private static final Map<Level, Map<Entity, Standing>> STANDING = Collections.synchronizedMap(new WeakHashMap<>());

    /** The standing registry of a level. */
    private static Map<Entity, Standing> standing(Level level) {
        // The synchronized map runs computeIfAbsent under its own lock, so two threads can't
        // create two registries for one level.
        return STANDING.computeIfAbsent(level, l -> Collections.synchronizedMap(new WeakHashMap<>()));
    }

    /**
     * Static helpers only; never instantiated.
     */
    private ShipCollision() {
    }

    /** Registers a ship in its level, once. */
    static void track(PirateShip ship) {
        // The check and the add run under one lock, so concurrent calls can't register the same
        // ship twice. Ships are compared by identity, not equals.
        synchronized (SHIPS) {
            List<PirateShip> ships = SHIPS.computeIfAbsent(ship.level(), level -> new ArrayList<>());
            for (PirateShip known : ships) {
                if (known == ship) {
                    return;
                }
            }
            ships.add(ship);
        }
    }

    /**
     * Returns an immutable snapshot after pruning removed ships, so callers can iterate while
     * other threads register ships. A level that was never tracked gives an empty list.
     */
    public static List<PirateShip> ships(Level level) {
        synchronized (SHIPS) {
            List<PirateShip> ships = SHIPS.get(level);
            if (ships == null) {
                return List.of();
            }
            // Pruning changes the stored list, which is why it stays inside the lock.
            ships.removeIf(Entity::isRemoved);
            return List.copyOf(ships);
        }
    }

    /** Ships with a structure whose bounding box intersects {@code area}. */
    public static List<PirateShip> shipsNear(Level level, AABB area) {
        synchronized (SHIPS) {
            List<PirateShip> ships = SHIPS.get(level);
            if (ships == null || ships.isEmpty()) {
                return List.of();
            }
            // The result is a new list, so callers never hold the registry's own list.
            List<PirateShip> near = new ArrayList<>(1);
            ships.removeIf(Entity::isRemoved);
            for (PirateShip ship : ships) {
                // Ships without a structure are left out, which lets callers in this class use
                // structure() without a null check.
                if (ship.structure() != null && ship.getBoundingBox().intersects(area)) {
                    near.add(ship);
                }
            }
            return near;
        }
    }

    /**
     * {@code point} is dry on a ship — it lies in one of a ship's dry cells or in a ship part.
     */
    public static boolean isDryAt(Level level, Vec3 point) {
        // A zero-size box at the point selects ships whose box contains it. The point is then
        // taken into ship space and floored to its cell.
        for (PirateShip ship : shipsNear(level, new AABB(point, point))) {
            ShipStructure structure = ship.structure();
            BlockPos cell = BlockPos.containing(ship.pose().toShip(structure, point));
            if (structure.dryCells().contains(cell) || structure.partAt(cell) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Y level of the water surface beneath {@code point}, searching down from two blocks above it.
     *
     * @return the surface, or {@code NaN} when none is found within 34 blocks.
     */
    public static double seaSurfaceBelow(Level level, Vec3 point) {
        // The scan starts two cells above the point and walks down one cell at a time. The first
        // water cell with no water above it is the surface, and the result is its Y plus the
        // fluid's height in that cell. For example, a point at y 62.3 starts at 64; if 63 is water
        // under air, the result is 63 plus that height.
        BlockPos.MutableBlockPos pos = BlockPos.containing(point.x, point.y + 2.0, point.z).mutable();
        for (int i = 0; i < 34; i++) {
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(FluidTags.WATER) && !level.getFluidState(pos.above()).is(FluidTags.WATER)) {
                return pos.getY() + fluid.getHeight(level, pos);
            }
            pos.move(0, -1, 0);
        }
        // NaN compares false with everything, so callers must test it with Double.isNaN.
        return Double.NaN;
    }

    /**
     * The lowest water surface in {@code point}'s column within two blocks below or above it, or {@code NaN} when there is none.
     */
    public static double waterSurfaceNear(Level level, Vec3 point) {
        // The scan runs upward over five cells, from floor(y) - 2 to floor(y) + 2, so the lowest
        // qualifying surface wins. A point at y 70.5 checks cells 68 to 72.
        for (int y = Mth.floor(point.y) - 2; y <= Mth.floor(point.y) + 2; y++) {
            BlockPos pos = BlockPos.containing(point.x, y, point.z);
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(FluidTags.WATER) && !level.getFluidState(pos.above()).is(FluidTags.WATER)) {
                return y + fluid.getHeight(level, pos);
            }
        }
        return Double.NaN;
    }

    /**
     * The top of the water column {@code point} is in, or {@link #waterSurfaceNear} when the point is not in water.
     */
    public static double seaLevelAt(Level level, Vec3 point) {
        // Only when the point's own cell is water does this climb the column; otherwise it defers
        // to the five-cell search.
        BlockPos.MutableBlockPos pos = BlockPos.containing(point).mutable();
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return waterSurfaceNear(level, point);
        }
        // The climb stops after 256 steps, and the cell it has then reached is used even if water
        // continues above it.
        for (int i = 0; i < 256 && level.getFluidState(pos.above()).is(FluidTags.WATER); i++) {
            pos.move(0, 1, 0);
        }
        return pos.getY() + level.getFluidState(pos).getHeight(level, pos);
    }

    /**
     * {@code entity} climbs a ship's ladder or has ship blocks just under its feet.
     *
     * <p>The answer is measured in the ship's frame.
     */
    public static boolean isSupportedByShip(Entity entity) {
        // A ladder counts as support without any block check.
        if (climbing(entity) != null) {
            return true;
        }
        for (PirateShip ship : shipsNear(entity.level(), entity.getBoundingBox().inflate(1.0))) {
            ShipStructure structure = ship.structure();
            Vec3 feet = ship.pose().toShip(structure, entity.position());
            double halfWidth = entity.getBbWidth() / 2.0 + SUPPORT_REACH;
            // The test box is in ship space and is centred on the feet. It is wider than the
            // entity by SUPPORT_REACH on each side and spans from SUPPORT_DEPTH below the feet to
            // SUPPORT_REACH above them.
            AABB below = new AABB(feet.x - halfWidth, feet.y - SUPPORT_DEPTH, feet.z - halfWidth,
                    feet.x + halfWidth, feet.y + SUPPORT_REACH, feet.z + halfWidth);
            // A cell inside the box's range can hold a shape that doesn't reach the box, so each
            // of its boxes is tested.
            for (VoxelShape shape : shapesIn(structure, below, null)) {
                for (AABB part : shape.toAabbs()) {
                    if (part.intersects(below)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The ship whose climbable block {@code entity} is in, if any. */
    public static @Nullable PirateShip climbing(Entity entity) {
        // Only the cell that contains the entity's feet position is checked. The feet are raised
        // 0.001 first: feet on a deck come out of the turn into ship space a hair under it (y
        // -0.0000017 by float error, -0.0002 on a rising deck), which would take the deck block's
        // cell instead of the ratlines' above it.
        for (PirateShip ship : shipsNear(entity.level(), entity.getBoundingBox().inflate(1.0))) {
            ShipStructure structure = ship.structure();
            BlockPos cell = BlockPos.containing(ship.pose().toShip(structure, entity.position()).add(0.0, 1.0E-3, 0.0));
            if (structure.stateAt(cell).is(BlockTags.CLIMBABLE)) {
                return ship;
            }
        }
        return null;
    }

    /**
     * How far the ships near {@code player} may carry it over {@link #LAG_TICKS} ticks: horizontal speed, turn speed at the
     * player's distance from the ship and vertical speed, of the fastest ship.
     *
     * @return 0 when the player is not supported by a ship.
     */
    public static double deckDriftAllowance(Entity player) {
        if (!isSupportedByShip(player)) {
            return 0.0;
        }
        double fastest = 0.0;
        for (PirateShip ship : shipsNear(player.level(), player.getBoundingBox().inflate(1.0))) {
            ShipMotion motion = ship.motion();
            if (motion == null) {
                continue;
            }
            // The distance is measured horizontally from the ship entity's position, which is not
            // its center of mass.
            double fromMiddle = player.position().subtract(ship.position()).horizontalDistance();
            // The three parts are added, not combined as a vector, which over-estimates. With
            // velocity (0.3, 0.1, 0.4) the horizontal part is 0.5; a yawRate of 0.02 at 10 blocks
            // adds 0.2 and the vertical part adds 0.1, giving 0.8. Over six ticks that allows 4.8.
            double speed = motion.velocity.horizontalDistance() + Math.abs(motion.yawRate) * fromMiddle
                    + Math.abs(motion.velocity.y);
            fastest = Math.max(fastest, speed);
        }
        return fastest * LAG_TICKS;
    }

    /**
     * The ship {@code entity} was marked standing on within the last two ticks, unless that ship was removed.
     */
    public static @Nullable PirateShip standingOn(Entity entity) {
        // A record older than two ticks is ignored but not removed; a later markStanding
        // overwrites it.
        Standing standing = standing(entity.level()).get(entity);
        // A record made at tick 100 counts through tick 102 and gives null from tick 103.
        return standing != null && entity.level().getGameTime() - standing.tick() <= 2L && !standing.ship().isRemoved()
                ? standing.ship() : null;
    }

    /**
     * Records that {@code entity} is aboard {@code ship} as of the current game tick.
     */
    public static void markStanding(Entity entity, PirateShip ship) {
        // Replaces any earlier record, so an entity stands on only the ship marked last.
        standing(entity.level()).put(entity, new Standing(ship, entity.level().getGameTime()));
    }

    /**
     * Adjusts {@code movement} for collisions with the blocks of nearby ships. Ships, spectators, passengers and entities without
     * physics move unchanged.
     */
    public static Vec3 collide(Entity entity, Vec3 movement) {
        // Passengers are skipped here, so only entities that move on their own are clipped against
        // ship blocks.
        if (entity instanceof PirateShip || entity.noPhysics || entity.isSpectator() || entity.isPassenger()) {
            return movement;
        }
        // The search box covers the whole sweep of the movement plus a one-block margin.
        AABB reach = entity.getBoundingBox().expandTowards(movement).inflate(1.0);
        for (PirateShip ship : shipsNear(entity.level(), reach)) {
            // Ships are applied one after another, each taking the movement the previous one
            // returned, so the order of the list matters where hulls overlap.
            movement = collideWithShip(entity, ship, movement);
        }
        return movement;
    }

    private static Vec3 collideWithShip(Entity entity, PirateShip ship, Vec3 movement) {
        ShipStructure structure = ship.structure();
        ShipPose pose = ship.pose();
        Quaternionf rotation = pose.rotation(structure);
        // For a unit rotation the conjugate is its inverse, which takes world vectors into the
        // ship frame.
        Quaternionf inverse = new Quaternionf(rotation).conjugate();
        Vec3 feet = pose.toShip(structure, entity.position());
        double halfWidth = entity.getBbWidth() / 2.0;
        // The box is rebuilt around the feet in ship space, because the entity's own box is
        // axis-aligned in the world, not in the ship.
        AABB box = new AABB(feet.x - halfWidth, feet.y, feet.z - halfWidth,
                feet.x + halfWidth, feet.y + entity.getBbHeight(), feet.z + halfWidth);
        Vec3 move = ShipPose.rotate(inverse, movement);
        float step = entity.maxUpStep();
        // A cannonball ignores the block of its own gun.
        BlockPos gun = entity instanceof Cannonball ball ? ball.gunAboard(ship) : null;
        // The search area covers the sweep and reaches up by the larger of the step height and
        // MAX_LIFT, so lifting and stepping see the blocks above.
        List<VoxelShape> shapes = shapesIn(structure,
                box.expandTowards(move).expandTowards(0.0, Math.max(step, MAX_LIFT), 0.0).inflate(EPSILON), gun);
        if (shapes.isEmpty()) {
            return movement;
        }
        // An entity counts as aboard if it was recently marked on this ship or is not in the sea.
        // Entities aboard are lifted out of any block they overlap, swimmers only out of blocks
        // under their center, and sea creatures never.
        boolean aboard = standingOn(entity) == ship || !isInTheSea(entity, structure, feet);
        double lift = aboard ? liftOutOf(box, shapes, false)
                : isSeaCreature(entity) ? 0.0 : liftOutOf(box, shapes, true);
        // A jump rising at least as far as the lift clears the block by itself.
        double sunk = 0.0;
        // With a lift of 0.4 and an upward move of 0.42, the lift becomes the sunk amount and is
        // dropped. An upward move of 0.05 is below JUMPING, so the lift stays.
        if (lift > 0.0 && move.y >= Math.max(lift, JUMPING)) {
            sunk = lift;
            lift = 0.0;
        }
        if (lift > 0.0) {
            // Lifted onto the step; any downward movement is dropped.
            box = box.move(0.0, lift, 0.0);
            move = new Vec3(move.x, Math.max(move.y, 0.0), move.z);
        }
        // The push is worked out for the box as if it had already risen by the sunk amount.
        // Entities that are not aboard may also be pushed downward.
        Vec3 push = pushOutOf(box.move(0.0, sunk, 0.0), shapes, structure, !aboard);
        box = box.move(push);
        Vec3 resolved = collideWithShapes(move, box, shapes);
        // Landed means a downward move was cut short. Bumped means either horizontal part was
        // clipped.
        boolean landed = move.y < 0.0 && resolved.y > move.y;
        boolean bumped = resolved.x != move.x || resolved.z != move.z;
        // A step-up is tried only for entities with a step height that are landing, being lifted
        // or already on the ground.
        if (bumped && step > 0.0F && (landed || lift > 0.0 || entity.onGround())) {
            // When landing, the step starts from the height at which the box landed.
            Vec3 stepped = stepUp(move, landed ? box.move(0.0, resolved.y, 0.0) : box, shapes, step);
            // The step is kept only if it gets further horizontally. Its vertical part replaces
            // the resolved one, with the landing drop added back when landed.
            if (stepped != null && stepped.horizontalDistanceSqr() > resolved.horizontalDistanceSqr()) {
                resolved = stepped.add(0.0, landed ? resolved.y : 0.0, 0.0);
            }
        }
        if (isSeaCreature(entity)) {
            if (landed) {
                // A sea creature landing on the hull is shoved off towards the side it is on.
                double side = feet.x >= structure.centerOfMass().x ? 1.0 : -1.0;
                resolved = resolved.add(side * SEA_CREATURE_SHOVE, 0.0, 0.0);
                // The shove changes the sideways move, so it must not be dropped below.
                bumped = true;
            }
        } else if (landed || lift > 0.0) {
            markStanding(entity, ship);
        }
        // pushOutOf returns the Vec3.ZERO instance itself when there is no push, which is what
        // this reference comparison relies on. When nothing changed, the original vector is
        // returned and no rotation round trip is made.
        if (lift == 0.0 && push == Vec3.ZERO && resolved.equals(move)) {
            return movement;
        }
        // The resolved move, push and lift are summed in ship space and rotated back into the
        // world once.
        Vec3 world = ShipPose.rotate(rotation, resolved.add(push).add(0.0, lift, 0.0));
        // A jump keeps its own vertical speed.
        if (movement.y >= JUMPING && lift == 0.0 && resolved.y >= move.y) {
            // This applies only when no lift happened and the ship didn't shorten the upward move,
            // so the rise isn't distorted by the rotation.
            world = new Vec3(world.x, movement.y, world.z);
        }
        if (!bumped && push == Vec3.ZERO) {
            // No rotation creep while nothing is in the way.
            return new Vec3(movement.x, world.y, movement.z);
        }
        return world;
    }

    /**
     * Every cell whose floored coordinates fall within the area, both ends included, is visited,
     * so an area ending at x 3.0 includes cell 3. A null except matches no cell.
     */
    private static List<VoxelShape> shapesIn(ShipStructure structure, AABB area, @Nullable BlockPos except) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(area.minX), Mth.floor(area.minY), Mth.floor(area.minZ),
                Mth.floor(area.maxX), Mth.floor(area.maxY), Mth.floor(area.maxZ))) {
            if (pos.equals(except)) {
                continue;
            }
            VoxelShape shape = structure.collisionShape(pos);
            if (!shape.isEmpty()) {
                shapes.add(shape);
            }
        }
        return shapes;
    }

    /**
     * The rise, up to {@link #MAX_LIFT}, that puts {@code box} on top of the ship blocks it overlaps.
     *
     * <p>With {@code underfootOnly}, only blocks under the center of the box count.
     */
    private static double liftOutOf(AABB box, List<VoxelShape> shapes, boolean underfootOnly) {
        // Boxes whose top is more than MAX_LIFT above the box's bottom act as walls and give no
        // lift. With the bottom at 10.0, a top at 10.5 needs 0.5, while a top at 11.0 needs 1.0
        // and is skipped.
        double lift = 0.0;
        AABB feet = box.deflate(EPSILON);
        Vec3 middle = box.getCenter();
        for (VoxelShape shape : shapes) {
            for (AABB part : shape.toAabbs()) {
                // In underfoot mode, the box's center in x and z must lie within the block's box.
                if (underfootOnly && (middle.x < part.minX || middle.x > part.maxX
                        || middle.z < part.minZ || middle.z > part.maxZ) || !part.intersects(feet)) {
                    continue;
                }
                double needed = part.maxY - box.minY;
                if (needed > 0.0 && needed <= MAX_LIFT) {
                    lift = Math.max(lift, needed);
                }
            }
        }
        return lift;
    }

    /** Water animals, which are never lifted onto ship blocks. */
    private static boolean isSeaCreature(Entity entity) {
        return entity instanceof WaterAnimal || entity instanceof AgeableWaterCreature;
    }

    /**
     * {@code entity} is in world water that is not one of the ship's dry cells; sea creatures always count as in the sea.
     */
    private static boolean isInTheSea(Entity entity, ShipStructure structure, Vec3 shipFeet) {
        if (isSeaCreature(entity)) {
            return true;
        }
        // The probe sits min(0.2, half the height) above the feet, so an entity 0.3 tall is probed
        // 0.15 up.
        BlockPos at = BlockPos.containing(entity.position().add(0.0, Math.min(0.2, entity.getBbHeight() / 2.0F), 0.0));
        if (!entity.level().getFluidState(at).is(FluidTags.WATER)) {
            return false;
        }
        // The same offset is applied in ship space, so a cell flagged as dry cancels the world
        // water.
        return !structure.dryCells().contains(BlockPos.containing(shipFeet.add(0.0, Math.min(0.2, entity.getBbHeight() / 2.0F), 0.0)));
    }

    /**
     * The cheapest horizontal push, capped at {@link #MAX_PUSH}, that moves {@code box} clear of {@code shapes}, or
     * {@link Vec3#ZERO} when the box overlaps nothing or no direction is clear.
     *
     * <p>In the sea a downward push is also considered when every overlapping block lies above the box's center.
     */
    private static Vec3 pushOutOf(AABB box, List<VoxelShape> shapes, ShipStructure structure, boolean inTheSea) {
        Vec3 shipMiddle = structure.centerOfMass();
        AABB inside = box.deflate(EPSILON);
        List<AABB> overlapping = new ArrayList<>();
        for (VoxelShape shape : shapes) {
            for (AABB part : shape.toAabbs()) {
                if (part.intersects(inside)) {
                    overlapping.add(part);
                }
            }
        }
        if (overlapping.isEmpty()) {
            return Vec3.ZERO;
        }
        // Pushing towards the ship's middle costs twice as much as pushing away from it.
        Vec3 outward = box.getCenter().subtract(shipMiddle);
        Vec3 best = null;
        double bestCost = Double.MAX_VALUE;
        // Each horizontal direction is tried. Its distance grows over up to four passes, because
        // moving clear of one block can run into the next.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Vec3 step = Vec3.atLowerCornerOf(direction.getUnitVec3i());
            double distance = 0.0;
            // Up to four passes, for blocks stacked in the way.
            for (int pass = 0; pass < 4; pass++) {
                AABB moved = box.move(step.scale(distance));
                double needed = 0.0;
                for (AABB part : overlapping) {
                    if (part.intersects(moved.deflate(EPSILON))) {
                        // The overlap depth along the direction of travel. The default branch
                        // handles NORTH.
                        needed = Math.max(needed, switch (direction) {
                            case EAST -> part.maxX - moved.minX;
                            case WEST -> moved.maxX - part.minX;
                            case SOUTH -> part.maxZ - moved.minZ;
                            default -> moved.maxZ - part.minZ;
                        });
                    }
                }
                if (needed <= 0.0) {
                    break;
                }
                // For example, with the box's minX at 0.7 and a block's maxX at 1.0, moving east
                // needs 0.3 plus EPSILON. A later pass adds more if another block is still
                // overlapped.
                distance += needed + EPSILON;
            }
            // With an outward push of 0.5 and an inward push of 0.3, the inward cost is 0.6, so
            // the outward push wins.
            double cost = step.dot(outward) >= 0.0 ? distance : distance * 2.0;
            // A direction counts only if the box at the full distance is clear of every ship
            // block, not just the overlapped ones. The stored push is capped at MAX_PUSH, so the
            // box can still overlap after it.
            if (cost < bestCost && clearOf(structure, box.move(step.scale(distance)))) {
                bestCost = cost;
                best = step.scale(Math.min(distance, MAX_PUSH));
            }
        }
        // In the sea, sinking below blocks that are all overhead may be cheaper.
        if (inTheSea) {
            double down = 0.0;
            boolean overhead = true;
            for (AABB part : overlapping) {
                down = Math.max(down, box.maxY - part.minY);
                // Sinking is allowed only when every overlapped block's bottom is at or above the
                // box's center.
                overhead &= part.minY >= box.getCenter().y;
            }
            // If no horizontal direction was clear, bestCost is still Double.MAX_VALUE and any
            // clear downward push wins.
            if (overhead && down + EPSILON < bestCost && clearOf(structure, box.move(0.0, -(down + EPSILON), 0.0))) {
                best = new Vec3(0.0, -Math.min(down + EPSILON, MAX_PUSH), 0.0);
            }
        }
        return best == null ? Vec3.ZERO : best;
    }

    /**
     * Cells across the box's whole range are checked. The deflate lets the box touch faces.
     */
    private static boolean clearOf(ShipStructure structure, AABB box) {
        for (VoxelShape shape : shapesIn(structure, box, null)) {
            for (AABB part : shape.toAabbs()) {
                if (part.intersects(box.deflate(EPSILON))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Axis-ordered collision against voxel shapes: Y first, then the larger horizontal component, then the other.
     */
    static Vec3 collideWithShapes(Vec3 move, AABB box, List<VoxelShape> shapes) {
        // The larger horizontal component is resolved first, and ties go to x. For a move of (0.1,
        // 0, 0.3), z is resolved before x.
        double x = move.x;
        double y = move.y;
        double z = move.z;
        if (y != 0.0) {
            y = Shapes.collide(Direction.Axis.Y, box, shapes, y);
            // Each axis is resolved from the box already moved by the axes before it.
            box = box.move(0.0, y, 0.0);
        }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0.0) {
            z = Shapes.collide(Direction.Axis.Z, box, shapes, z);
            box = box.move(0.0, 0.0, z);
        }
        if (x != 0.0) {
            x = Shapes.collide(Direction.Axis.X, box, shapes, x);
            box = box.move(x, 0.0, 0.0);
        }
        if (!zFirst && z != 0.0) {
            z = Shapes.collide(Direction.Axis.Z, box, shapes, z);
        }
        return new Vec3(x, y, z);
    }

    /** Up over the obstruction, as far as the step allows, then across and back down. */
    private static @Nullable Vec3 stepUp(Vec3 move, AABB grounded, List<VoxelShape> shapes, float step) {
        // Rises by up to the step height, stopped by any ceiling, then moves across at that height
        // and drops back by at most the rise. With a step of 0.6 onto a block 0.5 high, the entity
        // rises 0.6, moves across and drops 0.1, a net rise of 0.5.
        double up = Shapes.collide(Direction.Axis.Y, grounded, shapes, step);
        AABB raised = grounded.move(0.0, up, 0.0);
        Vec3 across = collideWithShapes(new Vec3(move.x, 0.0, move.z), raised, shapes);
        AABB moved = raised.move(across.x, 0.0, across.z);
        double down = Shapes.collide(Direction.Axis.Y, moved, shapes, -up);
        return new Vec3(across.x, up + down, across.z);
    }

    /**
     * Moves the entities standing on {@code ship} from pose {@code from} to pose {@code to}, turning them with it: they stand where
     * they stood.
     */
    public static void carry(PirateShip ship, ShipPose from, ShipPose to) {
        ShipStructure structure = ship.structure();
        // With no structure or an unchanged pose there is nothing to carry.
        if (structure == null || from.equals(to)) {
            return;
        }
        // One turn is computed and then added to each rider's yaw, head yaw and body yaw.
        float turn = ShipPose.riderYawChange(to.yaw() - from.yaw());
        // Snapshot the riders before moving them.
        List<Entity> riders = new ArrayList<>();
        Map<Entity, Standing> onShips = standing(ship.level());
        // Iterating a synchronized map needs its lock.
        synchronized (onShips) {
            // Only entities whose latest record names this ship are collected. They are copied out
            // first so that the lock is not held while they are moved.
            onShips.forEach((entity, standing) -> {
                if (standing.ship() == ship) {
                    riders.add(entity);
                }
            });
        }
        for (Entity entity : riders) {
            // Records older than two ticks, passengers, and entities whose position isn't
            // simulated on this side are skipped.
            if (standingOn(entity) != ship || entity.isPassenger() || !entity.isLocalInstanceAuthoritative()) {
                continue;
            }
            // Taking the position into ship space with the old pose and back out with the new one
            // keeps the rider on the same spot of the deck.
            Vec3 onDeck = from.toShip(structure, entity.position());
            entity.setPos(to.toWorld(structure, onDeck));
            entity.setYRot(entity.getYRot() + turn);
            entity.setYHeadRot(entity.getYHeadRot() + turn);
            if (entity instanceof LivingEntity living) {
                living.setYBodyRot(living.yBodyRot + turn);
            }
        }
    }

    /**
     * Raycasts against every ship near the segment.
     *
     * <p>{@code null} when no ship block is between from and to; otherwise the hit nearest to {@code from}.
     */
    public static @Nullable ShipHit raycast(Level level, Vec3 from, Vec3 to) {
        return raycast(level, from, to, null);
    }

    /**
     * Skips the ship whose UUID matches except; a null except skips none.
     */
    public static @Nullable ShipHit raycast(Level level, Vec3 from, Vec3 to, @Nullable UUID except) {
        ShipHit best = null;
        // The search box spans the whole segment.
        for (PirateShip ship : shipsNear(level, new AABB(from, to))) {
            if (ship.getUUID().equals(except)) {
                continue;
            }
            ShipStructure structure = ship.structure();
            ShipPose pose = ship.pose();
            // Both ends are taken into this ship's space, and the clip uses outline shapes and
            // ignores fluids.
            net.minecraft.world.phys.BlockHitResult hit = new ShipBlockView(structure).clip(new ClipContext(
                    pose.toShip(structure, from), pose.toShip(structure, to),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
                continue;
            }
            Vec3 at = pose.toWorld(structure, hit.getLocation());
            // Hits are compared in world space, since each ship has its own frame.
            if (best == null || at.distanceToSqr(from) < best.location().distanceToSqr(from)) {
                best = new ShipHit(ship, hit.getBlockPos(), hit.getDirection(), hit.getLocation(), at);
            }
        }
        return best;
    }

    /**
     * Raycasts against the blocks of {@code ship} alone, placed at {@code pose}.
     */
    public static @Nullable ShipHit raycast(PirateShip ship, ShipPose pose, Vec3 from, Vec3 to) {
        return raycast(ship, pose, from, to, null);
    }

    /** As {@link #raycast(PirateShip, ShipPose, Vec3, Vec3)}, with the block at {@code except} treated as air. */
    public static @Nullable ShipHit raycast(PirateShip ship, ShipPose pose, Vec3 from, Vec3 to,
                                            @Nullable BlockPos except) {
        ShipStructure structure = ship.structure();
        BlockGetter view = new ShipBlockView(structure);
        if (except != null) {
            BlockGetter all = view;
            // Wraps the ship view so the excepted cell reads as air; the wrapper reports no block
            // entities.
            view = new BlockGetter() {
                @Override
                public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
                    return null;
                }

                @Override
                public BlockState getBlockState(BlockPos pos) {
                    return pos.equals(except) ? Blocks.AIR.defaultBlockState() : all.getBlockState(pos);
                }

                @Override
                public FluidState getFluidState(BlockPos pos) {
                    // The fluid comes from the possibly replaced state, so the excepted cell holds
                    // no fluid either.
                    return getBlockState(pos).getFluidState();
                }

                @Override
                public int getHeight() {
                    // The height range is passed through so the clip sees the same vertical bounds
                    // as the ship view.
                    return all.getHeight();
                }

                @Override
                public int getMinY() {
                    return all.getMinY();
                }
            };
        }
        net.minecraft.world.phys.BlockHitResult hit = view.clip(new ClipContext(
                pose.toShip(structure, from), pose.toShip(structure, to),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
            return null;
        }
        // The world location comes from the pose that was passed in, not from the ship's current
        // pose.
        return new ShipHit(ship, hit.getBlockPos(), hit.getDirection(), hit.getLocation(), pose.toWorld(structure, hit.getLocation()));
    }

    /**
     * A hit on a ship block: {@code shipPos} and {@code shipLocation} are in ship space, {@code location} is in world space.
     */
    public record ShipHit(PirateShip ship, BlockPos shipPos, Direction face, Vec3 shipLocation, Vec3 location) {
    }
}
