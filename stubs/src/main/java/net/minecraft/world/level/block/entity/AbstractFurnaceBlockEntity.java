// Stand-in for Minecraft's AbstractFurnaceBlockEntity: input, fuel and result slots; burns fuel and cooks by the matching cooking recipe each server tick.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;
    public static final int BURN_TIME_STANDARD = 200;

    private static final TagKey<Item> PLANKS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("planks"));
    private static final TagKey<Item> LOGS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("logs"));

    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTimeRemaining;
    int litTotalTime;
    int cookingTimer;
    int cookingTotalTime;
    /**
     * This map is neither saved nor loaded here, so experience not yet paid out is lost on reload.
     * Minecraft stores it under RecipesUsed.
     */
    private final Map<Identifier, Integer> recipesUsed = new HashMap<>();
    private final RecipeType<AbstractCookingRecipe> recipeType;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> litTimeRemaining;
                case 1 -> litTotalTime;
                case 2 -> cookingTimer;
                case 3 -> cookingTotalTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> litTimeRemaining = value;
                case 1 -> litTotalTime = value;
                case 2 -> cookingTimer = value;
                case 3 -> cookingTotalTime = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    public boolean isLit() {
        return litTimeRemaining > 0;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack before = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(before, stack);
        super.setItem(slot, stack);
        if (slot == SLOT_INPUT && !same && level instanceof ServerLevel server) {
            cookingTotalTime = getTotalCookTime(server, this);
            cookingTimer = 0;
            setChanged();
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        cookingTimer = input.getShortOr("cooking_time_spent", (short) 0);
        cookingTotalTime = input.getShortOr("cooking_total_time", (short) 0);
        litTimeRemaining = input.getShortOr("lit_time_remaining", (short) 0);
        litTotalTime = input.getShortOr("lit_total_time", (short) 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putShort("cooking_time_spent", (short) cookingTimer);
        output.putShort("cooking_total_time", (short) cookingTotalTime);
        output.putShort("lit_time_remaining", (short) litTimeRemaining);
        output.putShort("lit_total_time", (short) litTotalTime);
        ContainerHelper.saveAllItems(output, items);
    }

    /** Burn time of a fuel in ticks, 0 when the stack does not burn. */
    public static int getBurnDuration(ItemStack fuel) {
        if (fuel.isEmpty()) return 0;
        String name = BuiltInRegistries.ITEM.getKey(fuel.getItem()).getPath();
        // Burn times come only from these item names and the planks and logs tags. Minecraft's
        // fuel list also burns other items, such as wooden tools, wool and dried kelp blocks.
        return switch (name) {
            case "coal", "charcoal" -> 1600;
            case "coal_block" -> 16000;
            case "lava_bucket" -> 20000;
            case "blaze_rod" -> 2400;
            case "stick" -> 100;
            default -> fuel.is(PLANKS) || fuel.is(LOGS) ? 300 : 0;
        };
    }

    private static RecipeHolder<AbstractCookingRecipe> recipeFor(ServerLevel level, AbstractFurnaceBlockEntity furnace) {
        ItemStack input = furnace.items.get(SLOT_INPUT);
        if (input.isEmpty()) return null;
        return level.getServer().getRecipeManager().getRecipeFor(furnace.recipeType, new SingleRecipeInput(input), level).orElse(null);
    }

    static int getTotalCookTime(ServerLevel level, AbstractFurnaceBlockEntity furnace) {
        RecipeHolder<AbstractCookingRecipe> recipe = recipeFor(level, furnace);
        return recipe != null ? recipe.value().cookingTime() : BURN_TIME_STANDARD;
    }

    /** Burns fuel while there is something to cook, advances the timer, and moves the result out when done. */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) furnace.litTimeRemaining--;
        ItemStack fuel = furnace.items.get(SLOT_FUEL);
        RecipeHolder<AbstractCookingRecipe> recipe = recipeFor(level, furnace);
        boolean canCook = recipe != null && canBurn(recipe.value().result(), furnace.items);
        if (furnace.isLit() || !fuel.isEmpty() && canCook) {
            if (!furnace.isLit() && canCook) {
                int burn = getBurnDuration(fuel);
                furnace.litTimeRemaining = burn;
                furnace.litTotalTime = burn;
                if (burn > 0) {
                    changed = true;
                    // A spent lava bucket simply vanishes here, while Minecraft leaves an empty
                    // bucket in the fuel slot.
                    fuel.shrink(1);
                }
            }
            if (furnace.isLit() && canCook) {
                furnace.cookingTimer++;
                if (furnace.cookingTimer >= furnace.cookingTotalTime) {
                    furnace.cookingTimer = 0;
                    furnace.cookingTotalTime = getTotalCookTime(level, furnace);
                    // Smelting a wet sponge does not fill a bucket in the fuel slot with water
                    // here, unlike in Minecraft.
                    burn(recipe.value().result(), furnace.items);
                    furnace.recipesUsed.merge(recipe.id().identifier(), 1, Integer::sum);
                    changed = true;
                }
            } else {
                furnace.cookingTimer = 0;
            }
        } else if (furnace.cookingTimer > 0) {
            furnace.cookingTimer = Math.max(0, furnace.cookingTimer - 2);
        }
        if (wasLit != furnace.isLit()) {
            changed = true;
            level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit()), Block.UPDATE_ALL);
        }
        if (changed) furnace.setChanged();
    }

    private static boolean canBurn(ItemStack result, NonNullList<ItemStack> items) {
        if (items.get(SLOT_INPUT).isEmpty() || result.isEmpty()) return false;
        ItemStack out = items.get(SLOT_RESULT);
        if (out.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(out, result) && out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    private static void burn(ItemStack result, NonNullList<ItemStack> items) {
        ItemStack out = items.get(SLOT_RESULT);
        if (out.isEmpty()) {
            items.set(SLOT_RESULT, result.copy());
        } else {
            out.grow(result.getCount());
        }
        items.get(SLOT_INPUT).shrink(1);
    }

    /** Pays out the experience of everything cooked since the last payout, as orbs at the player. */
    public void awardUsedRecipesAndPopExperience(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        float total = 0;
        // Experience is summed over all recipes and then rolled once for the fraction, and no
        // recipes are unlocked for the player. Minecraft rolls the fraction for each recipe and
        // also gives the player those recipes.
        for (var entry : recipesUsed.entrySet()) {
            var holder = level.getServer().getRecipeManager().byKey(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.RECIPE, entry.getKey()));
            if (holder.isPresent() && holder.get().value() instanceof AbstractCookingRecipe cooking) total += cooking.experience() * entry.getValue();
        }
        recipesUsed.clear();
        int orbs = (int) Math.floor(total);
        if (level.getRandom().nextFloat() < total - orbs) orbs++;
        if (orbs > 0) ExperienceOrb.award(level, player.position(), orbs);
    }
}
