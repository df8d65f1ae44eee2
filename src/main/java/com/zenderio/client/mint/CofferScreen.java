/*
 * Draws a container screen with one row of coffer slots above the player inventory, built from two
 * slices of the vanilla large chest texture. The constructor sizes the image for a single slot row
 * and places the inventory label to match. The background pass draws the chest top with its first
 * slot row, then the inventory and hotbar section directly beneath it.
 */
package com.zenderio.client.mint;

import com.zenderio.mint.CofferMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

// One row of coffer slots above the player's inventory, drawn from the large chest texture.
public class CofferScreen extends AbstractContainerScreen<CofferMenu> {
	private static final Identifier CHEST =
			Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");

	public CofferScreen(CofferMenu menu, Inventory inventory, Component title) {
		// Height is 114 plus 18 for each slot row, so one row gives 132.
		super(menu, inventory, title, 176, 114 + 18);
		// The label sits 94 pixels above the bottom edge, which is y 38 for a height of 132.
		this.inventoryLabelY = this.imageHeight - 94;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(guiGraphics, mouseX, mouseY, partialTick);

		// One row from the coffer top, three and the hotbar from the inventory body below.
		guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST, this.leftPos, this.topPos, 0, 0, this.imageWidth, 17 + 18, 256, 256);
		// Texture row 126 is where the inventory section starts, and it is placed 35 pixels down,
		// right below the first slice.
		guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST, this.leftPos, this.topPos + 18 + 17, 0, 126, this.imageWidth, 96, 256, 256);
	}
}
