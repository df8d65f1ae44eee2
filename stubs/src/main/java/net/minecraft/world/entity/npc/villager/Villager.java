// Stand-in for Minecraft's Villager: profession, experience, gossip, a brain, and trading with players.
package net.minecraft.world.entity.npc.villager;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData;
    private int villagerXp;
    private final GossipContainer gossips = new GossipContainer();
    private final Brain<Villager> brain = new Brain<>();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        this.villagerData = new VillagerData(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
    }

    @Override
    protected boolean floatsInWater() {
        return true;
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    /** A new profession throws the old offers away. */
    public void setVillagerData(VillagerData data) {
        if (!data.profession().is(villagerData.profession())) offers = null;
        this.villagerData = data;
    }

    public void setVillagerXp(int xp) {
        this.villagerXp = xp;
    }

    public GossipContainer getGossips() {
        return gossips;
    }

    public Brain<Villager> getBrain() {
        return brain;
    }

    /** Adds the profession's offers for each level up to the villager's, that it does not have yet. */
    @Override
    protected void updateTrades(ServerLevel level) {
        // Minecraft adds up to two random offers for the current level only; here every offer from
        // level 1 up is added.
        var trades = villagerData.profession().value().trades();
        for (int i = 1; i <= villagerData.level(); i++) {
            List<MerchantOffer> atLevel = trades.get(i);
            if (atLevel == null) continue;
            for (MerchantOffer offer : atLevel) {
                if (!getOffers().contains(offer)) getOffers().add(offer);
            }
        }
    }

    /**
     * Only records the player; Minecraft's also adjusts prices by gossip and opens the trading
     * screen.
     */
    public void startTrading(Player player) {
        setTradingPlayer(player);
    }

    public void stopTrading() {
        setTradingPlayer(null);
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        // Only adds to the villager's xp; no level-up follows and no experience orbs spawn, unlike
        // Minecraft's.
        villagerXp += offer.getXp();
    }

    /** A grown villager with offers starts trading with the player who clicks it. */
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isBaby() || isTrading() || isSleeping() || !isAlive()) return InteractionResult.PASS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (getOffers().isEmpty()) return InteractionResult.CONSUME;
        if (!level().isClientSide()) startTrading(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        Player trader = getTradingPlayer();
        if (trader != null && (!trader.isAlive() || trader.distanceToSqr(this) > 16.0 * 16.0)) stopTrading();
        brain.tick(this);
    }
}
