/*
 * Runs one village's armed response to raiding ships, from the alarm to its end. begin places
 * loaded cannons on the shore nearest the first ship and rings the bells. tick then runs once per
 * game tick: it rings bells, refreshes who sees the boss bar, keeps each gun manned through
 * GunCrew, fires reloaded guns with a leading aim that narrows, and regularly sends golems to the
 * shore. hit and sighted feed in raider score and ship targets, and each pushes back the
 * stand-down clock. The run ends in surrender, which releases the guns and leaves tribute, or in
 * callOff, which tick invokes itself after a quiet spell and which spikes the guns; both set over.
 */
package com.zenderio.village;

import com.zenderio.Yarr;
import com.zenderio.cannon.CannonBlock;
import com.zenderio.cannon.CannonBlockEntity;
import com.zenderio.cannon.ModCannon;
import com.zenderio.ship.PirateShip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A village firing back at its raiders: shore batteries, alarm bells and a boss
 * bar tracking the raiders' score until the village surrenders or stands down.
 */
public final class Bombardment {
    /** Quiet ticks before the villagers stand down on their own. */
    static final int CALL_OFF_TICKS = 2400;

    /** The alarm rings through the village this often. */
    private static final int BELL_EVERY_TICKS = 600;

    /** Ticks between shots of a battery. */
    static final int BATTERY_RELOAD_TICKS = 100;

    /** How far a battery reaches for a target. */
    static final double BATTERY_RANGE = 60.0;

    /** How many rounds every battery comes with. */
    static final int BATTERY_AMMO = 16;

    /** How far from the target the first shot may land, in blocks; each shot narrows it by the step. */
    private static final double FIRST_SCATTER = 6.0;
    /**
     * Shots 0 to 3 scatter 6, 4.5, 3 and 1.5 blocks; from the fifth shot on, the formula gives 0
     * or less and the 1.0 floor below takes over.
     */
    private static final double SCATTER_STEP = 1.5;

    /** The tightest spread the gunners reach. */
    private static final double BEST_SCATTER = 1.0;

    /** How often the golems are sent to the shore. */
    private static final int GOLEMS_EVERY_TICKS = 200;

    /** Players this close to the village see the bar and hear the news. */
    private static final double AUDIENCE = 128.0;

    /**
     * The village being defended; its bounds, centre and name drive every placement, search and
     * message below.
     */
    final Village village;
    /**
     * Score that forces a surrender; starts at pointsNeeded and can shrink only once, through
     * intimidate.
     */
    private int needed;
    private boolean intimidated;
    /**
     * Raider score, only ever raised by hit; bar progress is points over needed, capped at 1.
     */
    private int points;
    /**
     * Players who scored a hit; they see the bar and messages at any distance and draw the
     * villagers' bad gossip on surrender.
     */
    private final Set<UUID> raiders = new HashSet<>();
    /**
     * Ships are never removed; re-adding a ship keeps its first position, so lastShipPosition ends
     * on the latest newly added ship that is still loaded.
     */
    private final Set<UUID> ships = new LinkedHashSet<>();
    /**
     * Keyed by cannon position in placement order; entries leave only in fireBatteries, when the
     * cannon is gone or released, and in releaseBatteries.
     */
    private final Map<BlockPos, Battery> batteries = new LinkedHashMap<>();
    private final ServerBossEvent bar;
    /**
     * Tick of the last hit or sighting; tick calls the bombardment off once more than
     * CALL_OFF_TICKS have passed since then.
     */
    private long lastHit;
    private long nextBell;
    /**
     * Set by both surrender and callOff; read through isOver.
     */
    private boolean over;

    /** Ticks a gun waits for a new gunner after losing one. */
    static final int REPLACE_GUNNER_TICKS = 300;

    /** How far around a gun's stand a gunner is called from. */
    private static final double CALL_GUNNER = 64.0;

    /** A gunner this far from the stand after reaching it has deserted. */
    private static final double DESERTED = 24.0;

    /** Ticks a called gunner gets to reach the post. */
    private static final int REACH_POST_TICKS = 1200;

