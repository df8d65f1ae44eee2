/*
 * Client side of cutting rigging with shears. tryCut looks for shears in each hand and asks
 * Rigging which line the view ray meets within block reach. It then sends a CutLinePayload with
 * the hand and view angles, but only when the current crosshair hit is not nearer, and plays the
 * swing.
 */
package com.zenderio.client.ship;

import com.zenderio.ship.CutLinePayload;
import com.zenderio.ship.PirateShip;
import com.zenderio.ship.Rigging;
import com.zenderio.ship.ShipCollision;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Shears swung at the rig. Looked at, not clicked: the rope is a thread, far smaller
// than anything vanilla will target.
public final class RopeCutting {
	private RopeCutting() {}

	/** @return true when a cut was sent */
	public static boolean tryCut(Minecraft minecraft) {
		LocalPlayer player = minecraft.player;
		if (player == null || minecraft.level == null || player.isSpectator()) {
			return false;
		}
		// The main hand comes first. The first hand holding shears decides the result, and a miss
		// with it returns false without trying the other hand.
		for (InteractionHand hand : InteractionHand.values()) {
			if (!player.getItemInHand(hand).is(Items.SHEARS)) {
				continue;
			}
			Vec3 eye = player.getEyePosition();
			Vec3 to = eye.add(player.getViewVector(1).scale(player.blockInteractionRange()));
			Rigging.Aimed aimed = Rigging.aimedAt(minecraft.level, eye, to);
			if (aimed == null) {
				return false;
			}
			// Something in front of the rope blocks the cut.
			if (aimed.distance() > blockedAt(minecraft, eye, to)) {
				return false;
			}
			// Only the hand flag and view angles are sent, not the line itself.
			ClientPlayNetworking.send(new CutLinePayload(hand == InteractionHand.OFF_HAND, player.getYRot(), player.getXRot()));
			player.swing(hand, SwingAnimation.DEFAULT, false);
			return true;
		}
		return false;
	}

	/** Distance to whatever walls the cut off, or infinite. */
	private static double blockedAt(Minecraft minecraft, Vec3 eye, Vec3 to) {
		HitResult hit = minecraft.hitResult;
		// When aiming at a ship, measure to where the ray meets the ship.
		if (hit instanceof EntityHitResult entity && entity.getEntity() instanceof PirateShip) {
			ShipCollision.ShipHit found = ShipCollision.raycast(minecraft.level, eye, to);
			return found == null ? Double.POSITIVE_INFINITY : found.location().distanceTo(eye);
		}
		return hit == null || hit.getType() == HitResult.Type.MISS
				? Double.POSITIVE_INFINITY
				: hit.getLocation().distanceTo(eye);
	}
}
