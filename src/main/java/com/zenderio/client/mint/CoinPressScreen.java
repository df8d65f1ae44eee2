/*
 * Draws the coin press's screen: the press background with its two slots over the player's
 * inventory, and over it the strike arrow, filled from the left as far as the menu's progress
 * says. The layout is the furnace's (176 by 166, inventory label at its usual place), since
 * CoinPressMenu puts its slots where the furnace has them.
 */
package com.zenderio.client.mint;

import com.zenderio.Yarr;
import com.zenderio.mint.CoinPressMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

// The press's two slots and strike arrow above the player's inventory.
public class CoinPressScreen extends AbstractContainerScreen<CoinPressMenu> {
	private static final Identifier TEXTURE = Yarr.id("textures/gui/container/coin_press.png");
	/** The full arrow sits in the texture right of the background, at u 176, v 0. */
	private static final int ARROW_WIDTH = 24;
	private static final int ARROW_HEIGHT = 17;

	public CoinPressScreen(CoinPressMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 166);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(guiGraphics, mouseX, mouseY, partialTick);
		guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);
		// Halfway through a strike, 12 of the arrow's 24 pixels are drawn; none at its start.
		int done = Math.round(this.menu.progress() * ARROW_WIDTH);
		if (done > 0) {
			// Between the ingot slot (x 56) and the doubloon slot (x 116), as the furnace's arrow.
			guiGraphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos + 79, this.topPos + 34, 176, 0, done, ARROW_HEIGHT, 256, 256);
		}
	}
}
