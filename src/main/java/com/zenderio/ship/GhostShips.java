/*
 * Spawns, builds, crews, steers and retires ghost ships in the overworld. A server tick hook rolls
 * a chance per player near the sea, and spawnNear searches for deep ocean. The ship is assembled
 * block by block in ship space, placed on the water and manned by skeletons. The ship's own
 * ticking, which is not shown, calls drift, steerClearOfShallows and vanishes. The idle and fade
 * counters on PirateShip carry state between those calls, and vanishes removes the tagged crew
 * when it reports the ship gone.
 */
package com.zenderio.ship;

import com.zenderio.Yarr;
import com.zenderio.dolphin.BowRiders;
import com.zenderio.item.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * A rare ghost ship that drifts the oceans at night, crewed by skeletons.
 * <p>
 * One roll per player per minute in ocean and beach biomes, never within four hundred blocks of another ghost. On
 * luck, the hull is assembled 80 to 110 blocks off the player in deep ocean water.
 */
public final class GhostShips {
    private GhostShips() {
    }

    /** Game rule to switch ghost ships off; on by default. */
    public static final GameRule<Boolean> GHOST_SHIPS = GameRuleBuilder.forBoolean(true)
            .category(GameRuleCategory.SPAWNING)
            .buildAndRegister(Yarr.id("ghost_ships"));

