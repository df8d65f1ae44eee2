// Stand-in for Minecraft's ServerExplosion: breaks the blocks its blast overcomes and hurts and pushes entities in reach.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final @Nullable Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean breaksBlocks;

    public ServerExplosion(ServerLevel level, @Nullable Entity source, Vec3 center, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    public ServerLevel level() {
        return level;
    }

    @Override
    public Vec3 center() {
        return center;
    }

    @Override
    public float radius() {
        return radius;
    }

    protected boolean interactsWithBlocks() {
        return breaksBlocks;
    }

    /** Blows: returns how many blocks it broke. */
    public int explode() {
        level.gameEvent(source, GameEvent.EXPLODE, center);
        List<BlockPos> toBlow = interactsWithBlocks() ? calculateExplodedPositions() : List.of();
        hurtEntities();
        for (BlockPos pos : toBlow) level.destroyBlock(pos, true, source);
        return toBlow.size();
    }

    /** Blocks the blast reaches: along the line from the centre it weakens with distance and with each block's (or fluid's) resistance. */
    private List<BlockPos> calculateExplodedPositions() {
        List<BlockPos> found = new ArrayList<>();
        int reach = Mth.ceil(radius);
        BlockPos middle = BlockPos.containing(center);
        for (BlockPos target : BlockPos.betweenClosed(middle.offset(-reach, -reach, -reach), middle.offset(reach, reach, reach))) {
            Vec3 to = target.getCenter();
            double distance = Math.sqrt(to.distanceToSqr(center));
            // One ray is cast from the centre to each non-air block within radius, unlike
            // Minecraft's fixed grid of rays; any fluid here counts as resistance 100.
            if (distance > radius || level.getBlockState(target).isAir()) continue;
            float power = radius * (0.7F + level.getRandom().nextFloat() * 0.6F);
            int steps = Math.max(1, (int) Math.ceil(distance / 0.3));
            BlockPos last = null;
            for (int i = 0; i <= steps && power > 0; i++) {
                BlockPos at = BlockPos.containing(center.lerp(to, (double) i / steps));
                if (!at.equals(last)) {
                    BlockState state = level.getBlockState(at);
                    float resistance = Math.max(state.getBlock().getExplosionResistance(), state.getFluidState().isEmpty() ? 0.0F : 100.0F);
                    power -= (resistance + 0.3F) * 0.3F;
                    last = at;
                }
                power -= 0.225F;
            }
            if (power > 0) found.add(target.immutable());
        }
        return found;
    }

    private void hurtEntities() {
        float reach = radius * 2.0F;
        AABB area = new AABB(center, center).inflate(reach + 1.0);
        for (Entity entity : level.getEntities(source, area)) {
            double distance = Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (distance > 1.0) continue;
            double impact = 1.0 - distance;
            // Damage ignores how much of the entity the blast can see and uses the generic source,
            // where Minecraft scales impact by exposure and uses an explosion damage source.
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            entity.hurtServer(level, level.damageSources().generic(), damage);
            Vec3 push = entity.position().subtract(center);
            if (push.lengthSqr() > 1.0E-8) entity.push(push.normalize().scale(impact));
        }
    }
}
