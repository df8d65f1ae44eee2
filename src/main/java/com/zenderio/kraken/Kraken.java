/*
 * Runs a sea-monster boss fight under a ship: a body rises beneath the hull, arm entities spawn
 * around it, and the arms attack, coil about the ship, and then either drag it under or let go.
 * rise builds the kraken and its arms from the ship's structure. On the server, each tick keeps
 * the head under the ship, sets the boss bar from the arms' health, then runs the drag, the end of
 * the fight, coiling, or per-arm attack choice, in that order of precedence. Clients get the
 * ship's entity id, head depth and sink amount through synced data, and use them to place the head
 * and ease the mantle's ring angles toward bed soundings. Once retreat sets finished, the server
 * waits until every arm is removed, then sinks the body SINK_RATE per tick and discards it.
 */
package com.zenderio.kraken;

import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipCollision;
import com.zenderio.ship.ShipMotion;
import com.zenderio.ship.ShipPhysics;
import com.zenderio.ship.ShipPose;
import com.zenderio.ship.ShipStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * An entity that cannot be saved, damaged or picked and has no gravity, marking the head; the arms
 * are separate KrakenTentacle entities held in tentacles.
 */
public class Kraken extends Entity {
    /** The deepest the head lurks below the surface. */
    private static final double LURK = 11.0;
    /**
     * Height kept above the highest bed under the head, before lurkingDepth clamps the result
     * between SHALLOWEST and LURK below the surface.
     */
    private static final double OFF_THE_BOTTOM = 4.0;
    /** The shallowest the head lurks below the surface. */
    private static final double SHALLOWEST = 6.0;
    /** Half the head's width: the bed under it is sounded this far out to either side. */
    public static final double HEAD_HALF_WIDTH = 2.5;
    public static final double CROWN = 2.0;
    public static final double HEAD_HALF_HEIGHT = 2.0;
    /** Rings in the mantle behind the head. */
    public static final int MANTLE_RINGS = 7;
    /**
     * Length of each mantle ring: a ring at angle a moves its end RING_LENGTH*sin(a) astern and
     * RING_LENGTH*cos(a) down.
     */
    public static final double RING_LENGTH = 1.44;
    /**
     * Angle in radians of the steepest lie tried, nearest hanging straight down; mantleLie tries
     * from here in steps of 0.08 toward MANTLE_LIES, about 27 angles.
     */
    public static final float MANTLE_HANGS = 0.24F;
    /** The flattest a ring may lie, taken when no steeper angle clears the bed. */
    private static final float MANTLE_LIES = 2.4F;
    /**
     * Clearance a ring's lowest point must keep above the sounded bed for an angle to count as
     * clearing it.
     */
    private static final double OFF_THE_BED = 0.05;
    /** Bed soundings taken astern of the head, one per block. */
    private static final int BED_SOUNDINGS = 13;
    /**
     * Clients re-sound the bed only every this many ticks; in between, the rings keep easing
     * toward the last target.
     */
    private static final int SOUNDING_TICKS = 5;

    /** Depth needed between the keel and the bed for the kraken to rise. */
    public static final double ROOM_TO_RISE = 7.0;

    /**
     * Once every arm is gone the body sinks SINK_RATE per tick up to SINK_DEPTH, so 12 blocks at
     * 0.25 take 48 ticks before discard.
     */
    private static final float SINK_DEPTH = 12.0F;
    private static final float SINK_RATE = 0.25F;

    /**
     * Synced entity id of the ship so clients can look it up; -1 until rise sets it.
     */
    private static final EntityDataAccessor<Integer> SHIP = SynchedEntityData.defineId(Kraken.class, EntityDataSerializers.INT);
    /**
     * Lurking head height fixed at rise; head() may still put the head lower to keep it clear of a
     * deep or tilted keel.
     */
    private static final EntityDataAccessor<Float> HEAD_Y = SynchedEntityData.defineId(Kraken.class, EntityDataSerializers.FLOAT);
    /**
     * Blocks the body has sunk while leaving; headAt subtracts it from the head's height on both
     * sides.
     */
    private static final EntityDataAccessor<Float> SUNK = SynchedEntityData.defineId(Kraken.class, EntityDataSerializers.FLOAT);

    /** Most arms attacking at once. */
    private static final int MAX_ATTACKING = 2;
    /** How far an arm reaches from its base, horizontally. */
    private static final double ARM_REACH = 9.0;
    /**
     * Radius around the ship inside which living, non-spectating players get the boss bar and
     * count as watching.
     */
    private static final double WATCHING = 48.0;

    /** Ticks with no player near before the kraken gives up. */
    private static final int GIVE_UP_TICKS = 600;
    /** Tick at which the arms start coiling about the hull. */
    public static final int COILS_AT = 7200;
    /** Tick at which the fight ends. */
    public static final int MAX_TICKS = 12000;
    /** The odds the kraken takes her rather than letting go. */
    public static final float TAKES_HER = 0.4F;

