// Stand-in for Minecraft's BellModel: a bell body that swings away from the side it was struck on.
package net.minecraft.client.model.object.bell;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

public class BellModel extends Model<BellModel.State> {
    private final ModelPart bellBody;

    public BellModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
        this.bellBody = root.getChild("bell_body");
    }

    /** The bell body: a 6x7x6 box hanging from the frame. */
    public static ModelPart createBodyLayer() {
        ModelPart body = new ModelPart(List.of(new ModelPart.Cube(0, 0, -3, -6, -3, 6, 7, 6,
                0, 0, 0, false, 32, 32, EnumSet.allOf(Direction.class))), Map.of());
        return new ModelPart(List.of(), Map.of("bell_body", body));
    }

    @Override
    public void setupAnim(State state) {
        super.setupAnim(state);
        Direction shake = state.shakeDirection();
        if (shake == null) {
            return;
        }
        // swings hard at first and dies away over the ticks since the bell was struck
        float swing = Mth.sin(state.ticks() / Mth.PI) / (4.0F + state.ticks() / 3.0F);
        switch (shake) {
            case NORTH -> bellBody.xRot = -swing;
            case SOUTH -> bellBody.xRot = swing;
            case EAST -> bellBody.zRot = -swing;
            case WEST -> bellBody.zRot = swing;
            default -> { }
        }
    }

    /** Ticks since the bell was struck, and the side it was struck from (null: not swinging). */
    public record State(float ticks, @Nullable Direction shakeDirection) {
    }
}
