// Stand-in for Minecraft's GossipType: kinds of things villagers say about a player.
package net.minecraft.world.entity.ai.gossip;

public enum GossipType {
    MAJOR_NEGATIVE(100), MINOR_NEGATIVE(200), MINOR_POSITIVE(200), MAJOR_POSITIVE(100), TRADING(25);

    public final int max;

    GossipType(int max) {
        this.max = max;
    }
}
