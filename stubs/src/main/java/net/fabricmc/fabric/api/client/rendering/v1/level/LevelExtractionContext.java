// Stand-in for Fabric API's LevelExtractionContext: what END_EXTRACTION listeners see.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public interface LevelExtractionContext {
    ClientLevel level();

    Camera camera();
}