    /**
     * Bookkeeping for one gun: its firing schedule, the shot count that narrows the scatter, and
     * the state of its current or awaited gunner.
     */
    private static final class Battery {
        /**
         * Earliest tick to fire; Long.MAX_VALUE after the cannon reports EMPTY, which silences it
         * for good.
         */
        long nextShot;
        int shots;
        /** Who mans this gun, or null while it waits for one. */
        @Nullable UUID gunner;
        final BlockPos stand;
        /** Not before this tick may a gunner be called. */
        long callGunnerAt;
        /** When the current gunner was called. */
        long calledAt;
        /**
         * Whether the current gunner has been seen at the post; it switches the flight test from
         * an arrival deadline to a distance limit, and each new call resets it.
         */
        boolean reached;

        /**
         * callGunnerAt starts at zero, so a new gun may call a gunner on the first tick divisible
         * by ten.
         */
        Battery(long nextShot, BlockPos stand) {
            this.nextShot = nextShot;
            this.stand = stand;
        }
    }

    /**
     * lastHit starts at now, so the stand-down clock runs from creation even when nothing is hit.
     */
    Bombardment(Village village, long now) {
        this.village = village;
        this.needed = pointsNeeded(village);
        this.lastHit = now;
        // The bar has ten notches and starts empty; it reaches no player until updateAudience adds
        // them.
        this.bar = new ServerBossEvent(UUID.randomUUID(),
                Component.translatable("zenderio.village.bombardment", village.name()),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
        bar.setProgress(0);
    }

    static int pointsNeeded(Village village) {
        // Ten plus half the pieces, rounded down, kept between 15 and 40: 8 pieces gives 14, which
        // is raised to 15; 40 pieces gives 30; 60 or more reach the cap of 40.
        return Math.clamp(10 + village.pieces() / 2, 15, 40);
    }

    public int needed() {
        return needed;
    }

    public int points() {
        return points;
    }

    public boolean isOver() {
        return over;
    }

    /** Where the guns stand. */
    public Set<BlockPos> batteries() {
        // A live key view, not a copy, so it shrinks as guns are dropped.
        return batteries.keySet();
    }

    /**
     * Plants loaded guns on the shore nearest the first ship, rings the bells
     * and raises the alarm.
     */
    void begin(ServerLevel level, UUID firstShip, boolean sighted) {
        long now = level.getGameTime();
        Vec3 enemy = shipPosition(level, firstShip);
        // Large villages ask for two guns, others for one.
        int guns = village.isLarge() ? 2 : 1;
        // Guns go one block above the shore spots nearest the first ship; if that ship isn't
        // loaded, shipPosition gives the village centre instead.
        for (BlockPos spot : Shore.nearest(Shore.spots(level, village.bounds()), enemy, guns, 10.0, List.of())) {
            BlockPos pos = spot.above();
            level.setBlock(pos, ModCannon.CANNON.defaultBlockState().setValue(CannonBlock.FACING, towards(pos, enemy)), Block.UPDATE_ALL);
            // Only a placement that yields a cannon block entity becomes a battery; otherwise the
            // block stays but is never tracked.
            if (level.getBlockEntity(pos) instanceof CannonBlockEntity cannon) {
                cannon.load(new ItemStack(ModCannon.CANNONBALL, BATTERY_AMMO));
                cannon.setBatteryOf(village.id());
                // The first shot comes one reload after placement, and the stand is chosen from
                // the same facing the gun was given.
                batteries.put(pos, new Battery(now + BATTERY_RELOAD_TICKS, standFor(level, pos, towards(pos, enemy))));
                level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 10, 0.4, 0.3, 0.4, 0.02);
            }
        }
        ringBells(level);
        nextBell = now + BELL_EVERY_TICKS;
        // sighted picks which message key is sent; only players near the village and known raiders
        // receive it.
        tell(level, Component.translatable(sighted ? "zenderio.village.sighted" : "zenderio.village.alarm",
                village.name()));
    }

    /** A raider ship was seen: it becomes a target and keeps the bombardment going. */
    void sighted(ServerLevel level, UUID ship) {
        ships.add(ship);
        // Max keeps a sighting from moving lastHit backwards, so a sighting can only postpone the
        // stand-down.
        lastHit = Math.max(lastHit, level.getGameTime());
    }

    /** Once per bombardment, a quarter fewer points are needed. */
    void intimidate() {
        if (!intimidated) {
            intimidated = true;
            // Three quarters, rounded, never below one: 30 becomes 23 because 22.5 rounds up, and
            // 1 stays 1.
            needed = Math.max(1, Math.round(needed * 0.75F));
            // Refreshed because the score may already fill the bar at the lower target.
            bar.setProgress(Math.min(1, points / (float) needed));
        }
    }