    /** Share of the ship's spare buoyancy each coiled arm pulls down with. */
    private static final double COIL_PULL = 0.06;
    /** Hold put on the ship's motion while an arm is coiled about her. */
    private static final double COILED_HOLD = 0.8;
    /** Multiple of the spare buoyancy pulled down while dragging, shared across the coils. */
    private static final double DRAG = 1.5;
    /**
     * Hold put on the ship's motion while dragging; pull keeps whichever of this and the existing
     * hold is smaller.
     */
    private static final double DRAGGED_HOLD = 0.3;
    /** How long the wreck must sit under water and still before the kraken lets go. */
    private static final int SETTLED_TICKS = 40;
    /** The drag gives up after this many ticks. */
    private static final int LONGEST_DRAG = 1200;

    /**
     * Progress follows the arms' combined health; players are added and removed by updateWatchers
     * and all are dropped on retreat or removal.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            getUUID(), Component.translatable("entity.zenderio.kraken"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_6);
    /**
     * Every arm rise created, severed or removed ones included; this class never removes from it,
     * so its size serves as the full count for the boss bar.
     */
    private final List<KrakenTentacle> tentacles = new ArrayList<>();

    /**
     * Set only by rise, on the server; a kraken with no ship retreats on its first server tick.
     */
    @Nullable private PirateShip ship;

    /**
     * Consecutive ticks with no player watching; any tick with someone near resets it to zero.
     */
    private int unwatched;

    /** The kraken has broken off and is leaving. */
    private boolean finished;
    /** Whether ready arms pick new attacks. */
    private boolean scheming = true;
    /**
     * Set when the coiling phase first runs, so its colour change, message and roar happen once.
     */
    private boolean coiling;
    /** Ticks spent dragging the ship under, or -1 before the drag begins. */
    private int dragging = -1;
    /**
     * Consecutive drag ticks with the helm under water and nearly still; any other tick resets it
     * to zero.
     */
    private int settled;

    /** Whether she takes the ship when the fight ends; null to roll for it then. */
    @Nullable private Boolean fate;

    /** The mantle's bend per ring, the ring nearest the head first. */
    private final float[] lie = new float[MANTLE_RINGS];
    /**
     * Ring angles from the previous client tick, lerped with lie for smooth drawing between ticks.
     */
    private final float[] lieO = new float[MANTLE_RINGS];
    /** The angles the rings ease toward. */
    private float @Nullable [] lieWanted;

    /**
     * noPhysics lets tick move the body straight to its place under the ship without block
     * collision; the bar darkens the screen and adds fog for its players.
     */
    public Kraken(EntityType<? extends Kraken> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.bossBar.setDarkenScreen(true);
        this.bossBar.setCreateWorldFog(true);
    }

    /**
     * Returns null when the ship has no structure or motion, or no sea surface lies below it. The
     * head goes to the lurking depth, then one arm is made per base from bases; arm i gets 20 +
     * 15*i plus a random 0 to 9 (arm 0: 20..29, arm 2: 50..59) and a random angle in [0, 2π).
     */
    @Nullable
    public static Kraken rise(ServerLevel level, PirateShip ship) {
        ShipStructure structure = ship.structure();
        if (structure == null || ship.motion() == null) {
            return null;
        }
        double sea = ShipCollision.seaSurfaceBelow(level, ship.position());
        if (Double.isNaN(sea)) {
            return null;
        }

        // The ship is set before the entity is added, so its first tick already has a ship.
        Kraken kraken = new Kraken(ModKraken.KRAKEN, level);
        kraken.ship = ship;
        kraken.entityData.set(SHIP, ship.getId());

        double headY = lurkingDepth(level, ship.position(), sea);
        kraken.entityData.set(HEAD_Y, (float) headY);
        // head() may place the body lower than headY when the keel hangs deep.
        kraken.setPos(head(structure, ship.pose(), headY));
        level.addFreshEntity(kraken);

        List<Vec3> bases = bases(structure);
        for (int i = 0; i < bases.size(); i++) {
            KrakenTentacle tentacle = new KrakenTentacle(level, ship, bases.get(i), sea, headY,
                    20 + i * 15 + level.getRandom().nextInt(10),
                    level.getRandom().nextFloat() * Mth.TWO_PI);
            level.addFreshEntity(tentacle);
            kraken.tentacles.add(tentacle);
        }

        // Both sounds play at the sea surface straight above the ship's position.
        level.playSound(null, ship.getX(), sea, ship.getZ(),
                SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 3.0F, 0.5F);
        level.playSound(null, ship.getX(), sea, ship.getZ(),
                SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 3.0F, 0.6F);
        return kraken;
    }

