/*
 * Mod entry point: Fabric calls onInitialize once at startup, and it runs each feature's init in
 * the fixed order listed. Static helpers build identifiers in the mod's own namespace.
 */
package com.zenderio;

import com.zenderio.cannon.ModCannon;
import com.zenderio.dolphin.BowRiders;
import com.zenderio.effect.ModEffects;
import com.zenderio.item.ModItems;
import com.zenderio.kraken.ModKraken;
import com.zenderio.mint.ModMint;
import com.zenderio.parrot.TalkingParrots;
import com.zenderio.ship.ModParticles;
import com.zenderio.ship.ModShips;
import com.zenderio.shipyard.ModShipyard;
import com.zenderio.treasure.ModBlocks;
import com.zenderio.village.VillageRaids;
import com.zenderio.weapon.ModWeapons;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Yarr implements ModInitializer {
	public static final String MOD_ID = "zenderio";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {

		ModEffects.init();
		ModItems.init();
		TalkingParrots.init();
		ModBlocks.init();
		ModCannon.init();
		ModWeapons.init();
		ModShips.init();
		ModParticles.init();
		VillageRaids.init();
		BowRiders.init();
		ModKraken.init();
		ModShipyard.init();
		ModMint.init();
	}

	/**
	 * Puts path under MOD_ID; for example id("cannon") gives the identifier zenderio:cannon.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