    /**
     * Adds a scoring hit: the score grows, the shooting player becomes a raider, the ship becomes
     * a target and the stand-down clock restarts. A null raider still scores but adds nobody to
     * raiders. Nothing here checks isBeaten or over.
     */
    void hit(ServerLevel level, @Nullable ServerPlayer raider, UUID ship, int points) {
        this.points += points;
        if (raider != null) {
            this.raiders.add(raider.getUUID());
        }
        this.ships.add(ship);
        this.lastHit = level.getGameTime();
        bar.setProgress(Math.min(1, this.points / (float) needed));
    }

    /** Whether the raiders have scored enough to force a surrender. */
    public boolean isBeaten() {
        return points >= needed;
    }

    /**
     * Stand-down is checked first and returns at once, so no other work runs on that tick. The
     * audience refresh and golem orders follow absolute game time, not time since begin. Manning
     * runs before firing, so dead or fled gunners are dropped before a gun checks isManned.
     */
    void tick(ServerLevel level) {
        long now = level.getGameTime();
        // Strictly more than 2400: with lastHit at 1000, tick 3400 still runs and tick 3401 stands
        // down.
        if (now - lastHit > CALL_OFF_TICKS) {
            callOff(level);
            return;
        }
        if (now >= nextBell) {
            ringBells(level);
            nextBell = now + BELL_EVERY_TICKS;
        }
        if (now % 10 == 0) {
            updateAudience(level);
        }
        manBatteries(level, now);
        fireBatteries(level, now);
        if (now % GOLEMS_EVERY_TICKS == 0) {
            sendGolemsToShore(level);
        }
    }

    /**
     * Where the gunner stands: behind the gun, else to either side, on clear
     * grounded footing; behind it regardless when none of those is.
     */
    private static BlockPos standFor(ServerLevel level, BlockPos gun, Direction seaward) {
        // Tries behind the gun first, then its clockwise side, then its counter-clockwise side,
        // relative to the seaward facing.
        for (Direction side : List.of(seaward.getOpposite(), seaward.getClockWise(), seaward.getCounterClockWise())) {
            BlockPos stand = gun.relative(side);
            // Needs two stacked blocks without collision for the body and a sturdy top face to
            // stand on.
            if (level.getBlockState(stand).getCollisionShape(level, stand).isEmpty()
                    && level.getBlockState(stand.above()).getCollisionShape(level, stand.above()).isEmpty()
                    && level.getBlockState(stand.below()).isFaceSturdy(level, stand.below(), Direction.UP)) {
                return stand;
            }
        }
        // This fallback may be blocked; golem gunners are still walked to it.
        return gun.relative(seaward.getOpposite());
    }

    /**
     * Keeps every gun manned: replaces gunners that died, deserted or never
     * arrived, and walks golem gunners to their post.
     */
    private void manBatteries(ServerLevel level, long now) {
        for (var entry : batteries.entrySet()) {
            var gun = entry.getKey();
            Battery battery = entry.getValue();
            // A gunner not loaded in this level comes back null, which the second branch below
            // treats as losing them.
            var gunner = battery.gunner == null ? null : level.getEntity(battery.gunner);
            var post = battery.gunner == null ? null : GunCrew.postOf(battery.gunner);
            // Once set, reached stays true until the next call, even if the gunner later steps off
            // the post.
            if (gunner != null && post != null && GunCrew.isAtPost(gunner, post)) {
                battery.reached = true;
            }
            // Fled: wandered off after reaching the post, or never got there in time.
            boolean fled = gunner != null && (battery.reached
                    ? gunner.distanceToSqr(Vec3.atCenterOf(battery.stand)) > DESERTED * DESERTED
                    : now - battery.calledAt > REACH_POST_TICKS);
            // Dead or fled gunners are dismissed and the gun waits REPLACE_GUNNER_TICKS; gunner is
            // cleared locally so this same pass reaches the calling branch, which that wait holds
            // off.
            if (gunner != null && (!gunner.isAlive() || fled)) {
                GunCrew.dismiss(battery.gunner, gunner);
                gunner = null;
                battery.gunner = null;
                battery.callGunnerAt = now + REPLACE_GUNNER_TICKS;
            } else if (gunner == null && battery.gunner != null) {
                // The gunner is no longer loaded: free their post.
                GunCrew.dismiss(battery.gunner, null);
                battery.gunner = null;
                battery.callGunnerAt = now + REPLACE_GUNNER_TICKS;
            }
            PirateShip target = nearestEnemy(level, Vec3.atCenterOf(gun));
            // With no living ship in range, the aim falls back to the last loaded ship or the
            // village centre, so posts and golems always have a point to face.
            Vec3 aim = target != null ? target.position() : lastShipPosition(level);
            if (gunner == null) {
                // Calls only on ticks divisible by ten and after any replacement wait; if
                // callGunner finds nobody, the gun stays unmanned until a later try.
                if (now >= battery.callGunnerAt && now % 10 == 0) {
                    callGunner(level, battery, aim);
                }
                continue;
            }
            if (post != null) {
                // The post's aim is refreshed every tick so that it follows the current target.
                post.aim = aim;
            }
            // Only golem gunners get movement orders in this method; villager gunners get only the
            // post's aim.
            if (gunner instanceof IronGolem golem && post != null && now % 10 == 0) {
                if (GunCrew.isAtPost(golem, post)) {
                    // At the post: stand still and face the target.
                    golem.getNavigation().stop();
                    golem.getLookControl().setLookAt(aim.x, aim.y, aim.z);
                } else {
                    // Otherwise walk it to the stand.
                    golem.getNavigation().moveTo(
                            battery.stand.getX() + 0.5, battery.stand.getY(), battery.stand.getZ() + 0.5,
                            1.0);
                }
            }
        }
    }

