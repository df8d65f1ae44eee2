/*
 * Hands a treasure map to the player who has just buried a treasure chest. tryIssueMap needs the
 * chest to hold items, to have issued no map yet and to be covered. It then picks the nearest
 * non-spectator player within 8 blocks as the burier. The chest's issued flag is the only state
 * kept, so each chest yields at most one map. createMap builds a map around the chest with a red X
 * at its position and lore that names the burier.
 */
package com.zenderio.treasure;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

public final class TreasureMaps {

	private static final double BURIER_RANGE = 8.0;
	private static final byte MAP_SCALE = 1;

	private TreasureMaps() {
	}

	public static boolean isBuried(ServerLevel level, BlockPos chestPos) {
		BlockPos above = chestPos.above();
		// A chest counts as buried only when the block directly above has a full-cube collision
		// shape, so air or a partial block leaves it uncovered.
		return level.getBlockState(above).isCollisionShapeFullBlock(level, above);
	}

	public static void tryIssueMap(ServerLevel level, BlockPos pos, TreasureChestBlockEntity chest) {
		if (chest.isMapIssued() || chest.isEmpty() || !isBuried(level, pos)) {
			return;
		}
		findBurier(level, pos).ifPresent(player -> {
			// The flag is set only when a burier is found. With no player in range nothing
			// changes, and a later call can still issue the map.
			chest.setMapIssued(true);
			player.getInventory().placeItemBackInInventory(createMap(level, pos, player), Prediction.SERVER_ONLY);
			player.sendSystemMessage(Component.translatable("zenderio.treasure.buried").withStyle(ChatFormatting.GOLD));
			level.playSound(null, player.blockPosition(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.PLAYERS, 1.0F, 1.0F);
		});
	}

	private static Optional<ServerPlayer> findBurier(ServerLevel level, BlockPos pos) {
		Vec3 center = Vec3.atCenterOf(pos);
		// Squared distances are compared with 8 squared, 64, so no square root is needed.
		return level.players().stream()
				.filter(player -> !player.isSpectator() && player.distanceToSqr(center) <= BURIER_RANGE * BURIER_RANGE)
				.min(Comparator.comparingDouble(player -> player.distanceToSqr(center)));
	}

	public static ItemStack createMap(ServerLevel level, BlockPos treasure, ServerPlayer burier) {
		// Scale 1 with position tracking and unlimited tracking enabled, and the map area is
		// chosen from the chest's x and z.
		ItemStack map = MapItem.create(level, treasure.getX(), treasure.getZ(), MAP_SCALE, true, true);
		MapItem.renderBiomePreviewMap(level, map);
		MapItemSavedData.addTargetDecoration(map, treasure, "treasure", MapDecorationTypes.RED_X);
		map.set(DataComponents.ITEM_NAME, Component.translatable("item.zenderio.treasure_map"));
		map.set(DataComponents.LORE, new ItemLore(List.of(Component.translatable("item.zenderio.treasure_map.buried_by", burier.getName()).withStyle(ChatFormatting.GRAY))));
		return map;
	}

}
