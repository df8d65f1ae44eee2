/*
 * Records, from Rung packets, the game tick each ship bell was struck and the side it was hit
 * from, keyed by ship id and block position. state turns that record into BellModel animation
 * input. An entry is dropped on the first query after it ages past 50 ticks.
 */
package com.zenderio.client.ship;

import com.zenderio.ship.ShipBell;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.object.bell.BellModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

// Client-side memory of rung ship bells: when each was struck and from which side.
public final class ShipBells {
	/** how long the BellModel animation runs, in ticks */
	private static final int SWINGS_FOR = 50;

	private static final Map<Key, Swing> SWINGING = new HashMap<>();

	private ShipBells() {}

	public static void init() {
		ClientPlayNetworking.registerGlobalReceiver(ShipBell.Rung.TYPE, (rung, context) -> {
			if (context.client().level != null) {
				// Ringing the same bell again replaces its entry and restarts the swing.
				SWINGING.put(new Key(rung.ship(), rung.pos()), new Swing(context.client().level.getGameTime(), rung.struck()));
			}
		});
	}

	/** The bell's swing, or a resting state once it has settled. */
	static BellModel.State state(int ship, BlockPos pos, float partialTicks) {
		Swing swing = SWINGING.isEmpty() ? null : SWINGING.get(new Key(ship, pos));
		ClientLevel level = Minecraft.getInstance().level;
		if (swing == null || level == null) {
			return new BellModel.State(0.0F, null);
		}
		// A bell rung at tick 100, read at tick 130 with partial tick 0.5, has age 30.5.
		float age = level.getGameTime() - swing.rungAt() + partialTicks;
		// A negative age, such as after game time goes backward, also ends the swing.
		if (age >= SWINGS_FOR || age < 0) {
			SWINGING.remove(new Key(ship, pos));
			return new BellModel.State(0.0F, null);
		}
		return new BellModel.State(age, swing.struck());
	}

	// A bell is identified by its ship and its position.
	private record Key(int ship, BlockPos pos) {}

	/** When the bell was rung and from which side. */
	private record Swing(long rungAt, Direction struck) {}
}
