// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.recipes;

import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.common.conditions.ICondition;

/** Takes the recipes a recipe provider saves, each with its unlock advancement. */
public interface RecipeOutput {
    default void accept(ResourceLocation id, Recipe<?> recipe, @Nullable AdvancementHolder advancement) {
        accept(id, recipe, advancement, new ICondition[0]);
    }

    void accept(ResourceLocation id, Recipe<?> recipe, @Nullable AdvancementHolder advancement, ICondition... conditions);

    Advancement.Builder advancement();
}
