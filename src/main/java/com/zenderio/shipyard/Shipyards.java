/*
 * Drives ship construction at village drydocks from the server's end-of-level tick. Every 100
 * ticks it finds villages around players and either has Drydock build a drydock on a site or
 * records the village in a persistent no-site list. Every 10 ticks it advances each drydock that
 * is commissioned and loaded. A commission from order carries the plan, buyer, payment mode,
 * blocks placed and materials consumed. The in-memory Crew beside it holds the loaded layout, the
 * bill and the carrier's walking state. Each block is placed only after its prorated share of the
 * bill is pulled from two store chests, and placing the last block leads to the launch.
 */
package com.zenderio.shipyard;

import com.mojang.serialization.Codec;
import com.zenderio.Yarr;
import com.zenderio.item.ModItems;
import com.zenderio.mint.ModMint;
import com.zenderio.ship.ShipBill;
import com.zenderio.ship.ShipPlans;
import com.zenderio.village.Village;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Runs the shipyards: villages near players get a drydock where a site exists,
 * and commissioned ships are built there block by block, with the materials
 * taken from the drydock's store chests.
 */
public final class Shipyards {

    /** Build speed in percent of normal. */
    public static final GameRule<Integer> BUILD_SPEED = GameRuleBuilder
            .forInteger(100)
            .category(GameRuleCategory.MISC)
            .minValue(1)
            .buildAndRegister(Yarr.id("shipyard_build_speed"));
    /**
     * Ticks between searches for villages that lack a drydock; tick runs the search when game time
     * is a multiple of this.
     */
    private static final int LOOK_EVERY = 100;
    /**
     * Ticks between work steps. Crew.trip advances by this amount per step, so TRIP_TICKS is
     * reached after 31 steps, or 310 ticks.
     */
    private static final int WORK_EVERY = 10;
    /** Blocks placed per shipwright trip at normal speed. */
    private static final int BLOCKS_PER_TRIP = 6;
    /** Ticks per block placed at normal speed when no shipwright is in the yard. */
    private static final int HANDS_EVERY = 60;
    /** A trip counts as done after this many ticks, even if the target was not reached. */
    private static final int TRIP_TICKS = 300;
    /**
     * Speed modifier given to the carrier's walk target.
     */
    private static final float WALK_SPEED = 0.6F;
    /**
     * Minimum ticks between progress overlays for the players in the drydock.
     */
    private static final int TELL_EVERY = 200;

    /**
     * Stores the village ids as a plain list of longs, so the no-site list survives saves.
     */
    private static final Codec<List<Long>> NONE_CODEC = Codec.LONG.listOf();
    /** Villages found to have no site for a drydock; they are not looked at again. */
    public static final AttachmentType<List<Long>> NO_SITE = AttachmentRegistry.create(
            Yarr.id("villages_without_drydock_site_2"), b -> b.persistent(NONE_CODEC));

    /** Per-drydock work state, kept in memory only. */
    private static final Map<Long, Crew> CREWS = new HashMap<>();

    /**
     * Created on first work for a drydock and keyed by village id. It is dropped on launch and
     * lost on restart, after which work rebuilds it from the saved commission.
     */
    private static final class Crew {
        /**
         * UUID of the shipwright who last carried. If that villager is gone, work falls back to
         * the first shipwright found and overwrites this.
         */
        @Nullable UUID carrier;
        /** Carrying = walking to the pier with a block; empty = walking to the store. */
        boolean carrying;
        /**
         * Ticks spent on the current leg. Both legs share this counter, and it is reset whenever
         * carrying flips.
         */
        int trip;
        /**
         * Game time of the last block placed without a shipwright. Starting at zero, the first
         * check usually passes at once.
         */
        long lastHands;
        /**
         * Game time of the last progress overlay.
         */
        long lastTold;
        /**
         * Layout of the current plan at this drydock's berth. When null, work reloads the plan,
         * bill and payment mode.
         */
        ShipPlans.@Nullable Layout layout;
        /** Materials for the whole ship; only doubloons when paid in full. */
        @Nullable Map<ShipBill.Material, Integer> bill;
        /**
         * Plan name that the layout and bill were built from. work compares it with the commission
         * to notice a changed order.
         */
        @Nullable String plan;
        /**
         * Payment mode that the bill was built for, compared with the commission for the same
         * reason as plan.
         */
        boolean paidInFull;
    }