    /**
     * Calls the nearest free adult villager to the gun's stand, or failing that
     * the nearest free iron golem.
     */
    private void callGunner(ServerLevel level, Battery battery, Vec3 aim) {
        // The search box reaches 64 blocks each way from the stand block.
        var area = new AABB(battery.stand).inflate(CALL_GUNNER);
        Vec3 stand = Vec3.atCenterOf(battery.stand);
        GunCrew.Post post = new GunCrew.Post(battery.stand, aim);
        // The call stamps calledAt and clears reached even when nobody is found, so every attempt
        // restarts the arrival deadline.
        battery.calledAt = level.getGameTime();
        battery.reached = false;
        // Picks the nearest living adult villager by squared distance to the stand's centre; the
        // isGunner filter keeps one entity from serving two guns.
        var villager = level.getEntitiesOfClass(Villager.class, area,
                        v -> v.isAlive() && !v.isBaby() && !GunCrew.isGunner(v.getUUID())).stream()
                .min(Comparator.comparingDouble(v -> v.distanceToSqr(stand))).orElse(null);
        if (villager != null) {
            battery.gunner = villager.getUUID();
            GunCrew.post(villager, post);
            return;
        }
        // No villager free: take a golem instead.
        var golem = level.getEntitiesOfClass(IronGolem.class, area,
                        g -> g.isAlive() && !GunCrew.isGunner(g.getUUID())).stream()
                .min(Comparator.comparingDouble(g -> g.distanceToSqr(stand))).orElse(null);
        // If neither is found, gunner stays null and manBatteries tries again on a later tenth
        // tick.
        if (golem != null) {
            battery.gunner = golem.getUUID();
            GunCrew.postGolem(golem.getUUID(), post);
        }
    }

    /** Whether a living gunner stands at this gun's post. */
    public boolean isManned(ServerLevel level, BlockPos gun) {
        // Presence at the post is checked now, apart from the reached latch, so a gunner walking
        // back counts as unmanned.
        Battery battery = batteries.get(gun);
        if (battery == null || battery.gunner == null) {
            return false;
        }
        var gunner = level.getEntity(battery.gunner);
        var post = GunCrew.postOf(battery.gunner);
        return gunner != null && gunner.isAlive() && post != null && GunCrew.isAtPost(gunner, post);
    }

    /** Who is posted at this gun, if anyone. */
    public @Nullable UUID gunnerOf(BlockPos gun) {
        Battery battery = batteries.get(gun);
        // Null for an unknown gun or one still waiting; a called gunner is returned even before
        // reaching the stand.
        return battery == null ? null : battery.gunner;
    }

