// Stand-in for Minecraft's ClientInput: the movement the player's keys ask for this tick.
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec2;

public class ClientInput {
    /** x strafes (left positive), y goes forward; zero when no movement key is held. */
    protected Vec2 moveVector = Vec2.ZERO;

    public Vec2 getMoveVector() {
        return moveVector;
    }
}