    private Shipyards() {
    }

    /**
     * Registers the drydock types first, then hooks tick to run at the end of every level tick.
     */
    public static void init() {
        Drydock.register();
        ServerTickEvents.END_LEVEL_TICK.register(Shipyards::tick);
    }

    private static void tick(ServerLevel level) {
        long time = level.getGameTime();
        // Searching every 100 ticks keeps the village and chunk checks away from most ticks.
        if (time % LOOK_EVERY == 0) {
            lookForWaterside(level);
        }
        if (time % WORK_EVERY == 0) {
            // Iterate a copy; work changes the drydocks as it goes.
            for (Drydock drydock : List.copyOf(Drydock.all(level).values())) {
                // Both the root and the point 30 along the berth at surface height must be loaded,
                // so placing and taking from the stores never reach into unloaded chunks.
                if (drydock.commission().isPresent()
                        && level.isLoaded(drydock.root())
                        && level.isLoaded(drydock.at(Drydock.LENGTH, 0, drydock.surface()))) {
                    work(level, drydock, time);
                }
            }
        }
    }

    /** Gives each fully loaded village near a player a drydock, or remembers that it has no site. */
    private static void lookForWaterside(ServerLevel level) {
        // Several players can stand in one village; the set makes each village be looked at once
        // per pass.
        Set<Long> looked = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            Village village = Village.at(level, player.blockPosition());
            if (village == null || !looked.add(village.id()) || Drydock.all(level).containsKey(village.id())) {
                continue;
            }
            // Villages already found without a site are skipped for good, because the list is
            // persistent and never shrinks here.
            if (level.getAttachedOrElse(NO_SITE, List.of()).contains(village.id())) {
                continue;
            }
            // A site is searched only when every chunk around the village is present, so a
            // half-loaded village is not wrongly recorded as having no site.
            if (!isWhole(level, village)) {
                continue;
            }
            Optional<Drydock.Site> site = Drydock.site(level, village.bounds());
            if (site.isPresent()) {
                Drydock.build(level, village.id(), site.get());
            } else {
                // Copies the attached list before adding, then attaches the new list, so the list
                // held in the attachment is never changed in place.
                List<Long> none = new ArrayList<>(level.getAttachedOrElse(NO_SITE, List.of()));
                none.add(village.id());
                level.setAttached(NO_SITE, none);
            }
        }
    }

    private static boolean isWhole(ServerLevel level, Village village) {
        // Margin in blocks around the village bounds whose chunks must also be present.
        int reach = 12;
        // Subtraction binds tighter than the shift, so block coordinates become chunk coordinates.
        // For example, minX -20 minus 12 gives -32, and -32 >> 4 is chunk -2, since the arithmetic
        // shift rounds down for negatives.
        for (int x = village.bounds().minX() - reach >> 4; x <= village.bounds().maxX() + reach >> 4; x++) {
            for (int z = village.bounds().minZ() - reach >> 4; z <= village.bounds().maxZ() + reach >> 4; z++) {
                if (!level.hasChunk(x, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The drydock within 64 blocks of a shipwright. */
    public static @Nullable Drydock yardOf(ServerLevel level, Villager shipwright) {
        // Returns the drydock found within 64 blocks, or null when Drydock.near finds none.
        return Drydock.near(level, shipwright.blockPosition(), 64.0).orElse(null);
    }

    /**
     * Commissions a ship at the shipwright's drydock. Returns false when there
     * is no free drydock, or the plan cannot be loaded or does not fit.
     */
    public static boolean order(ServerLevel level, Villager shipwright, String plan, boolean paidInFull, Player buyer) {
        Drydock drydock = yardOf(level, shipwright);
        // The plan is loaded before the checks so that its size can be tested with Drydock.fits.
        CompoundTag planned = ShipPlans.load(level.getServer(), plan).orElse(null);
        if (drydock == null || drydock.commission().isPresent() || planned == null || !Drydock.fits(planned)) {
            return false;
        }
        // A new commission starts with nothing placed and nothing consumed, and is saved before
        // any message is sent.
        Drydock.save(level, drydock.withCommission(new Drydock.Commission(plan, buyer.getUUID(), paidInFull, 0, Map.of())));
        // When paid in full, the message shows the price computed from the plan's full bill, which
        // matches the doubloon line that work later builds.
        buyer.sendSystemMessage(paidInFull
                ? Component.translatable("zenderio.shipyard.ordered_paid", plan, ShipwrightTrades.price(ShipBill.of(level.getServer(), planned)))
                : Component.translatable("zenderio.shipyard.ordered", plan));
        // Sparkle over the store chests.
        for (BlockPos chest : List.of(drydock.store(), drydock.store().relative(drydock.seaward().getClockWise()))) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, chest.getX() + 0.5, chest.getY() + 1.2, chest.getZ() + 0.5, 12, 0.3, 0.3, 0.3, 0);
        }
        return true;
    }

    /** Whether the shipwright's drydock is free and clear for this plan. */
    public static boolean canTake(ServerLevel level, Villager shipwright, CompoundTag plan) {
        Drydock drydock = yardOf(level, shipwright);
        // Unlike order, this also requires the berth to be clear.
        return drydock != null && drydock.commission().isEmpty() && Drydock.fits(plan)
                && drydock.isBerthClear(level);
    }

    private static void work(ServerLevel level, Drydock drydock, long time) {
        // tick only calls this with a commission present, so orElseThrow cannot fail here.
        Drydock.Commission commission = drydock.commission().orElseThrow();
        Crew crew = CREWS.computeIfAbsent(drydock.village(), v -> new Crew());

        // Rebuilds the crew's data when it is new after a restart, or when the commissioned plan
        // or payment mode differs from what was loaded.
        if (crew.layout == null || !commission.plan().equals(crew.plan) || commission.paidInFull() != crew.paidInFull) {
            CompoundTag plan = ShipPlans.load(level.getServer(), commission.plan()).orElse(null);
            if (plan == null) {
                // A plan that can no longer be loaded ends the commission without launching;
                // already placed blocks stay in the world.
                Drydock.save(level, drydock.withCommission(null));
                return;
            }
            crew.plan = commission.plan();
            crew.layout = ShipPlans.layout(level, drydock.berthMiddle(), drydock.surface(), drydock.seaward(), plan);
            crew.bill = ShipBill.of(level.getServer(), plan);
            crew.paidInFull = commission.paidInFull();
            // A ship paid in full costs only doubloons.
            if (crew.paidInFull) {
                // Replaces the whole bill with one doubloon line at the plan's price, so takeFor
                // draws only coins, prorated per block like any other material.
                crew.bill = Map.of(ShipBill.Material.of(ModItems.GOLD_DOUBLOON), ShipwrightTrades.price(crew.bill));
            }
        }
        ShipPlans.Layout layout = crew.layout;
        // The BUILD_SPEED rule has a minimum of 1, so the speed scaling below never multiplies by
        // zero.
        int speed = level.getGameRules().get(BUILD_SPEED);

        // Completion is checked before any walking, so the launch comes on the step after the last
        // block was placed.
        if (commission.placed() >= layout.blocks().size()) {
            launch(level, drydock, layout);
            CREWS.remove(drydock.village());
            return;
        }

        // One shipwright walks between the store and the pier; without one the work goes on slowly.
        List<Villager> shipwrights = level.getEntitiesOfClass(Villager.class, drydock.area(),
                v -> ModShipyard.isShipwright(v.getVillagerData().profession()) && !v.isBaby() && !v.isTrading());
        // Keeps the same carrier across steps while it stays in the area and is not trading;
        // otherwise the first match takes over.
        Villager carrier = shipwrights.stream().filter(v -> v.getUUID().equals(crew.carrier)).findFirst()
                .orElse(shipwrights.isEmpty() ? null : shipwrights.getFirst());

        int toPut = 0;
        if (carrier != null) {
            crew.carrier = carrier.getUUID();
            crew.trip += WORK_EVERY;
            // The block held in hand is the next unplaced one; it is only for show, since
            // materials come from the bill.
            ShipPlans.Placed next = layout.blocks().get(commission.placed());
            if (!crew.carrying) {
                walk(carrier, drydock.store());
                // Reaching within 3 blocks of the store, or running out of trip time, counts as
                // loading up. This stops a carrier that cannot reach the store from stalling the
                // yard.
                if (carrier.blockPosition().closerThan(drydock.store(), 3) || crew.trip > TRIP_TICKS) {
                    crew.carrying = true;
                    crew.trip = 0;
                    carrier.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(next.state().getBlock().asItem()));
                }
            } else {
                BlockPos pier = pierBeside(drydock, next.pos());
                walk(carrier, pier);
                if (carrier.blockPosition().closerThan(pier, 4) || crew.trip > TRIP_TICKS) {
                    crew.carrying = false;
                    crew.trip = 0;
                    carrier.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                    // Blocks unloaded per trip, scaled by speed and never less than one. At speed
                    // 100 that is 6, at speed 10 it is 60/100 = 0 so 1, and at speed 250 it is 15.
                    toPut = Math.max(1, BLOCKS_PER_TRIP * speed / 100);
                }
            }
        } else if ((time - crew.lastHands) * speed / 100 >= HANDS_EVERY) {
            crew.lastHands = time;
            toPut = 1;
        }

        // Each block is placed only after its share of the bill has been taken
        // from the stores; placing stops at the first material that runs short.
        Map<String, Integer> consumed = new HashMap<>(commission.consumed());
        int placed = commission.placed();
        ShipBill.Material lacking = null;
        // On a shortfall the break also skips placed++, so placed stays at the first unpaid block.
        // Any materials taken partially are still recorded in consumed.
        for (int i = 0; i < toPut && placed < layout.blocks().size(); i++, placed++) {
            // Passes placed + 1 so the bill is drawn up to and including this block.
            lacking = takeFor(level, drydock, crew.bill, consumed, placed + 1, layout.blocks().size());
            if (lacking != null) {
                break;
            }
            ShipPlans.Placed block = layout.blocks().get(placed);
            ShipPlans.put(level, block);
            Vec3 at = Vec3.atCenterOf(block.pos());
            level.playSound(null, at.x, at.y, at.z, block.state().getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0F, 0.9F);
        }
        // Saves only on change, so a yard waiting for materials or for a trip to end writes
        // nothing.
        if (placed != commission.placed() || !consumed.equals(commission.consumed())) {
            Drydock.save(level, drydock.withCommission(commission.withProgress(placed, consumed)));
        }

        if (time - crew.lastTold >= TELL_EVERY) {
            crew.lastTold = time;
            // Uses the same next-block count as takeFor, capped at the ship's size, so the overlay
            // reports what actually blocks the next placement.
            Shortfall shortfall = shortfall(crew.bill, consumed, stock(level, drydock),
                    Math.min(placed + 1, layout.blocks().size()), layout.blocks().size());
            tell(level, drydock, commission.plan(), placed, layout.blocks().size(), shortfall);
        }
    }

    /** The spot on the pier beside a block of the ship. */
    private static BlockPos pierBeside(Drydock drydock, BlockPos pos) {
        // The first value is clamped to 0..29, the span tick checks as loaded. The sign of the
        // second value picks a side, with zero counting as positive, and the spot is 6 across on
        // that side, one above the surface.
        int[] where = drydock.where(pos);
        int out = Math.max(0, Math.min(29, where[0]));
        int side = where[1] < 0 ? -1 : 1;
        return drydock.at(out, side * 6, drydock.surface() + 1);
    }

    private static void walk(Villager villager, BlockPos to) {
        // Writing WALK_TARGET into the villager's brain memory sends it toward the spot, stopping
        // within 1 block; the call is repeated every step because other behaviours may replace it.
        villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(to, WALK_SPEED, 1));
    }

    /**
     * Takes from the stores what the bill needs for the first {@code blocksIn}
     * of {@code blocks} blocks, recording it in {@code consumed}. Returns the
     * material that ran short, or null.
     */
    private static ShipBill.@Nullable Material takeFor(ServerLevel level, Drydock drydock,
                                                      Map<ShipBill.Material, Integer> bill, Map<String, Integer> consumed,
                                                      int blocksIn, int blocks) {
        // Each line needs the ceiling of its total times blocksIn over blocks. For 10 planks over
        // 40 blocks, block 1 needs 1, block 4 still 1, block 5 needs 2, and block 40 needs all 10,
        // so the whole bill is drawn exactly once.
        for (Map.Entry<ShipBill.Material, Integer> line : bill.entrySet()) {
            String key = key(line.getKey());
            int needed = (int) Math.ceil((double) line.getValue() * blocksIn / blocks);
            int have = consumed.getOrDefault(key, 0);
            if (have >= needed) {
                continue;
            }
            int taken = take(level, drydock, line.getKey(), needed - have);
            // Records partial takes too, so material already pulled from the stores is not asked
            // for again on the next attempt.
            consumed.put(key, have + taken);
            if (have + taken < needed) {
                // Returns at the first short line; lines after it are not drawn for this block.
                return line.getKey();
            }
        }
        return null;
    }

    private static int take(ServerLevel level, Drydock drydock, ShipBill.Material material, int count) {
        int got = 0;
        for (Container store : stores(level, drydock)) {
            // The got < count condition ends the scan once enough is taken, including for the
            // second store.
            for (int i = 0; i < store.getContainerSize() && got < count; i++) {
                ItemStack stack = store.getItem(i);
                if (!stack.isEmpty() && material.accepts(stack)) {
                    int taking = Math.min(stack.getCount(), count - got);
                    // Shrinks the live stack in the container, and setChanged marks the container
                    // so the change is saved.
                    stack.shrink(taking);
                    store.setChanged();
                    got += taking;
                } else if (stack.is(ModMint.COFFER_ITEM)) {
                    // What a coffer holds counts too.
                    List<ItemStack> inside = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                            .itemCopies().toList();
                    int before = got;
                    for (ItemStack coins : inside) {
                        if (got < count && !coins.isEmpty() && material.accepts(coins)) {
                            int taking = Math.min(coins.getCount(), count - got);
                            coins.shrink(taking);
                            got += taking;
                        }
                    }
                    if (got != before) {
                        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(inside));
                        store.setChanged();
                    }
                }
            }
        }
        return got;
    }

    private static List<Container> stores(ServerLevel level, Drydock drydock) {
        List<Container> stores = new ArrayList<>();
        // The stores are the chest at drydock.store() and the one clockwise from seaward beside
        // it. A position without a container block entity is skipped, which makes take fall short.
        for (BlockPos pos : List.of(drydock.store(), drydock.store().relative(drydock.seaward().getClockWise()))) {
            if (level.getBlockEntity(pos) instanceof Container container) {
                stores.add(container);
            }
        }
        return stores;
    }

    static String key(ShipBill.Material material) {
        // Exact items use their registry id and tags use '#' plus the tag location. These strings
        // key the consumed counts kept in the commission.
        return material.item() != null
                ? BuiltInRegistries.ITEM.getKey(material.item()).toString()
                : "#" + material.anyOf().location();
    }

    private static List<ItemStack> stock(ServerLevel level, Drydock drydock) {
        // Coffers count as their contents, not as themselves, and every stack is copied, so the
        // shortfall check never touches the real stores.
        List<ItemStack> stock = new ArrayList<>();
        for (Container store : stores(level, drydock)) {
            for (int i = 0; i < store.getContainerSize(); i++) {
                ItemStack stack = store.getItem(i);
                if (stack.is(ModMint.COFFER_ITEM)) {
                    stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                            .nonEmptyItemCopyStream().forEach(stock::add);
                } else if (!stack.isEmpty()) {
                    stock.add(stack.copy());
                }
            }
        }
        return stock;
    }

    /** The material that is short, how much, and whether it stops the next block. */
    public record Shortfall(ShipBill.@Nullable Material material, int count, boolean stopped) {
        /**
         * No material is short, so tell shows plain progress.
         */
        public static final Shortfall NONE = new Shortfall(null, 0, false);
    }

    /**
     * Checks the bill against the stock: first whether the next block can be
     * paid for, then what is still missing to finish the ship.
     */
    public static Shortfall shortfall(Map<ShipBill.Material, Integer> bill, Map<String, Integer> consumed,
                                      List<ItemStack> stock, int blocksIn, int blocks) {
        // Exact items before tags.
        List<Map.Entry<ShipBill.Material, Integer>> lines = new ArrayList<>(bill.entrySet());
        // Sorting by whether the item is null puts exact items first, since false sorts before
        // true. The stable sort keeps bill order otherwise, and tag lines then only get the stock
        // left over by exact lines.
        lines.sort(Comparator.comparing(e -> e.getKey().item() == null));

        // Pass 1: can the stock pay for the next block?
        ShipBill.Material stoppedOn = null;
        // A fresh copy of the stock for each pass lets allot use it up without affecting the other
        // pass or the caller.
        List<ItemStack> left = stock.stream().map(ItemStack::copy).collect(Collectors.toCollection(ArrayList::new));
        for (Map.Entry<ShipBill.Material, Integer> line : lines) {
            // This is the same prorated need as in takeFor, minus what the commission has already
            // consumed.
            int need = (int) Math.ceil((double) line.getValue() * blocksIn / blocks)
                    - consumed.getOrDefault(key(line.getKey()), 0);
            if (need > 0 && allot(left, line.getKey(), need) < need) {
                stoppedOn = line.getKey();
                break;
            }
        }

        // Pass 2: what is missing to finish the ship, line by line; the material
        // that stops the next block takes precedence over the first one missing.
        left = stock.stream().map(ItemStack::copy).collect(Collectors.toCollection(ArrayList::new));
        Shortfall first = null;
        for (Map.Entry<ShipBill.Material, Integer> line : lines) {
            // What remains of the whole line after what was consumed; a zero or negative rest asks
            // allot for nothing.
            int rest = line.getValue() - consumed.getOrDefault(key(line.getKey()), 0);
            int missing = rest - allot(left, line.getKey(), Math.max(0, rest));
            if (line.getKey().equals(stoppedOn)) {
                // A line that stops the next block always reports at least one, even if its
                // full-ship count comes out as zero.
                return new Shortfall(stoppedOn, Math.max(1, missing), true);
            }
            if (missing > 0 && first == null) {
                first = new Shortfall(line.getKey(), missing, false);
            }
        }
        // When nothing stops the next block, the first line short for the whole ship is reported
        // as not stopped.
        return first != null ? first : Shortfall.NONE;
    }

    /** Deals stock toward a need, consuming the pool as it goes; returns what was covered. */
    private static int allot(List<ItemStack> stock, ShipBill.Material material, int count) {
        int got = 0;
        for (ItemStack stack : stock) {
            // Stops once the need is met, leaving the rest of the pool for later lines.
            if (got >= count) {
                break;
            }
            if (!stack.isEmpty() && material.accepts(stack)) {
                int taking = Math.min(stack.getCount(), count - got);
                stack.shrink(taking);
                got += taking;
            }
        }
        return got;
    }

    /** Shows the progress on the overlay of the players in the drydock. */
    private static void tell(ServerLevel level, Drydock drydock, String plan, int placed, int blocks, Shortfall shortfall) {
        // Integer percent of blocks placed, for example 37 of 120 gives 30; the max guards against
        // an empty layout.
        int percent = placed * 100 / Math.max(1, blocks);
        // With no short material only progress is shown; otherwise the key depends on whether the
        // next block is stopped.
        Component news = shortfall.material() == null
                ? Component.translatable("zenderio.shipyard.building", plan, percent)
                : Component.translatable(shortfall.stopped() ? "zenderio.shipyard.stopped" : "zenderio.shipyard.to_finish",
                plan, percent, shortfall.count(), shortfall.material().name());
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, drydock.area())) {
            player.sendOverlayMessage(news);
        }
    }

    private static void launch(ServerLevel level, Drydock drydock, ShipPlans.Layout layout) {
        // Finishes the ship through ShipPlans before the commission is cleared, so the drydock is
        // free only after the ship is complete.
        ShipPlans.finish(level, layout, drydock.surface());
        Drydock.Commission commission = drydock.commission().orElseThrow();
        Drydock.save(level, drydock.withCommission(null));
        Vec3 middle = Vec3.atCenterOf(drydock.berthMiddle());
        level.playSound(null, middle.x, middle.y, middle.z, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2.0F, 1.0F);
        for (Villager villager : level.getEntitiesOfClass(Villager.class, drydock.area())) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(), villager.getY() + 2.0, villager.getZ(), 8, 0.4, 0.4, 0.4, 0);
            // Empties every villager's main hand, which clears a block the carrier may still hold.
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        Component done = Component.translatable("zenderio.shipyard.launched", commission.plan());
        // Returns null when the buyer is offline, in which case only players in the drydock are
        // told.
        ServerPlayer buyer = level.getServer().getPlayerList().getPlayer(commission.buyer());
        if (buyer != null) {
            buyer.sendSystemMessage(done);
        }
        // And the rest of the drydock hears it the same way the buyer does.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, drydock.area())) {
            // Skips the buyer so a buyer standing in the drydock gets the message once.
            if (player != buyer) {
                player.sendSystemMessage(done);
            }
        }
        Yarr.LOGGER.info("Launched {} at the drydock at {}", commission.plan(), drydock.root());
    }
}
