/*
 * Turns one soaking recipe into an EMI page. Its inputs are the fermented leaves, then the
 * essences if there are any, then the molasses if it is set. Two flags recorded in the constructor
 * tell addWidgets which optional slots exist and where the molasses sits in the inputs list.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.recipe.SoakingRecipes;

public class SoakingEmiRecipe extends BasicEmiRecipe {
    private static final int WIDTH = 130;
    private static final int HEIGHT = 60;
    private final boolean hasMolasses;
    private final boolean hasEssence;

    public SoakingEmiRecipe(SoakingRecipes.SoakingRecipe recipe, int index) {
        // The caller's index makes the id, so index 3 gives quasium:/soaking/3.
        super(QuasiumEmiCategories.SOAKING, ResourceLocation.fromNamespaceAndPath("quasium", "/soaking/" + index), WIDTH, HEIGHT);

        List<EmiIngredient> in = new ArrayList<>();

        // All fermented leaves collapse into one ingredient, so they share the first slot.
        in.add(EmiIngredient.of(
                recipe.fermentedLeaves().stream()
                        .map(leaves -> (EmiIngredient) EmiStack.of(leaves))
                        .toList()
        ));

        // A null essence list and an empty one both count as no essence, and no slot is added.
        this.hasEssence = recipe.essences() != null && !recipe.essences().isEmpty();
        if (this.hasEssence) {
            in.add(EmiIngredient.of(
                    recipe.essences().stream()
                            .map(e -> (EmiIngredient) EmiStack.of(e).comparison(Comparison.compareComponents()))
                            .toList()
            ));
        }

        this.hasMolasses = recipe.molasses() != null;
        if (this.hasMolasses) {
            in.add(EmiStack.of(recipe.molasses()));
        }

        this.inputs = in;
        this.outputs = List.of(EmiStack.of(recipe.output()));
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(this.inputs.get(0), 0, 9);

        if (this.hasEssence)
            widgets.addSlot(this.inputs.get(1), 0, 31);

        if (this.hasMolasses)
            widgets.addSlot(this.inputs.get(this.hasEssence ? 2 : 1), 22, 31);

        widgets.addTexture(EmiTexture.EMPTY_ARROW, 60, 10);
        widgets.addSlot(this.outputs.get(0), 100, 9).recipeContext(this);

        widgets.addText(Component.literal("10s"), 70, 31, 0xff808080, false);
    }
}
