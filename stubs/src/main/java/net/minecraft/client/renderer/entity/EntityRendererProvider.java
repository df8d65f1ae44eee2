// Stand-in for Minecraft's EntityRendererProvider: makes an entity renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built from: block models, model layers and sprites. */
    class Context {
        private final BlockModelResolver blockModels;
        private final SpriteGetter sprites;

        /**
         * Built from the model manager alone, whereas Minecraft's context carries many more shared
         * services, such as the entity model set and font.
         */
        public Context(ModelManager models) {
            this.blockModels = new BlockModelResolver(models.getBlockStateModelSet());
            this.sprites = SpriteGetter.PLAIN;
        }

        public BlockModelResolver getBlockModelResolver() {
            return blockModels;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return ModelLayers.bake(layer);
        }

        public SpriteGetter getSprites() {
            return sprites;
        }
    }
}