    /**
     * Main chest loot table, rolled into every ghost ship's chest by treasure.
     */
    public static final ResourceKey<LootTable> LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, Yarr.id("chests/ghost_ship"));

    /** Bonus loot added to the chest of ships spawned during a daytime storm. */
    public static final ResourceKey<LootTable> STORM_HOARD =
            ResourceKey.create(Registries.LOOT_TABLE, Yarr.id("chests/ghost_ship_storm_hoard"));

    /** Daytime hours of the overworld clock, for telling a daytime storm. */
    private static final int DAY_START = 1000;

    /**
     * Last daytime hour of the clock, inclusive; together with DAY_START it marks the window in
     * which a dark sky counts as a storm.
     */
    private static final int DAY_END = 11000;

    /** How often one should check to spawn ghost ships. */
    private static final int CHECK_EVERY_TICKS = 1200;

    /** Chance of spawning a ghost ship in deep ocean. */
    public static final float CHANCE_DEEP = 0.033333335F;

    /** Chance of spawning a ghost ship in coastal waters */
    public static final float CHANCE_COASTAL = 0.011111111F;

    /** Players within this range count as watching the ship. */
    private static final double WATCHED = 32.0;

    /** How long a watched ghost takes to fade once the sky is no longer dark. */
    public static final int FADES_FOR = 600;

    /** Ticks of fading left when the second warning is sent. */
    private static final int LAST_WARNING = 200;

    /** No new ghost spawns within this distance of another. */
    private static final double APART = 400.0;

    /** We won't spawn on top of the player, don't worry — keep 'em guessing. */
    private static final int MIN_DISTANCE = 80;

    /**
     * Upper bound of the spawn ring, exclusive, since the random fraction stays below one.
     */
    private static final int MAX_DISTANCE = 110;

    /** Minimum water depth at the spawn site and around it. */
    private static final int MIN_DEPTH = 10;

    /** Speed the ghost drifts along her heading. */
    private static final double DRIFT = 0.03;

    /** How far ahead the ship looks for too little water. */
    private static final double LOOKOUT = 8.0;

    /** Water this deep counts as safe to sail. */
    private static final int SAFE_DEPTH = 7;

    /** A player within this range keeps the ship from being forgotten. */
    private static final double NEARBY = 192.0;

    /** Five minutes without a player nearby and she vanishes. */
    private static final int FORGET_TICKS = 20 * 60 * 5;

    /**
     * Must run once at startup, so that tick is hooked to the end of every level's tick.
     */
    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(GhostShips::tick);
    }

    /**
     * Every early return costs almost nothing, so the cheap modulo test comes first and the
     * gamerule lookup last.
     */
    private static void tick(ServerLevel level) {
        // A quick check once a minute.
        if (level.getGameTime() % CHECK_EVERY_TICKS != 0) {
            return;
        }

        // Only the overworld gets ghosts, whatever biome tags other dimensions carry.
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }

        if (!level.getGameRules().get(GHOST_SHIPS)) {
            return;
        }

        // The dark-sky test is the same for every player, so by day the loop skips everyone.
        // Several players may each spawn a ghost in the same minute, but each later roll sees the
        // earlier ships through ghostNear.
        for (ServerPlayer player : level.players()) {
            if (!level.isDarkOutside() || player.isSpectator()) {
                continue;
            }

            // Roll against the chance of the biome the player is in.
            Holder<Biome> biome = level.getBiome(player.blockPosition());
            // nextFloat lies in [0,1), so a biome chance of zero never passes and a higher chance
            // passes in that share of rolls.
            if (level.getRandom().nextFloat() >= chance(biome)) {
                continue;
            }

            if (ghostNear(level, player.position())) {
                continue;
            }

            // The result is ignored here: a null from a failed search just means no ghost this
            // minute for this player.
            spawnNear(level, player.position(), level.getRandom());
        }
    }

    /**
     * Deep ocean is tested first, since deep ocean biomes may also carry the ocean tag; any other
     * biome yields zero.
     */
    public static float chance(Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_DEEP_OCEAN) ? CHANCE_DEEP : biome.is(BiomeTags.IS_OCEAN)
                || biome.is(BiomeTags.IS_BEACH) ? CHANCE_COASTAL : 0.0f;
    }

    /**
     * Scans every ship known to ShipCollision for this level, but only ghosts count against the
     * spacing.
     */
    private static boolean ghostNear(ServerLevel level, Vec3 at) {
        for (PirateShip ship : ShipCollision.ships(level)) {
            if (ship.isGhost() && ship.position().closerThan(at, APART)) {
                return true;
            }
        }

        return false;
    }

    /** Spawn a ghost ship some distance from the given position; null if no site fits. */
    public static PirateShip spawnNear(ServerLevel level, Vec3 near, RandomSource random) {
        // Try a few patches of ocean.
        for (int attempt = 0; attempt < 8; attempt++) {
            // Picks a random bearing and a distance in [80,110) and converts them to a point on a
            // ring around the player. For example, an angle of zero and a distance of 95 gives
            // near.x + 95, near.z.
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
            BlockPos site = BlockPos.containing(near.x + Math.cos(angle) * distance, 0, near.z + Math.sin(angle)
                    * distance);
            // Skips sites in unloaded chunks, so the depth and biome probes below never look at
            // terrain that is not present.
            if (!level.hasChunkAt(site)) {
                continue;
            }

            // Deep water at the site and to both sides of it.
            if (!deepEnough(level, site) || !deepEnough(level, site.offset(10, 0, 10)) || !deepEnough(level, site
                    .offset(-10, 0, -10))) {
                continue;
            }

            // Checked after depth, so a deep spot inside a non-ocean biome is still rejected.
            if (!level.getBiome(site).is(BiomeTags.IS_OCEAN)) {
                continue;
            }

            // The storm hoard only comes with a daytime storm.
            return spawnAt(level, site, random.nextFloat() * (float) (Math.PI * 2), random, isDaytimeStorm(level));
        }

        // All eight attempts failed; callers must accept null.
        return null;
    }

    private static boolean deepEnough(ServerLevel level, BlockPos column) {
        return depthAt(level, column.getX(), column.getZ()) >= MIN_DEPTH;
    }

    /** How many blocks of water (up to 64) stretch below the surface at this spot. */
    static int depthAt(Level level, int x, int z) {
        // WORLD_SURFACE gives the height above the topmost non-air block, so top is that block
        // itself. If it is not water, for example ice, the depth is zero.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        int depth = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top, z);
        // Counts contiguous water straight down and stops at 64, so any deeper sea reads as 64.
        while (depth < 64 && level.getFluidState(pos).is(FluidTags.WATER)) {
            depth++;
            pos.move(Direction.DOWN);
        }

        return depth;
    }

    /** A dark sky during the daytime hours: a storm. */
    public static boolean isDaytimeStorm(ServerLevel level) {
        // The clock is folded into one day. For example, a time of 30000 becomes 6000, which lies
        // inside 1000 to 11000, so a dark sky then counts as a storm.
        long time = level.getOverworldClockTime() % 24000;
        return level.isDarkOutside() && time >= DAY_START && time <= DAY_END;
    }

    /**
     * Assemble a ghost ship at the site, add her to the level and crew her.
     */
    public static PirateShip spawnAt(ServerLevel level, BlockPos site, float yaw, RandomSource random) {
        return spawnAt(level, site, yaw, random, false);
    }

    public static PirateShip spawnAt(ServerLevel level, BlockPos site, float yaw, RandomSource random,
                                     boolean stormHoard) {
        // The structure is built in ship space first, so its center of mass is known before the
        // ship is placed.
        ShipStructure structure = build(level, random, stormHoard);
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, site.getX(), site.getZ());
        // The deck sits 1.2 above the water's surface height at the centre of the site column, and
        // the structure's center-of-mass offset is then added to give the ship's pose center.
        Vec3 deckAt = new Vec3(site.getX() + 0.5, surface + 1.2, site.getZ() + 0.5);
        Vec3 center = deckAt.add(structure.centerOfMass());
        // Starts level, with zero pitch and roll, and the given yaw; setGhost must come before the
        // ship is added to the level.
        PirateShip ship = new PirateShip(level, structure, new ShipPose(center, yaw, 0, 0));
        ship.setGhost(true);
        level.addFreshEntity(ship);
        crewHer(level, ship, structure, random);
        return ship;
    }

    /** Deck posts for the dead hands, in ship space (x:port/stbd, z:fore/aft). */
    private static final Vec3[] POSTS = {
            new Vec3(0.5, 0.05, 3.5),
            new Vec3(-1.5, 0.05, -5.5),
            new Vec3(1.5, 0.05, -0.5)
    };

    // Tag marking the skeletons that crew a ghost ship.
    public static final String CREW_TAG = "zenderio_ghost_crew";

    /** Follow range of the crew. */
    private static final double CREW_WATCH = 32.0;

    /**
     * Each skeleton is placed on one of POSTS, mapped through the ship's current pose. Since at
     * most three hands are made, POSTS[i] always exists.
     */
    private static void crewHer(ServerLevel level, PirateShip ship, ShipStructure structure, RandomSource random) {
        int hands = 2 + random.nextInt(2); // two or three hands
        for (int i = 0; i < hands; i++) {
            Skeleton skeleton = EntityTypes.SKELETON.create(level, EntitySpawnReason.STRUCTURE);
            // If creation fails, the remaining hands are abandoned, but those already added stay
            // aboard.
            if (skeleton == null) {
                return;
            }

            // Ship-space post to world coordinates via the pose, so the crew stands on the rotated
            // deck.
            Vec3 post = ship.pose().toWorld(structure, POSTS[i]);
            skeleton.snapTo(post.x, post.y, post.z, random.nextFloat() * 360, 0);
            skeleton.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(post)),
                    EntitySpawnReason.STRUCTURE, null);
            if (i == 0) {
                // The first hand is the captain, in a tricorn.
                skeleton.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.TRICORN));
                skeleton.setDropChance(EquipmentSlot.HEAD, 0.25f);
            }

            // They hold their posts.
            Objects.requireNonNull(skeleton.getAttribute(Attributes.MOVEMENT_SPEED)).setBaseValue(0);
            // Zero speed keeps them at their posts, while a 32-block follow range still lets them
            // target players.
            Objects.requireNonNull(skeleton.getAttribute(Attributes.FOLLOW_RANGE)).setBaseValue(CREW_WATCH);
            skeleton.addTag(CREW_TAG);
            // Persistence keeps them from despawning on their own; they leave only through
            // disbandCrew or death.
            skeleton.setPersistenceRequired();
            level.addFreshEntity(skeleton);
        }
    }

    /** When she goes, her crew goes with her. */
    private static void disbandCrew(ServerLevel level, PirateShip ship) {
        // Only skeletons within four blocks of the ship's box that carry CREW_TAG are discarded,
        // so untagged mobs nearby are untouched.
        level.getEntitiesOfClass(Skeleton.class, ship.getBoundingBox().inflate(4),
                skeleton -> skeleton.entityTags().contains(CREW_TAG))
                .forEach(Skeleton::discard);
    }

    /** Build the ghost ship: dark-oak hull, spruce deck, ragged sails, clutter on deck and a treasure chest. */
    public static ShipStructure build(ServerLevel level, RandomSource random) {
        return build(level, random, false);
    }

    /**
     * Block coordinates are in ship space: x is port to starboard, y runs from the keel at -4 to
     * the deck at -1, and z runs fore to aft from -8 to 8, with the stern at +z.
     */
    public static ShipStructure build(ServerLevel level, RandomSource random, boolean stormHoard) {
        List<ShipStructure.Part> parts = new ArrayList<>();
        // taken makes the first block placed at a position win, because add ignores later ones.
        // Call order therefore decides which block survives a clash.
        Set<BlockPos> taken = new HashSet<>();
        Set<BlockPos> dry = new HashSet<>(); // the air inside the hull
        // The keel at -4 and the deck at -1 leave two hold layers, y -3 and -2, between them.
        int keel = -4;
        int deck = -1;

        // Rudder hinge at the stern.
        add(
                parts,
                taken,
                0,
                deck,
                8,
                ModShips.RUDDER_HINGE.defaultBlockState().setValue(RudderHingeBlock.FACING, Direction.SOUTH)
        );

        // Stern post from the keel up to the deck.
        for (int y = keel; y <= deck; y++) {
            // The stern post sits at z = 9, one past the hull's last row, behind the rudder hinge.
            add(parts, taken, 0, y, 9, hull(random));
        }

        // Hull, narrowing toward both ends.
        for (int z = -8; z <= 8; z++) {
            // Hull half-width by row: 3 amidships, 2 for |z| of 5 or 6, 1 for |z| of 7 or 8. For
            // example, at z = 6 the hull spans x from -2 to 2.
            int half = Math.abs(z) >= 7 ? 1 : Math.abs(z) >= 5 ? 2 : 3;
            for (int x = -half; x <= half; x++) {
                // Outer columns and the two end rows form the shell; every other column is open
                // inside.
                boolean side = Math.abs(x) == half || Math.abs(z) == 8;
                // A 3 by 2 hatch opening just aft of the bow, at x -1..1 and z -5..-4.
                boolean hatch = Math.abs(x) <= 1 && (z == -5 || z == -4);

                // Keel layer.
                add(parts, taken, x, keel, z, hull(random));
                // Between keel and deck: solid sides, air inside.
                for (int y = keel + 1; y < deck; y++) {
                    if (side) {
                        add(parts, taken, x, y, z, hull(random));
                    } else {
                        dry.add(new BlockPos(x, y, z));
                    }
                }

                if (side) {
                    add(parts, taken, x, deck, z, hull(random));
                    // Broken railing, open at the boarding places.
                    if (random.nextInt(10) < 6 && !(Math.abs(x) == half && boardingAt(z))) {
                        add(parts, taken, x, deck + 1, z, Blocks.DARK_OAK_FENCE.defaultBlockState());
                    }
                } else if (!hatch) {
                    add(parts, taken, x, deck, z, random.nextInt(5) == 0
                            ? Blocks.STRIPPED_SPRUCE_WOOD.defaultBlockState()
                            : Blocks.SPRUCE_PLANKS.defaultBlockState());
                } else {
                    // Gaping hatch down to the hold.
                    dry.add(new BlockPos(x, deck, z));
                }
            }
        }

        // Ratlines on both sides at the boarding places.
        for (int z = -8; z <= 8; z++) {
            if (boardingAt(z)) {
                for (int y = keel + 1; y <= deck; y++) {
                    // Ratlines hang at x = ±4, one past the widest hull half-width of 3, from the
                    // first hold layer up to the deck, on the boarding rows.
                    add(parts, taken, 4, y, z, ModShips.RATLINES.defaultBlockState().setValue(RatlinesBlock.FACING,
                            Direction.EAST));
                    add(parts, taken, -4, y, z, ModShips.RATLINES.defaultBlockState().setValue(RatlinesBlock.FACING,
                            Direction.WEST));
                }
            }
        }

        // Two masts with ragged sails.
        for (int mastZ : new int[]{-3, 2}) {
            for (int y = keel + 1; y <= deck + 8; y++) {
                // The mast passes through the hold, so its cells leave the air set before the log
                // is placed. At the deck layer the planks are already taken, so add keeps them
                // there.
                dry.remove(new BlockPos(0, y, mastZ));
                add(parts, taken, 0, y, mastZ, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
            }

            for (int y = deck + 3; y <= deck + 7; y++) {
                for (int x = -2; x <= 2; x++) {
                    if (x == 0) {
                        continue;
                    }

                    // For each sail cell: rolls 0 to 5 give wool (light gray or gray at even
                    // odds), 6 and 7 give a cobweb, and 8 and 9 leave a hole.
                    int roll = random.nextInt(10);
                    if (roll < 6) {
                        add(
                                parts,
                                taken,
                                x,
                                y,
                                mastZ,
                                random.nextBoolean() ? Blocks.WOOL.lightGray().defaultBlockState() : Blocks.WOOL.gray()
                                        .defaultBlockState()
                        );
                    } else if (roll < 8) {
                        add(parts, taken, x, y, mastZ, Blocks.COBWEB.defaultBlockState());
                    }
                }
            }
        }

        // The tattered flag, up by the top of the aft mast.
        add(
                parts,
                taken,
                0,
                deck + 8,
                3,
                ModShips.TATTERED_JOLLY_ROGER.defaultBlockState().setValue(FlagBlock.FACING, Direction.SOUTH)
        );

        // The treasure chest's cell is taken first, so no clutter lands on it.
        BlockPos chestPos = new BlockPos(0, deck + 1, 6);
        taken.add(chestPos);

        // Clutter on deck: cobwebs, moss and skulls.
        for (int i = 0; i < 14; i++) {
            // Each of the 14 tries may find no spot, so fewer clutter blocks are possible.
            BlockPos spot = deckSpot(random, taken, deck);
            if (spot == null) {
                continue;
            }

            int roll = random.nextInt(10);
            // Roll split: 0 to 4 give a cobweb, 5 and 6 moss, and 7 to 9 a skeleton skull at one
            // of 16 rotations.
            BlockState state = roll < 5
                    ? Blocks.COBWEB.defaultBlockState() :
                    roll < 7 ? Blocks.MOSS_CARPET.defaultBlockState() :
                            Blocks.SKELETON_SKULL.defaultBlockState()
                                    .setValue(SkullBlock.ROTATION, random.nextInt(16));
            add(parts, taken, spot.getX(), spot.getY(), spot.getZ(), state);
        }

        // Two soul lanterns.
        add(parts, taken, 0, deck + 1, -7, Blocks.SOUL_LANTERN.defaultBlockState());
        add(parts, taken, 2, deck + 1, 6, Blocks.SOUL_LANTERN.defaultBlockState());

        // The treasure chest, filled with loot.
        BlockState chest = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH);
        // The chest is added directly rather than through add, because its part carries the saved
        // loot data.
        // Stored with direction NORTH as the structure's forward facing, matching how the rest of
        // the ship code reads it.
        parts.add(new ShipStructure.Part(chestPos, chest, Optional.of(treasure(level, chest, random, stormHoard))));
        return new ShipStructure(parts, dry, Direction.NORTH);
    }

    /** Two boarding rows amidships, on both sides, by the ratlines. */
    private static boolean boardingAt(int z) {
        // Rows 0 and 1 fall within the widest part of the hull, where the ratlines sit.
        return z == 0 || z == 1;
    }

    /**
     * Hull mix: one in eight stripped dark oak, one in eight spruce planks, and the remaining six
     * in eight dark oak planks.
     */
    private static BlockState hull(RandomSource random) {
        int roll = random.nextInt(8);
        return roll == 0
                ? Blocks.STRIPPED_DARK_OAK_WOOD.defaultBlockState()
                : roll == 1
                        ? Blocks.SPRUCE_PLANKS.defaultBlockState()
                        : Blocks.DARK_OAK_PLANKS.defaultBlockState();
    }

    /**
     * Adds a part only when the position is new, so a duplicate is silently dropped.
     */
    private static void add(List<ShipStructure.Part> parts, Set<BlockPos> taken, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        if (taken.add(pos)) {
            parts.add(new ShipStructure.Part(pos, state, Optional.empty()));
        }
    }

    /** A free spot just above the deck, resting on a block; null after ten misses. */
    private static BlockPos deckSpot(RandomSource random, Set<BlockPos> taken, int deck) {
        for (int attempt = 0; attempt < 10; attempt++) {
            // z is drawn from -7 to 7, leaving out the end rows at ±8.
            int z = random.nextInt(15) - 7;
            int half = Math.abs(z) >= 7 ? 1 : Math.abs(z) >= 5 ? 2 : 3;
            // x is drawn only from the interior columns, -(half-1) to half-1. For example, half 3
            // gives -2..2 and half 1 gives only 0. The spot must be empty, with a block taken
            // below it.
            int x = random.nextInt(half * 2 - 1) - (half - 1);
            BlockPos spot = new BlockPos(x, deck + 1, z);
            if (!taken.contains(spot) && taken.contains(spot.below())) {
                return spot;
            }
        }

        return null;
    }

    /** Fill a chest with loot, spread over random slots, and return its saved data. */
    private static CompoundTag treasure(ServerLevel level, BlockState state, RandomSource random, boolean stormHoard) {
        // A detached chest at the origin serves only as a container to fill and serialize; it is
        // never placed in the level.
        ChestBlockEntity chest = new ChestBlockEntity(BlockPos.ZERO, state);
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(
                LootContextParamSets.CHEST
        );
        // The list is copied into a new ArrayList so the storm hoard can be appended to it.
        List<ItemStack> items = new ArrayList<>(level.getServer().reloadableRegistries().getLootTable(LOOT)
                .getRandomItems(params, random));
        if (stormHoard) {
            items.addAll(level.getServer().reloadableRegistries().getLootTable(STORM_HOARD).getRandomItems(
                    params,
                    random
            ));
        }

        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < chest.getContainerSize(); i++) {
            slots.add(i);
        }

        Util.shuffle(slots, random);
        // Each item goes to a distinct shuffled slot; items beyond the chest's size are dropped.
        for (int i = 0; i < items.size() && i < slots.size(); i++) {
            chest.setItem(slots.get(i), items.get(i));
        }

        // The returned tag becomes the chest part's data, without a position, so the chest can be
        // restored wherever the ship is.
        return chest.saveWithoutMetadata(level.registryAccess());
    }

    /**
     * Ease her velocity toward a slow drift along her heading.
     */
    static void drift(PirateShip ship, ShipMotion motion) {
        // Only the horizontal components are eased; vertical velocity is left to other motion
        // code.
        Vec3 heading = ship.pose().heading(ship.structure());
        Vec3 want = heading.scale(DRIFT);
        // Each call moves 5% of the remaining gap. For example, a velocity x of 0 toward a target
        // of 0.03 becomes 0.0015, then about 0.0029.
        motion.velocity = new Vec3(Mth.lerp(0.05, motion.velocity.x, want.x), motion.velocity.y, Mth.lerp(
                0.05,
                motion.velocity.z,
                want.z
        ));
    }

    /**
     * Look ahead of the bow for shallow water and pick a turn: a slow wander when all is deep, otherwise a full turn.
     */
    static float steerClearOfShallows(ServerLevel level, PirateShip ship) {
        Vec3 heading = ship.pose().heading(ship.structure());
        // For heading (hx, 0, hz), (-hz, 0, hx) is horizontal and perpendicular; for example,
        // heading (0,0,1) gives (-1,0,0).
        Vec3 starboard = new Vec3(-heading.z, 0, heading.x); // horizontal, 90 degrees to her heading.
        // The probe point is eight blocks ahead of the bow; the side probes sit four blocks across
        // from it.
        Vec3 ahead = BowRiders.bow(ship).add(heading.scale(LOOKOUT));

        boolean port = depthAt(
                level,
                Mth.floor(ahead.x - starboard.x * 4),
                Mth.floor(ahead.z - starboard.z * 4)
        ) >= SAFE_DEPTH;
        boolean dead = depthAt(level, Mth.floor(ahead.x), Mth.floor(ahead.z)) >= SAFE_DEPTH;
        boolean stbd = depthAt(
                level,
                Mth.floor(ahead.x + starboard.x * 4),
                Mth.floor(ahead.z + starboard.z * 4)
        ) >= SAFE_DEPTH;

        // Only when all three probes find at least seven blocks of water; otherwise the ship
        // turns.
        if (dead && port && stbd) {
            // Open water all round: wander gently.
            return (float) Math.sin(ship.tickCount * 0.002 + ship.getId()) * 0.3f;
        }

        // Turn one way only when port is deep and starboard is shallow, otherwise the other.
        return !stbd && port ? -1 : 1;
    }

    /**
     * Count her idle and fading time; she fades once watched under a bright sky.
     *
     * @return whether she is gone and should stop ticking.
     */
    static boolean vanishes(ServerLevel level, PirateShip ship) {
        boolean anyoneNear = level.getNearestPlayer(ship.getX(), ship.getY(), ship.getZ(), NEARBY, false) != null;
        // A player within 192 blocks resets the idle count; otherwise it grows by 100 per call. It
        // reaches FORGET_TICKS, 6000, after 60 calls with nobody near.
        ship.ghostIdleTicks = anyoneNear ? 0 : ship.ghostIdleTicks + 100;

        boolean watched = level.getNearestPlayer(ship.getX(), ship.getY(), ship.getZ(), WATCHED, false) != null;
        // A watcher under a bright sky starts the fade.
        if (ship.ghostFading == 0 && !level.isDarkOutside() && watched) {
            // The fade starts at 1, not 0, so it stays non-zero and the fade, once begun, runs to
            // the end even if the sky darkens again.
            ship.ghostFading = 1;
            warn(level, ship, "zenderio.ghost_ship.fading");
        }

        boolean gone;
        if (ship.ghostFading > 0) {
            int before = ship.ghostFading;
            // The first call already adds 100, so the count runs 101, 201, 301, 401, 501, 601.
            ship.ghostFading += 100;
            // Fires only on the call that crosses 400, which is FADES_FOR minus LAST_WARNING; in
            // the trace above that is 301 to 401, the fourth call.
            if (before < FADES_FOR - LAST_WARNING && ship.ghostFading >= FADES_FOR - LAST_WARNING) {
                warn(level, ship, "zenderio.ghost_ship.nearly_gone");
            }

            wisps(level, ship, 12);
            // At 601 the sixth call ends the fade.
            gone = ship.ghostFading >= FADES_FOR;
        } else {
            // Without a fade, a bright sky with no watcher removes her at once, as does an idle
            // count of 6000.
            gone = ship.ghostIdleTicks >= FORGET_TICKS || !level.isDarkOutside();
        }

        if (gone) {
            wisps(level, ship, 40);
            disbandCrew(level, ship);
        }

        // Removing the ship itself is left to the caller; only the crew and effects are handled
        // here.
        return gone;
    }

    private static void warn(ServerLevel level, PirateShip ship, String key) {
        for (ServerPlayer player : level.players()) {
            // Compares squared distances, so players within 32 blocks get the overlay.
            if (player.distanceToSqr(ship) <= WATCHED * WATCHED) {
                player.sendOverlayMessage(Component.translatable(key));
            }
        }
    }

    // Dissolve: a shower of soul sparks over the ship and a sigh.
    private static void wisps(ServerLevel level, PirateShip ship, int count) {
        ShipStructure structure = ship.structure();
        // A ship with no structure gets no particles or sound.
        if (structure == null) {
            return;
        }

        List<ShipStructure.Part> parts = structure.parts();
        RandomSource random = level.getRandom();

        for (int i = 0; i < count; i++) {
            // Sparks rise from random parts, 0.6 above each block centre, mapped to world
            // coordinates through the current pose.
            ShipStructure.Part part = parts.get(random.nextInt(parts.size()));
            Vec3 at = ship.pose().toWorld(structure, Vec3.atCenterOf(part.pos()).add(0, 0.6, 0));
            level.sendParticles(ParticleTypes.SOUL, at.x, at.y, at.z, 1, 0.3, 0.2, 0.3, 0.02);
        }

        // One sigh per call regardless of count, pitched between 0.6 and 0.8, with no excluded
        // player so everyone in range hears it.
        level.playSound(
                null,
                ship.getX(),
                ship.getY(),
                ship.getZ(),
                SoundEvents.SOUL_ESCAPE,
                SoundSource.AMBIENT,
                2.0f,
                0.6f + random.nextFloat() * 0.2f
        );
    }
}
