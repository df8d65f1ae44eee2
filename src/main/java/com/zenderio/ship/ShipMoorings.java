/*
 * Models mooring lines that tie a ship-local block aboard to a world block ashore, each with a
 * paid-out length. Lines are persisted with a codec and synced with a stream codec. A knot is the
 * fixture's point from Rigging.knot, or the block centre if there is none. lengthBetween fixes a
 * line's length when tying: the current knot-to-knot distance plus SLACK. Each step, hold damps
 * horizontal velocity and yaw rate, then adds a capped horizontal pull and a yaw torque for every
 * line stretched past its length. adrift picks out lines whose ends stopped being tie points.
 */
package com.zenderio.ship;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Mooring lines between a ship and the shore, and the pull they put on a moored ship.
 */
public final class ShipMoorings {

    /** Pull per block the line is stretched past its length. */
    private static final double PULL = 0.04;
    /** The most a single line pulls in one step. */
    private static final double MOST_PULL = 0.3;
    /** Damping applied to horizontal velocity and yaw rate while moored. */
    private static final double SETTLE = 0.92;
    /** Extra line paid out beyond the distance between the knots. */
    public static final float SLACK = 0.5f;

    /**
     * One line from a block aboard (LOCAL) to a block ashore (world), with its paid-out length.
     */
    public record Line(BlockPos aboard, BlockPos ashore, float length) {

        /**
         * The field names are the saved keys, so renaming them stops existing saves from reading
         * back.
         */
        public static final Codec<Line> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("aboard").forGetter(Line::aboard),
                BlockPos.CODEC.fieldOf("ashore").forGetter(Line::ashore),
                Codec.FLOAT.fieldOf("length").forGetter(Line::length)).apply(i, Line::new));

        /**
         * The wire order is aboard, ashore, length; both sides must agree on it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Line> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Line::aboard, BlockPos.STREAM_CODEC, Line::ashore, ByteBufCodecs.FLOAT, Line::length, Line::new);

        public static final StreamCodec<RegistryFriendlyByteBuf, List<Line>> LIST_STREAM_CODEC =
                STREAM_CODEC.apply(ByteBufCodecs.list());
    }

    private ShipMoorings() {}

    /**
     * Where the line is knotted aboard, in ship coordinates: the fixture's knot point, or the block's centre if it has none.
     */
    public static Vec3 knotAboard(ShipStructure structure, BlockPos aboard) {
        // The knot is an offset inside the block, or null when the fixture has none.
        Vec3 knot = Rigging.knot(structure.stateAt(aboard));
        return Vec3.atLowerCornerOf(aboard).add(knot == null ? new Vec3(0.5, 0.5, 0.5) : knot);
    }

    /** The shore end, read from the level's current block. */
    public static Vec3 knotAshore(Level level, BlockPos ashore) {
        // The shore block is read live, so the knot follows any change to that block.
        BlockState state = level.getBlockState(ashore);
        Vec3 knot = Rigging.knot(state);
        return Vec3.atLowerCornerOf(ashore).add(knot == null ? new Vec3(0.5, 0.5, 0.5) : knot);
    }

    /** The length to pay out: the current distance between the two knots, plus {@link #SLACK}. */
    public static float lengthBetween(PirateShip ship, BlockPos aboard, BlockPos ashore) {
        // The aboard knot is put into world space with the current pose before measuring.
        Vec3 here = ship.pose().toWorld(ship.structure(), knotAboard(ship.structure(), aboard));
        return (float) here.distanceTo(knotAshore(ship.level(), ashore)) + SLACK;
    }

    /**
     * Pulls the ship toward every line stretched past its length, and damps its horizontal motion and yaw either way.
     */
    public static void hold(PirateShip ship, ShipMotion motion, List<Line> lines) {
        ShipStructure structure = ship.structure();
        ShipPose pose = motion.pose;
        // Yaw inertia per unit mass, at least one, so a line's torque stays moderate.
        double swing = Math.max(1.0, structure.yawInertia() / Math.max(1.0, structure.mass()));
        // Vertical velocity is left undamped.
        Vec3 velocity = new Vec3(motion.velocity.x * SETTLE, motion.velocity.y, motion.velocity.z * SETTLE);
        float yawRate = (float) (motion.yawRate * SETTLE);
        for (Line line : lines) {
            Vec3 here = pose.toWorld(structure, knotAboard(structure, line.aboard()));
            Vec3 there = knotAshore(ship.level(), line.ashore());
            // The pull is horizontal only, while the stretch below uses the full 3D distance; a
            // shore knot straight above leaves toShore near zero, and that line is skipped.
            Vec3 toShore = new Vec3(there.x - here.x, 0.0, there.z - here.z);
            double stretch = here.distanceTo(there) - line.length();
            if (stretch <= 0.0 || toShore.lengthSqr() < 1e-6) continue;
            // A stretch of 1 gives a pull of 0.04 toward the shore.
            Vec3 pull = toShore.normalize().scale(Math.min(MOST_PULL, stretch * PULL));
            velocity = velocity.add(pull);
            // The line acts where it is knotted, so its pull turns the ship when that is off the centre.
            Vec3 arm = here.subtract(pose.position());
            // Torque from the horizontal cross product of arm and pull; an arm of (2,0,0) with a
            // pull of (0,0,0.1) adds (0 − 0.2)/swing to the yaw rate.
            yawRate += (float) ((arm.z * pull.x - arm.x * pull.z) / swing);
        }
        // Written back once, after every line's pull and torque has been summed.
        motion.velocity = velocity;
        motion.yawRate = yawRate;
    }

    /**
     * The lines to drop: the end aboard is no longer a tie point, or the end ashore is loaded and no longer a tie point. Null
     * if there are none.
     */
    static @Nullable List<Line> adrift(PirateShip ship, List<Line> lines) {
        // && binds before ||: a line is dropped if its aboard end is no tie point, or if its shore
        // end is loaded and no tie point; an unloaded shore block is never read and keeps the
        // line.
        List<Line> gone = lines.stream().filter(line ->
                !Rigging.isTiePoint(ship.structure().stateAt(line.aboard()))
                        || ship.level().isLoaded(line.ashore())
                        && !Rigging.isTiePoint(ship.level().getBlockState(line.ashore()))).toList();
        // Null rather than an empty list when nothing is adrift.
        return gone.isEmpty() ? null : gone;
    }
}