    /**
     * Fires every manned, reloaded gun at the nearest ship in range. Guns that
     * are gone or no longer the village's are dropped.
     */
    private void fireBatteries(ServerLevel level, long now) {
        // An explicit iterator lets dropped guns be removed in the middle of the loop.
        for (var it = batteries.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            BlockPos pos = entry.getKey();
            Battery battery = entry.getValue();
            // A null batteryOf means the cannon no longer belongs to a village, as
            // releaseBatteries leaves it when it does not spike.
            if (!(level.getBlockEntity(pos) instanceof CannonBlockEntity cannon) || cannon.batteryOf() == null) {
                // The gun is gone or released: let the gunner go.
                if (battery.gunner != null) {
                    GunCrew.dismiss(battery.gunner, level.getEntity(battery.gunner));
                }
                it.remove();
                continue;
            }
            // Checked before manning and targeting, so a reloading gun costs no entity lookups.
            if (now < battery.nextShot) {
                continue;
            }
            if (!isManned(level, pos)) {
                // Nobody at the gun: wait.
                continue;
            }
            PirateShip target = nearestEnemy(level, Vec3.atCenterOf(pos));
            if (target == null) {
                continue;
            }
            // Shots scatter around the target, tighter with each shot.
            double scatter = Math.max(BEST_SCATTER, FIRST_SCATTER - SCATTER_STEP * battery.shots);
            double angle = level.getRandom().nextDouble() * Math.PI * 2;
            // The square root spreads landings evenly over the disc's area instead of bunching
            // them at the centre: with scatter 6, a draw of 0.25 lands 3 blocks out. The offset is
            // horizontal only.
            double distance = Math.sqrt(level.getRandom().nextDouble()) * scatter;
            Vec3 aimPoint = target.position().add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance);
            // If there is no solution, nextShot and shots are left unchanged, so the gun tries
            // again on the next tick.
            // A ship moves by setPos from her motion, never by her delta movement, so the lead is
            // taken from the motion's velocity.
            Vec3 velocity = target.motion() == null ? Vec3.ZERO : target.motion().velocity;
            Ballistics.Solution solution = aim(cannon, aimPoint, velocity);
            if (solution == null) {
                continue;
            }
            // Turn the gun to face where it fires.
            Direction facing = Direction.getApproximateNearest(solution.direction().x, 0, solution.direction().z);
            BlockState state = level.getBlockState(pos);
            if (state.getValue(CannonBlock.FACING) != facing) {
                level.setBlock(pos, state.setValue(CannonBlock.FACING, facing), Block.UPDATE_CLIENTS);
            }
            CannonBlockEntity.FireResult result = cannon.fireFrom(level, cannon.muzzle(solution.direction()), solution.direction(), Vec3.ZERO, null, null, null);
            level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 4, 0.08, 0.05, 0.08, 0.01);
            if (level.getEntity(battery.gunner) instanceof IronGolem golem) {
                level.broadcastEntityEvent(golem, (byte) 4); // the golem's arm swing
            }
            battery.shots++;
            // An EMPTY result parks the gun at Long.MAX_VALUE so it never fires again; any other
            // result reloads in 100 ticks. The shot count rises either way.
            battery.nextShot = result == CannonBlockEntity.FireResult.EMPTY ? Long.MAX_VALUE : now + BATTERY_RELOAD_TICKS;
        }
    }

    /**
     * Leads a moving target: solves the shot, then aims again at where the
     * target will be after the flight time, three times over.
     */
    static Ballistics.@Nullable Solution aim(CannonBlockEntity cannon, Vec3 target, Vec3 velocity) {
        // The first guess points from the gun's centre at the target, and later guesses reuse the
        // last solution's direction to place the muzzle. Each round aims at the start position
        // moved by velocity times the last flight time: velocity (0.2, 0, 0) and 30 ticks shift
        // the aim 6 blocks along x.
        Vec3 aimAt = target;
        Ballistics.Solution solution = null;
        for (int i = 0; i < 3; i++) {
            Vec3 guess = solution == null
                    ? aimAt.subtract(Vec3.atCenterOf(cannon.getBlockPos())).normalize()
                    : solution.direction();
            Vec3 muzzle = cannon.muzzle(guess).subtract(0, 0.2, 0);
            solution = Ballistics.aim(muzzle, aimAt, 2.0);
            // A failed solve in any round gives up the whole shot.
            if (solution == null) {
                return null;
            }
            aimAt = target.add(velocity.scale(solution.ticks()));
        }
        return solution;
    }

    /** The nearest living raider ship within battery range. */
    private @Nullable PirateShip nearestEnemy(ServerLevel level, Vec3 from) {
        PirateShip nearest = null;
        // Only ships strictly closer than 60 blocks can win; unloaded or dead ships are skipped.
        double best = BATTERY_RANGE * BATTERY_RANGE; // Beyond battery range, the gun stays silent.
        for (UUID id : ships) {
            if (level.getEntity(id) instanceof PirateShip ship && ship.isAlive()) {
                double d = ship.position().distanceToSqr(from);
                if (d < best) {
                    best = d;
                    nearest = ship;
                }
            }
        }
        return nearest;
    }

    /**
     * Dismisses every gunner, then either spikes each cannon still tagged to a village or just
     * clears its tag, and forgets all batteries. Cannons that are gone or already released are
     * left alone.
     */
    private void releaseBatteries(ServerLevel level, boolean spike) {
        for (Battery battery : batteries.values()) {
            if (battery.gunner != null) {
                GunCrew.dismiss(battery.gunner, level.getEntity(battery.gunner));
            }
        }
        for (BlockPos pos : batteries.keySet()) {
            if (level.getBlockEntity(pos) instanceof CannonBlockEntity cannon && cannon.batteryOf() != null) {
                // Spiked, or simply no longer the village's.
                if (spike) {
                    cannon.spike(level);
                } else {
                    cannon.setBatteryOf(null);
                }
            }
        }
        batteries.clear();
    }

    private List<BlockPos> bells(ServerLevel level) {
        BlockPos c = village.center();
        // Half the larger span of the bounds plus 8: a village 40 by 30 searches 28 blocks around
        // its centre, and results are still limited to inside the bounds.
        int r = Math.max(village.bounds().getXSpan(), village.bounds().getZSpan()) / 2 + 8;
        return level.getPoiManager().findAll(
                        poi -> poi.is(PoiTypes.MEETING),
                        pos -> village.bounds().isInside(pos),
                        c, r, PoiManager.Occupancy.ANY)
                .toList();
    }

    /** Rings every bell in the village. */
    private void ringBells(ServerLevel level) {
        for (BlockPos pos : bells(level)) {
            // A meeting point whose block is not a bell is skipped.
            if (level.getBlockState(pos).getBlock() instanceof BellBlock bell) {
                bell.attemptToRing(level, pos, null);
            }
        }
    }

    /**
     * Sends the village's iron golems to the shore spot nearest the ships; does
     * nothing when there is no shore.
     */
    private void sendGolemsToShore(ServerLevel level) {
        // Heads for the last loaded ship, or the village centre when no ship is loaded.
        Vec3 ship = lastShipPosition(level);
        var spots = Shore.nearest(Shore.spots(level, village.bounds()), ship, 1, 0.0, List.of());
        if (spots.isEmpty()) {
            return;
        }
        BlockPos spot = spots.getFirst().above();
        // Every golem within 16 blocks of the bounds is sent, gunners included; manBatteries
        // steers those back on its next tenth tick.
        for (IronGolem golem : level.getEntitiesOfClass(IronGolem.class,
                AABB.of(village.bounds()).inflate(16))) {
            golem.getNavigation().moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 1);
        }
    }

    private void updateAudience(ServerLevel level) {
        Vec3 center = Vec3.atCenterOf(village.center());
        for (ServerPlayer player : level.players()) {
            // Known raiders watch from anywhere in the level, others only within 128 blocks of the
            // centre; players outside that range are removed from the bar.
            boolean watching = raiders.contains(player.getUUID())
                    || player.position().closerThan(center, AUDIENCE);
            if (watching) {
                bar.addPlayer(player);
            } else {
                bar.removePlayer(player);
            }
        }
    }

    private void tell(ServerLevel level, Component message) {
        Vec3 center = Vec3.atCenterOf(village.center());
        for (ServerPlayer player : level.players()) {
            // Uses the same audience rule as updateAudience, judged at the moment of the message.
            if (raiders.contains(player.getUUID())
                    || player.position().closerThan(center, AUDIENCE)) {
                player.sendSystemMessage(message);
            }
        }
    }

    /** The village gives up: a white banner goes up and the tribute comes out. */
    void surrender(ServerLevel level) {
        over = true;
        bar.removeAllPlayers();
        // Remember the guns before they are released, so the tribute keeps clear of them.
        List<BlockPos> guns = new ArrayList<>(batteries.keySet());
        // Released without spiking, unlike callOff.
        releaseBatteries(level, false);
        ringBells(level); // A parting peal.
        List<BlockPos> bells = bells(level);
        if (!bells.isEmpty()) {
            // The banner goes near the first meeting point found.
            raiseWhiteFlag(level, bells.getFirst());
        }
        leaveTribute(level, bells, guns);
        // The villagers remember the raiders.
        for (Villager villager : level.getEntitiesOfClass(Villager.class,
                AABB.of(village.bounds()).inflate(32))) {
            for (UUID raider : raiders) {
                // Each raider gets major negative gossip of 25 with every villager within 32
                // blocks of the bounds.
                villager.getGossips().add(raider, GossipType.MAJOR_NEGATIVE, 25);
            }
        }
        tell(level, Component.translatable("zenderio.village.surrender", village.name()));
    }

    /**
     * Ends the run after a quiet spell: hides the bar and spikes every gun still tagged to the
     * village. Unlike surrender, there is no tribute, flag, parting peal or gossip.
     */
    void callOff(ServerLevel level) {
        over = true;
        bar.removeAllPlayers();
        // Standing down spikes the guns.
        releaseBatteries(level, true);
        tell(level, Component.translatable("zenderio.village.stand_down", village.name()));
    }

    private static void raiseWhiteFlag(ServerLevel level, BlockPos bell) {
        // The first clear, grounded spot near the bell.
        for (BlockPos pos : BlockPos.withinManhattan(bell, 3)) {
            // Searches up to 3 blocks by Manhattan distance for two air blocks over a sturdy top
            // face; the position is copied with immutable before use. If no spot is found, no
            // banner is placed.
            if (level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.above()).isAir()
                    && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
                level.setBlock(pos.immutable(), Blocks.BANNER.white().defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
        }
    }

    /**
     * Tribute on the shore toward the ships, kept clear of the guns; next to a
     * bell when there is no shore.
     */
    private void leaveTribute(ServerLevel level, List<BlockPos> bells, List<BlockPos> guns) {
        Vec3 ship = lastShipPosition(level);
        int chests = village.isLarge() ? 2 : 1;
        // One chest spot for a small village and two for a large one; the gun positions are passed
        // along so the chests avoid them.
        var spots = Shore.nearest(Shore.spots(level, village.bounds()), ship, chests, 2.5, guns);
        // Without shore and without a bell, spots stays empty and no tribute is delivered.
        if (spots.isEmpty() && !bells.isEmpty()) {
            // No shore: the first solid ground with room above, next to the bell.
            for (BlockPos pos : BlockPos.withinManhattan(bells.getFirst(), 4)) {
                if (level.getBlockState(pos.above()).isAir()
                        && level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP)) {
                    spots = List.of(pos.immutable());
                    break;
                }
            }
        }
        ResourceKey<LootTable> loot = tributeLoot(level);
        for (BlockPos spot : spots) {
            BlockPos pos = spot.above();
            // Each tribute goes one block above its spot, facing the last ship position.
            TributeBearers.deliver(level, pos, towards(pos, ship), loot);
        }
    }

    /** The village kind's own tribute table, or the generic one when that is empty. */
    private ResourceKey<LootTable> tributeLoot(ServerLevel level) {
        ResourceKey<LootTable> own = ResourceKey.create(Registries.LOOT_TABLE,
                Yarr.id("tribute/" + village.kind()));
        // Uses the kind's table unless the lookup yields LootTable.EMPTY.
        if (level.getServer().reloadableRegistries().getLootTable(own) != LootTable.EMPTY) {
            return own;
        }
        return ResourceKey.create(Registries.LOOT_TABLE, Yarr.id("tribute/village"));
    }

    private Vec3 lastShipPosition(ServerLevel level) {
        // Walks ships in insertion order and keeps the last loaded one, dead or alive; the village
        // centre when none is loaded.
        Vec3 position = Vec3.atCenterOf(village.center());
        for (UUID id : ships) {
            if (level.getEntity(id) instanceof PirateShip ship) {
                position = ship.position();
            }
        }
        return position;
    }

    private Vec3 shipPosition(ServerLevel level, UUID id) {
        return level.getEntity(id) instanceof PirateShip ship
                ? ship.position()
                : Vec3.atCenterOf(village.center());
    }

    private static Direction towards(BlockPos from, Vec3 target) {
        // Measured from the block's centre: from (0, 64, 0) to (10.5, 64, -3.5) the offset is (10,
        // -4), which gives east.
        return Direction.getApproximateNearest(target.x - from.getX() - 0.5, 0, target.z - from.getZ() - 0.5);
    }
}
