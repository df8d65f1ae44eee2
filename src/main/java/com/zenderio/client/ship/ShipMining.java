/*
 * client-side mining of blocks that belong to a ship. aimedAt first requires the vanilla hit
 * result to be the ship entity, then raycasts into the ship's own blocks. start handles the first
 * click and tick runs every tick while the button state is known. begin resets progress to zero
 * and sends a start payload. finish sends the break payload and clears the target. The static
 * target and ticksMining are shared by all these methods, and tick compares the stored target with
 * each new hit to notice when the aim moves to a different block.
 */
package com.zenderio.client.ship;

import com.zenderio.ship.BreakShipBlockPayload;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.ShipBlockView;
import com.zenderio.ship.ShipCollision;
import com.zenderio.ship.ShipStructure;
import com.zenderio.ship.StartMiningShipBlockPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The client's side of mining ship blocks: the block aimed at (through {@link ShipCollision#raycast}),
 * the progress gathered while the button is held, the sound and the animation. The client tells the
 * server when breaking starts and when it completes.
 */
public final class ShipMining {
    /**
     * null whenever nothing is being mined; it is also exposed through target().
     */
    private static @Nullable Target target;
    /**
     * ticks since the last begin; it only paces the hit sound.
     */
    private static int ticksMining;

    /** A ship block aimed at and the breaking progress gathered on it. */
    public record Target(PirateShip ship, BlockPos pos, float progress) {
        /** How broken it looks (0–9). */
        public int stage() {
            // progress 0.55 gives stage 5, and progress 1.0 gives 10, which is capped to 9.
            return Math.min(9, (int) (progress * 10.0F));
        }
    }

    private ShipMining() {}

    public static @Nullable Target target() {
        return target;
    }

    /**
     * The ship block the look meets, only when the player's crosshair already rests on the ship entity.
     * The reach is the block interaction range plus one.
     */
    private static ShipCollision.@Nullable ShipHit aimedAt(Minecraft minecraft) {
        // returns null unless the crosshair already rests on a PirateShip entity, so other targets
        // are left to the normal handling.
        if (!(minecraft.hitResult instanceof EntityHitResult entityHit)
                || !(entityHit.getEntity() instanceof PirateShip)) {
            return null;
        }
        LocalPlayer player = minecraft.player;
        Vec3 eye = player.getEyePosition();
        // with a block interaction range of 4.5, the ray runs 5.5 blocks from the eye along the
        // view direction.
        Vec3 reach = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange() + 1.0));
        // this can still be null when no ship block lies on that ray.
        return ShipCollision.raycast(minecraft.level, eye, reach);
    }

    /**
     * The first click of mining. Returns whether it took the click; with no ship aimed at, false.
     * In creative the block breaks on that same click.
     */
    public static boolean start(Minecraft minecraft) {
        ShipCollision.ShipHit hit = aimedAt(minecraft);
        if (hit == null) {
            return false;
        }
        // begin sends the start payload first, so in creative the server receives start and then
        // break in that order.
        begin(hit);
        minecraft.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        if (minecraft.player.isCreative()) {
            // finish uses the target that begin has just set.
            finish(minecraft);
        }
        return true;
    }

    /**
     * One tick of mining: with the button held and a ship aimed at, adds progress on the block aimed
     * at and breaks it when complete. Aiming at another block starts the progress again.
     */
    public static boolean tick(Minecraft minecraft, boolean held) {
        // when the button is released the raycast is skipped and the target cleared, so any
        // partial progress is lost.
        ShipCollision.ShipHit hit = held ? aimedAt(minecraft) : null;
        if (hit == null) {
            target = null;
            return false; // not aimed at a ship
        }

        // ships are compared by identity and positions by equals. Any change of block calls begin
        // again, which resets progress to 0 and sends a fresh start payload.
        if (target == null || target.ship() != hit.ship() || !target.pos().equals(hit.shipPos())) {
            begin(hit);
        }
        ShipStructure structure = hit.ship().structure();
        BlockState state = structure.stateAt(hit.shipPos());
        // target is never null here, because begin ran if it was. A per-tick gain of 0.25 reaches
        // 1.0 on the fourth tick.
        float progress =
                target.progress() + state.getDestroyProgress(minecraft.player, new ShipBlockView(structure), hit.shipPos());
        // stored before finish, since finish reads the ship and position from target.
        target = new Target(hit.ship(), hit.shipPos(), progress);
        minecraft.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        // som de batida a cada 4 ticks, no ponto atingido
        if (ticksMining++ % 4 == 0) {
            Vec3 at = hit.location();
            SoundType sound = state.getSoundType();
            // a block sound with volume 1.0 plays at 0.25, at half its pitch.
            minecraft.level.playLocalSound(
                    at.x, at.y, at.z, sound.getHitSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 8.0F, sound.getPitch() * 0.5F, false);
        }
        // finish clears target, so if the button stays held, the next tick begins again on
        // whatever block is aimed at.
        if (progress >= 1.0F) {
            finish(minecraft);
        }
        return true;
    }

    private static void begin(ShipCollision.ShipHit hit) {
        target = new Target(hit.ship(), hit.shipPos(), 0.0F);
        ticksMining = 0;
        ClientPlayNetworking.send(new StartMiningShipBlockPayload(hit.ship().getId(), hit.shipPos()));
    }

    private static void finish(Minecraft minecraft) {
        if (target != null) {
            // the null check covers calls made when no target is set; target is cleared afterwards
            // in either case.
            ClientPlayNetworking.send(new BreakShipBlockPayload(target.ship().getId(), target.pos()));
        }
        target = null;
    }
}
