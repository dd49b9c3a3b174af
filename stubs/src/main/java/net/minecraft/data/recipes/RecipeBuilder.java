// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.RecipeUnlockedTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ItemLike;

/** What the recipe builders share: unlock criteria, group, the id and the unlock advancement. */
public abstract class RecipeBuilder<B extends RecipeBuilder<B>> {
    public static final ResourceLocation ROOT_RECIPE_ADVANCEMENT = ResourceLocation.withDefaultNamespace("recipes/root");

    protected final RecipeCategory category;
    protected final ItemStack result;
    protected final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
    @Nullable
    protected String group;

    protected RecipeBuilder(RecipeCategory category, ItemStack result) {
        this.category = category;
        this.result = result;
    }

    protected abstract B self();

    public B unlockedBy(String name, Criterion<?> criterion) {
        criteria.put(name, criterion);
        return self();
    }

    public B group(@Nullable String group) {
        this.group = group;
        return self();
    }

    public Item getResult() {
        return result.getItem();
    }

    public static ResourceLocation getDefaultRecipeId(ItemLike item) {
        return BuiltInRegistries.ITEM.getKey(item.asItem());
    }

    public void save(RecipeOutput output) {
        save(output, getDefaultRecipeId(result.getItem()));
    }

    public void save(RecipeOutput output, String id) {
        ResourceLocation given = ResourceLocation.parse(id);
        if (given.equals(getDefaultRecipeId(result.getItem()))) {
            throw new IllegalStateException("Recipe " + id + " should remove its 'save' argument as it is equal to default one");
        }
        save(output, given);
    }

    public void save(RecipeOutput output, ResourceLocation id) {
        if (criteria.isEmpty()) {
            throw new IllegalStateException("No way of obtaining recipe " + id);
        }
        Recipe<?> recipe = build(id);
        Advancement.Builder advancement = output.advancement()
                .addCriterion("has_the_recipe", RecipeUnlockedTrigger.unlocked(id))
                .rewards(AdvancementRewards.Builder.recipe(id))
                .requirements(AdvancementRequirements.Strategy.OR);
        criteria.forEach(advancement::addCriterion);
        output.accept(id, recipe, advancement.build(id.withPrefix("recipes/" + category.getFolderName() + "/")));
    }

    protected abstract Recipe<?> build(ResourceLocation id);

    protected String groupOrEmpty() {
        return group == null ? "" : group;
    }

    protected static CraftingBookCategory determineBookCategory(RecipeCategory category) {
        return switch (category) {
            case BUILDING_BLOCKS -> CraftingBookCategory.BUILDING;
            case TOOLS, COMBAT -> CraftingBookCategory.EQUIPMENT;
            case REDSTONE -> CraftingBookCategory.REDSTONE;
            default -> CraftingBookCategory.MISC;
        };
    }

    protected static CookingBookCategory determineCookingCategory(Item result) {
        if (new net.minecraft.world.item.ItemStack(result).has(net.minecraft.core.component.DataComponents.FOOD)) return CookingBookCategory.FOOD;
        return result instanceof net.minecraft.world.item.BlockItem ? CookingBookCategory.BLOCKS : CookingBookCategory.MISC;
    }
}