    /**
     * Where her arms start: alternating starboard and port, spread along the hull's
     * length, two blocks out from the beam of the nearest row.
     */
    static List<Vec3> bases(ShipStructure structure) {
        // Measured in the ship's own frame: the rails are HER sides, whatever way around
        // the grid happens to face.
        Vec3 forward = structure.forwardVector();
        Vec3 lateral = structure.lateralVector();
        // For each row along the hull, the smallest and largest rounded lateral coordinate of any
        // part; bow and stern end as the largest and smallest rows.
        Map<Integer, int[]> beam = new HashMap<>();
        int bow = Integer.MIN_VALUE;
        int stern = Integer.MAX_VALUE;
        for (ShipStructure.Part part : structure.parts()) {
            Vec3 at = Vec3.atLowerCornerOf(part.pos());
            int along = (int) Math.round(at.dot(forward));
            int across = (int) Math.round(at.dot(lateral));
            int[] extent = beam.computeIfAbsent(along, key -> new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE});
            extent[0] = Math.min(extent[0], across);
            extent[1] = Math.max(extent[1], across);
            bow = Math.max(bow, along);
            stern = Math.min(stern, along);
        }

        // Four arms, one more per twelve blocks of length, at most six.
        int arms = Mth.clamp(4 + (int) (structure.length() / 12.0), 4, 6);
        List<Vec3> bases = new ArrayList<>();
        for (int i = 0; i < arms; i++) {
            // Each pair shares a station along the hull, staggered slightly fore and aft.
            int pair = i / 2;
            // Rounded up, so five arms still give three stations; with 4 to 6 arms this is 2 or 3.
            int pairs = (arms + 1) / 2;
            // With 4 arms: i=0 gives (0.5-0.15)/2=0.175, i=1 0.325, i=2 0.675, i=3 0.825 of the
            // way from stern to bow.
            double share = (pair + 0.5 + (i % 2 == 0 ? -0.15 : 0.15)) / pairs;
            // Lerps between the middles of the stern and bow rows; stern -10, bow 10 and share
            // 0.175 give -9.5+0.175*19 = -6.175, rounded to -6.
            int along = (int) Math.round(Mth.lerp(share, stern + 0.5, bow - 0.5));
            // The row picked may hold no parts, so the beam is taken from the nearest row that
            // does.
            int[] extent = nearestRow(beam, along);
            boolean starboard = i % 2 == 0;

            // Even i goes two blocks beyond the row's largest lateral coordinate, odd i two beyond
            // its smallest.
            double across = starboard ? extent[1] + 2.0 : extent[0] - 2.0;
            // Half a block on x and z puts the base at a block centre in the ship's frame before
            // adding the along and across offsets.
            Vec3 centre = new Vec3(0.5, 0.0, 0.5);
            bases.add(centre.add(forward.scale(along)).add(lateral.scale(across)));
        }
        return bases;
    }

    /** The beam at the nearest row that has any parts. */
    private static int[] nearestRow(Map<Integer, int[]> beam, int along) {
        // Searches outward a row at a time, checking along+d before along-d, so a tie goes to the
        // +d row; relies on beam holding at least one row.
        int d = 0;
        while (!beam.containsKey(along + d)) {
            if (beam.containsKey(along - d)) {
                return beam.get(along - d);
            }
            d++;
        }
        return beam.get(along + d);
    }

    /** Settles ahead of time whether she takes the ship when the fight ends. */
    public void decideFate(boolean takesHer) {
        // When set, end uses this instead of rolling takesHer at that moment.
        this.fate = takesHer;
    }

    /**
     * @return whether the kraken takes her this time
     */
    public static boolean takesHer(Difficulty difficulty, RandomSource random) {
        // Hard difficulty always takes her; otherwise a 40% roll.
        return difficulty == Difficulty.HARD || random.nextFloat() < TAKES_HER;
    }

    public boolean isDragging() {
        return dragging >= 0;
    }

    /** Stops ready arms from starting new attacks. */
    public void holdOff() {
        // Only the ordinary attack phase reads scheming; coiling and dragging go on regardless.
        this.scheming = false;
    }

    public void scheme() {
        this.scheming = true;
    }

    /** How far the lowest of a hull's parts hangs below its centre of mass, read once per hull. */
    private static final Map<ShipStructure, Double> KEELS = Collections.synchronizedMap(new WeakHashMap<>());

    /** What the head must keep clear beneath the keel. */
    private static final double UNDER_KEEL = 4.5;

    /** Where the head sits under a hull at this pose. */
    public static Vec3 head(ShipStructure structure, ShipPose pose, double headY) {
        // Roll or pitch lowers the hull's far end by up to half its length.
        Vec3 middle = pose.position();
        // A 20-block hull pitched 30° gives sin 0.5, so tilt = 0.5*20*0.5 = 5 blocks.
        double tilt = Math.max(Math.abs(Math.sin(pose.roll())), Math.abs(Math.sin(pose.pitch())))
                * structure.length() * 0.5;
        // The head keeps its depth but always stays clear below the keel.
        double keel = middle.y - keelBelowMiddle(structure) - tilt;
        // With headY 52 and keel 55 the head drops to min(52, 50.5) = 50.5.
        return new Vec3(middle.x, Math.min(headY, keel - UNDER_KEEL), middle.z);
    }

    /** How far below the centre of mass the lowest of the hull's parts hangs. */
    private static double keelBelowMiddle(ShipStructure structure) {
        // Worked out the first time a structure is seen and reused after; the weak map lets
        // entries go once a structure is no longer referenced.
        return KEELS.computeIfAbsent(structure, s -> {
            double lowest = Double.MAX_VALUE;
            for (ShipStructure.Part part : s.parts()) {
                lowest = Math.min(lowest, part.pos().getY());
            }
            // Uses the lowest part's block y, measured down from the centre of mass.
            return s.centerOfMass().y - lowest;
        });
    }

    /** A few blocks off the bed, but kept between six and eleven below the surface. */
    private static double lurkingDepth(ServerLevel level, Vec3 at, double sea) {
        // Sea 63, bed 40: max(52, 44)=52, then min(57, 52)=52; bed 55: max(52, 59)=59, then
        // min(57, 59)=57.
        return Math.min(sea - SHALLOWEST, Math.max(sea - LURK, bedUnderHead(level, at, sea) + OFF_THE_BOTTOM));
    }

    /** The highest bed across a three-by-three spread around the head. */
    private static double bedUnderHead(Level level, Vec3 at, double sea) {
        double bed = -Double.MAX_VALUE;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Nine points spaced HEAD_HALF_WIDTH apart, each searched from one block under the
                // surface down at most 48 blocks.
                bed = Math.max(bed, bedBelow(level, at.x + dx * HEAD_HALF_WIDTH, sea - 1.0, at.z + dz * HEAD_HALF_WIDTH, 48));
            }
        }
        return bed;
    }

    /** The top of the first solid block going down, searching at most {@code depth} blocks. */
    private static double bedBelow(Level level, double x, double y, double z, int depth) {
        BlockPos.MutableBlockPos pos = BlockPos.containing(x, y, z).mutable();
        // Stops at the first block with a collision shape or after depth steps; with nothing found
        // from y 62 and depth 48 the result is 62-48+1 = 15.
        for (int i = 0; i < depth && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty(); i++) {
            pos.move(0, -1, 0);
        }
        return pos.getY() + 1;
    }

    /** Whether the keel stands far enough above the bed for the kraken to rise. */
    public static boolean hasRoomUnder(ServerLevel level, PirateShip ship) {
        ShipStructure structure = ship.structure();
        double sea = ShipCollision.seaSurfaceBelow(level, ship.position());
        if (structure == null || Double.isNaN(sea)) {
            return false;
        }
        // The keel is taken straight below the centre with no tilt allowance, then compared with
        // the highest bed in the three-by-three spread.
        double keel = ship.position().y - keelBelowMiddle(structure);
        return keel - bedUnderHead(level, ship.position(), sea) >= ROOM_TO_RISE;
    }

    /** How wide ring {@code ring} stands, narrowing toward the tail. */
    public static float ringWidth(int ring) {
        // Ring 1 is 4.25*(1-0.10625) ≈ 3.80 wide; ring 7 is 4.25*(1-0.74375) ≈ 1.09.
        return (float) (4.25 * (1.0F - ring / 8.0F * 0.85F));
    }

    /**
     * Each ring's angle from hanging straight down: the steepest that keeps the ring
     * clear of the bed, or {@link #MANTLE_LIES} if none does.
     */
    public static float[] mantleLie(double top, DoubleUnaryOperator bed) {
        // Walks the rings from the top, tracking how far astern and how low the chain's end has
        // reached.
        float[] angles = new float[MANTLE_RINGS];
        double astern = 0.0;
        double y = top;
        for (int ring = 1; ring <= MANTLE_RINGS; ring++) {
            double half = ringWidth(ring) / 2.0F;
            float angle = MANTLE_LIES;
            // Tried from hanging toward lying flat; the first that clears the bed wins.
            for (float tried = MANTLE_HANGS; tried < MANTLE_LIES; tried += 0.08F) {
                // The far end drops RING_LENGTH*cos, and the ring's half-width, tilted by the same
                // angle, drops a further half*sin.
                double low = y - RING_LENGTH * Math.cos(tried) - half * Math.sin(tried);
                double end = astern + RING_LENGTH * Math.sin(tried);
                // The bed is read at the ring's end and 1.5 and 3 blocks further astern, keeping
                // the highest.
                double bottom = Math.max(bed.applyAsDouble(end),
                        Math.max(bed.applyAsDouble(end + 1.5), bed.applyAsDouble(end + 3.0)));
                if (low >= bottom + OFF_THE_BED) {
                    angle = tried;
                    break;
                }
            }
            angles[ring - 1] = angle;
            // The next ring starts where this one ends, even at MANTLE_LIES when no angle cleared
            // the bed.
            astern += RING_LENGTH * Math.sin(angle);
            y -= RING_LENGTH * Math.cos(angle);
        }
        return angles;
    }

    public float mantleLie(int ring, float partialTick) {
        // Rings are numbered from 1, as in mantleLie's loop.
        return Mth.lerp(partialTick, lieO[ring - 1], lie[ring - 1]);
    }

    /** Which way she lies: the yaw of the ship above, or zero without one. */
    public float facing(float partialTick) {
        PirateShip above = shipAbove();
        // Uses the ship's pose interpolated for partialTick.
        return above == null ? 0.0F : above.pose(partialTick).yaw();
    }

    private void layMantle() {
        // Runs only on clients; sounds the bed on the first call and then every SOUNDING_TICKS
        // ticks.
        if (lieWanted == null || tickCount % SOUNDING_TICKS == 0) {
            Vec3 head = headAt(0.0F);
            float yaw = facing(0.0F);
            double sin = Math.sin(yaw);
            double cos = Math.cos(yaw);
            // Sound the bed at three points across each station astern and keep the highest.
            double[] soundings = new double[BED_SOUNDINGS];
            for (int i = 0; i < BED_SOUNDINGS; i++) {
                double highest = -Double.MAX_VALUE;
                for (int across = -1; across <= 1; across++) {
                    // Station i lies i blocks along (sin yaw, cos yaw) from the head; the ±1.5
                    // offsets run along (cos, -sin), at right angles to it.
                    double x = head.x + sin * i + cos * across * 1.5;
                    double z = head.z + cos * i - sin * across * 1.5;
                    // Each search starts two blocks above the head and goes down at most 24
                    // blocks.
                    highest = Math.max(highest, bedBelow(level(), x, head.y + 2.0, z, 24));
                }
                soundings[i] = highest;
            }
            boolean first = lieWanted == null;
            // The mantle starts two blocks under the head; a distance astern reads its station and
            // the next, keeping the higher, clamped to the 13 stations.
            lieWanted = mantleLie(head.y - 2.0, astern -> {
                int at = Mth.clamp(Mth.floor(astern), 0, BED_SOUNDINGS - 1);
                return Math.max(soundings[at], soundings[Math.min(at + 1, BED_SOUNDINGS - 1)]);
            });
            // The first reading is laid at once rather than eased into.
            if (first) {
                System.arraycopy(lieWanted, 0, lie, 0, MANTLE_RINGS);
            }
        }
        for (int i = 0; i < MANTLE_RINGS; i++) {
            lieO[i] = lie[i];
            // Closes 20% of the remaining gap per tick: a gap of 1.0 becomes 0.8, then 0.64.
            lie[i] += (lieWanted[i] - lie[i]) * 0.2F;
        }
    }

    public float sunk() {
        return entityData.get(SUNK);
    }

    @Nullable
    public PirateShip shipAbove() {
        // Uses the synced id, not the ship field, so it works on clients; null unless it resolves
        // to a PirateShip with a structure.
        return level().getEntity(entityData.get(SHIP)) instanceof PirateShip ship && ship.structure() != null ? ship : null;
    }

    public Vec3 headAt(float partialTick) {
        PirateShip above = shipAbove();
        // Clients use the interpolated pose so the head tracks the drawn ship; the server uses the
        // current pose; with no ship the entity's own position stands in.
        Vec3 under = above == null
                ? position()
                : head(above.structure(),
                      level().isClientSide() ? above.pose(partialTick) : above.pose(),
                      entityData.get(HEAD_Y));
        return under.subtract(0.0, sunk(), 0.0);
    }

    void keepArmsUp() {
        // Every arm in the list gets keepUp, removed or severed ones included.
        tentacles.forEach(KrakenTentacle::keepUp);
    }

    public List<KrakenTentacle> tentacles() {
        // Returns the list itself, so changes made through it reach this entity.
        return tentacles;
    }

    @Nullable
    public PirateShip ship() {
        // Set only on the server; clients should use shipAbove.
        return ship;
    }

    /** The kraken has broken off: the arms are recalled and the bulk is sinking into the deep. */
    public boolean isLeaving() {
        return finished;
    }

    @Override
    public void tick() {
        super.tick();

        PirateShip above = shipAbove();
        if (above != null) {
            // Both sides follow only while a ship is found. Without one, headAt falls back to the
            // entity's own position less the sunk depth, so following it would sink her again
            // each tick.
            setPos(headAt(0.0F));
        }

        Level level = level();
        if (level instanceof ServerLevel serverLevel) {
            if (finished) {
                // Once every arm is gone she sinks and is discarded.
                boolean armsIn = tentacles.stream().allMatch(Entity::isRemoved);
                if (armsIn) {
                    entityData.set(SUNK, Math.min(SINK_DEPTH, sunk() + SINK_RATE));
                }
                // SUNK is capped at SINK_DEPTH, so this test is reached exactly.
                if (armsIn && sunk() >= SINK_DEPTH) {
                    discard();
                }
                // A leaving kraken runs none of the fight logic below.
                return;
            }
            // A missing or broken ship ends the fight without the beaten message.
            if (ship == null || ship.isRemoved() || ship.structure() == null) {
                retreat(serverLevel, false);
                return;
            }

            List<KrakenTentacle> alive = tentacles.stream().filter(t -> !t.isRemoved() && !t.isSevered()).toList();
            if (alive.isEmpty()) {
                // With no live arm left she is beaten and announces it.
                retreat(serverLevel, true);
                return;
            }

            // The living arms' health against the full health of every arm she rose with.
            float health = 0.0F;
            for (KrakenTentacle tentacle : alive) {
                health += tentacle.health();
            }
            // Four arms give a divisor of 240; two live arms at 30 each show 60/240 = 0.25.
            bossBar.setProgress(Mth.clamp(health / (tentacles.size() * KrakenTentacle.MAX_HEALTH), 0.0F, 1.0F));

            updateWatchers(serverLevel);
            // updateWatchers may itself call retreat, so finished is checked again.
            if (finished) {
                return;
            }
            // Precedence: an active drag, then the time limit, then coiling, then ordinary
            // attacks.
            if (dragging >= 0) {
                dragUnder(serverLevel, alive);
                return;
            }
            if (tickCount >= MAX_TICKS) {
                end(serverLevel, alive);
                return;
            }
            if (tickCount >= COILS_AT) {
                coilAbout(serverLevel, alive);
                return;
            }

            // Retaliation is not held to MAX_ATTACKING but still counts toward it, so it can hold
            // back fresh attacks by other arms this tick.
            long attacking = alive.stream().filter(KrakenTentacle::isAttacking).count();
            for (KrakenTentacle tentacle : alive) {
                // takeProvoker is called only for ready arms while scheming.
                if (scheming && tentacle.isReady()) {
                    Player provoker = tentacle.takeProvoker();
                    if (provoker != null && retaliate(tentacle, provoker, alive)) {
                        attacking++;
                        continue;
                    }
                    if (attacking < MAX_ATTACKING && attack(serverLevel, tentacle, alive)) {
                        attacking++;
                    }
                }
            }
        } else {
            // Clients only ease the mantle; all fight logic stays on the server.
            layMantle();
        }
    }

    private void updateWatchers(ServerLevel level) {
        boolean anyone = false;
        for (ServerPlayer player : level.players()) {
            // Players are on the bar only while alive, not spectating and within 48 blocks of the
            // ship; everyone else is removed every tick.
            boolean near = player.isAlive() && !player.isSpectator()
                    && player.distanceToSqr(ship) < WATCHING * WATCHING;
            if (near) {
                bossBar.addPlayer(player);
                anyone = true;
            } else {
                bossBar.removePlayer(player);
            }
        }

        // The test is strictly greater, so the 601st tick in a row with nobody near triggers the
        // retreat.
        unwatched = anyone ? 0 : unwatched + 1;
        // Nobody near the fight for long enough: she loses interest.
        if (unwatched > GIVE_UP_TICKS) {
            retreat(level, false);
        }
    }

    private void coilAbout(ServerLevel level, List<KrakenTentacle> alive) {
        if (!coiling) {
            coiling = true;
            bossBar.setColor(BossEvent.BossBarColor.RED);
            tell("zenderio.kraken.coiling");
            level.playSound(null, ship.getX(), ship.getY(), ship.getZ(),
                    SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 3.0F, 0.5F);
        }

        for (KrakenTentacle tentacle : alive) {
            // Only idle arms start coiling; busy arms pick it up on a later tick once idle.
            if (tentacle.action() == KrakenTentacle.Action.IDLE) {
                tentacle.coil();
            }
        }
        // Each wrapped arm pulls with 6% of the spare buoyancy; three wrapped arms make 18%.
        pull(alive, COIL_PULL, COILED_HOLD);
    }

    /**
     * Each wrapped arm pulls down with a share of the buoyancy the ship has to spare,
     * so the pull grows with the hull.
     */
    private void pull(List<KrakenTentacle> alive, double share, double hold) {
        ShipMotion motion = ship.motion();
        if (motion == null) {
            return;
        }
        double spare = ShipPhysics.spareBuoyancy(ship.structure());
        for (KrakenTentacle tentacle : alive) {
            if (tentacle.isWrapped()) {
                // Each call adds one pull per wrapped arm, with force share times spare, and
                // lowers the hold to the smaller value.
                motion.pulls.add(new ShipMotion.Pull(tentacle.wrapCentre(), share * spare));
                motion.held = Math.min(motion.held, hold);
            }
        }
    }

    /** The fight is out of time: whatever still holds her decides it. */
    private void end(ServerLevel level, List<KrakenTentacle> alive) {
        // The fate is only decided, and random only drawn, when at least one arm is wrapped.
        boolean holding = alive.stream().anyMatch(KrakenTentacle::isWrapped);
        if (holding && (fate != null ? fate : takesHer(level.getDifficulty(), random))) {
            // Setting this to 0 makes later ticks run dragUnder instead of end.
            dragging = 0;
            tell("zenderio.kraken.dragging");
            level.playSound(null, ship.getX(), ship.getY(), ship.getZ(),
                    SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 3.0F, 0.4F);
            level.playSound(null, ship.getX(), ship.getY(), ship.getZ(),
                    SoundEvents.WOOD_BREAK, SoundSource.HOSTILE, 3.0F, 0.5F);
        } else {
            if (holding) {
                tell("zenderio.kraken.spared");
            }
            retreat(level, false);
        }
    }

    /** Her grips do the pulling now: every coil still holding drags the wreck down. */
    private void dragUnder(ServerLevel level, List<KrakenTentacle> alive) {
        // Incremented first, so the first drag tick counts as 1.
        dragging++;
        long wrapped = alive.stream().filter(KrakenTentacle::isWrapped).count();
        if (wrapped > 0) {
            // DRAG is split across the wrapped arms: two arms each pull 0.75 times spare, 1.5 in
            // total.
            pull(alive, DRAG / wrapped, DRAGGED_HOLD);
        }
        // A creak every 30 drag ticks, pitched between 0.4 and 0.6.
        if (dragging % 30 == 0) {
            level.playSound(null, ship.getX(), ship.getY(), ship.getZ(),
                    SoundEvents.WOOD_BREAK, SoundSource.HOSTILE, 2.0F, 0.4F + random.nextFloat() * 0.2F);
        }

        // The helm is the centre of the structure's origin block, mapped to world space.
        Vec3 helm = ship.pose().toWorld(ship.structure(), Vec3.atCenterOf(BlockPos.ZERO));
        double sea = ShipCollision.seaLevelAt(level, helm);
        // Counts as under only when the helm's centre is more than half a block below the sea
        // level; a NaN sea level never counts.
        boolean under = !Double.isNaN(sea) && helm.y + 0.5 < sea;
        // The wreck counts as sunk once the helm is under water and has stopped sinking.
        ShipMotion motion = ship.motion();
        boolean still = motion != null && Math.abs(motion.velocity.y) < 0.02;
        settled = under && still ? settled + 1 : 0;
        // Ends after 40 settled ticks in a row or 1200 drag ticks; the ship only founders if the
        // helm is under at that moment.
        if (settled >= SETTLED_TICKS || dragging >= LONGEST_DRAG) {
            if (under) {
                ship.founder();
            }
            retreat(level, false);
        }
    }

    /** Tells everyone who is watching the fight. */
    private void tell(String key) {
        // Only players currently on the boss bar get the message.
        for (ServerPlayer player : bossBar.getPlayers()) {
            player.sendSystemMessage(Component.translatable(key));
        }
    }

    private boolean attack(ServerLevel level, KrakenTentacle tentacle, List<KrakenTentacle> alive) {
        ShipStructure structure = ship.structure();
        Vec3 base = tentacle.base();

        // At most one sailor is seized at a time across all arms.
        boolean someoneSeized = alive.stream().anyMatch(t -> t.action() == KrakenTentacle.Action.SEIZING
                || t.action() == KrakenTentacle.Action.HAULING);
        Player victim = someoneSeized ? null : sailorWithinReach(level, base);

        // Seize on a low roll, else slam the deck, else grip the rail.
        int roll = random.nextInt(8);
        // Rolls 0–2 seize if there is a victim; rolls up to 5 try a slam; if that finds nothing,
        // or on 6–7, the arm grips the best rail.
        if (victim != null && roll < 3) {
            tentacle.seize(victim);
            return true;
        }
        Vec3 slamAt = roll < 6 ? deckNear(level, structure, base) : null;
        if (slamAt != null) {
            tentacle.slam(slamAt);
            return true;
        }
        Vec3 grip = railNear(structure, base);
        if (grip != null) {
            tentacle.grip(grip);
            return true;
        }
        // Reached only when railNear finds no part.
        return false;
    }

    /**
     * Strikes back at the player who provoked the arm: seizes them if in reach and free,
     * else slams the deck under them if in reach.
     *
     * @return whether the strike was spent
     */
    private boolean retaliate(KrakenTentacle tentacle, Player provoker, List<KrakenTentacle> alive) {
        ShipStructure structure = ship.structure();
        // Reach is checked in world space here; the slam point found below is in the ship's frame.
        Vec3 worldBase = ship.pose().toWorld(structure, tentacle.base());

        boolean someoneSeized = alive.stream().anyMatch(t -> t.action() == KrakenTentacle.Action.SEIZING
                || t.action() == KrakenTentacle.Action.HAULING);
        // Reach is horizontal only; height is ignored.
        boolean inReach = provoker.position().subtract(worldBase).horizontalDistanceSqr()
                < ARM_REACH * ARM_REACH;
        // No seize while someone is already seized, or when KrakenTentacle.holds accepts the
        // provoker's vehicle.
        if (inReach && !someoneSeized && !KrakenTentacle.holds(provoker.getVehicle())) {
            tentacle.seize(provoker);
            return true;
        }

        // Samples half a block under the player's feet, mapped into the ship's frame, to find the
        // part they stand on; the slam lands on top of it.
        BlockPos under = BlockPos.containing(ship.pose().toShip(structure, provoker.position().subtract(0.0, 0.5, 0.0)));
        if (inReach && structure.partAt(under) != null) {
            tentacle.slam(Vec3.atBottomCenterOf(under.above()));
            return true;
        }
        return false;
    }

    /** Nearest sailor aboard within reach and not already held, or null. */
    @Nullable
    private Player sailorWithinReach(ServerLevel level, Vec3 base) {
        Vec3 worldBase = ship.pose().toWorld(ship.structure(), base);
        Player nearest = null;
        // best starts at the reach squared, so only players strictly within 9 blocks horizontally
        // can be picked.
        double best = ARM_REACH * ARM_REACH;
        for (Player player : level.players()) {
            if (KrakenTentacle.isSailorOn(ship, player) && !KrakenTentacle.holds(player.getVehicle())) {
                double distance = player.position().subtract(worldBase).horizontalDistanceSqr();
                if (distance < best) {
                    best = distance;
                    nearest = player;
                }
            }
        }
        return nearest;
    }

    /** A random open, smashable part near the base to slam, or null. */
    @Nullable
    private Vec3 deckNear(ServerLevel level, ShipStructure structure, Vec3 base) {
        // Candidates have nothing above them, lie within 7.2 blocks horizontally of the base in
        // the ship's frame, and pass KrakenTentacle.smashable.
        List<BlockPos> candidates = new ArrayList<>();
        for (ShipStructure.Part part : structure.parts()) {
            BlockPos pos = part.pos();
            if (structure.partAt(pos.above()) == null
                    && Vec3.atCenterOf(pos).subtract(base).horizontalDistance() < ARM_REACH * 0.8
                    && KrakenTentacle.smashable(level, ship, structure, pos)) {
                candidates.add(pos);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        BlockPos pick = candidates.get(random.nextInt(candidates.size()));
        return Vec3.atBottomCenterOf(pick.above());
    }

    /** The top of the open part that is nearest the base, favouring higher ones, or null. */
    @Nullable
    private Vec3 railNear(ShipStructure structure, Vec3 base) {
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        for (ShipStructure.Part part : structure.parts()) {
            BlockPos pos = part.pos();
            if (structure.partAt(pos.above()) != null) {
                continue;
            }
            Vec3 at = Vec3.atCenterOf(pos);
            // Height lowers the score: distance 5 at y 3 scores 4.1, distance 5.5 at y 5 scores
            // 4.0 and wins.
            double score = at.subtract(base).horizontalDistance() - at.y * 0.3;
            if (score < bestScore) {
                bestScore = score;
                best = pos;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best.above());
    }

    /**
     * Only the first call does anything; arms already severed or removed are not told to sink.
     */
    private void retreat(ServerLevel level, boolean beaten) {
        if (finished) {
            return;
        }
        finished = true;
        for (KrakenTentacle tentacle : tentacles) {
            if (!tentacle.isRemoved() && !tentacle.isSevered()) {
                tentacle.sink();
            }
        }
        if (beaten) {
            for (ServerPlayer player : bossBar.getPlayers()) {
                player.sendSystemMessage(Component.translatable("zenderio.kraken.beaten"));
            }
            // The death sound plays eight blocks above the head.
            level.playSound(null, getX(), getY() + 8.0, getZ(),
                    SoundEvents.ELDER_GUARDIAN_DEATH, SoundSource.HOSTILE, 3.0F, 0.5F);
        }
        bossBar.removeAllPlayers();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears the bar whenever the entity goes, discard after sinking included.
        bossBar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // -1 means no ship until rise sets the id.
        builder.define(SHIP, -1);
        builder.define(HEAD_Y, 0.0F);
        builder.define(SUNK, 0.0F);
    }

    /**
     * Nothing is stored; shouldBeSaved returns false, so the kraken is never written out.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The body takes no damage; boss progress comes only from the arms.
        return false;
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so it cannot be targeted directly.
        return false;
    }

    @Override
    protected double getDefaultGravity() {
        // No gravity; tick sets the position directly.
        return 0.0;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
