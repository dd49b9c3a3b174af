/*
 * Lays out one mixing recipe as bottle plus catalyst leading into a large result slot. The ml cost
 * is printed underneath in the colour of the recipe's essence note.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.recipe.MixingRecipe;

/** A single mixing recipe card: essence bottle + catalyst &rarr; mixed result, with ml cost. */
public class MixingEmiRecipe extends BasicEmiRecipe {

    private static final int WIDTH = 118;
    private static final int HEIGHT = 34;

    private final MixingRecipe recipe;

    public MixingEmiRecipe(ResourceLocation id, MixingRecipe recipe) {
        // The path keeps both the source id's namespace and its path, so recipes from different
        // namespaces get distinct ids under /mixing/.
        super(MixingEmiPlugin.CATEGORY,
                ResourceLocation.fromNamespaceAndPath("quasium",
                        "/mixing/" + id.getNamespace() + "/" + id.getPath()),
                WIDTH, HEIGHT);
        this.recipe = recipe;
        this.inputs = List.of(EmiStack.of(recipe.bottle()), EmiStack.of(recipe.catalyst()));
        this.outputs = List.of(EmiStack.of(recipe.result()));
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(inputs.get(0), 0, 4);
        widgets.addTexture(EmiTexture.PLUS, 22, 7);
        widgets.addSlot(inputs.get(1), 40, 4);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 63, 5);
        widgets.addSlot(outputs.get(0), 91, 0).large(true).recipeContext(this);

        NoteType note = NoteType.byId(recipe.essence());
        // Full alpha is forced onto the note colour, so 0x3366CC becomes 0xFF3366CC. When the
        // essence id matches no NoteType, byId gives null here and the text falls back to grey.
        int color = note != null ? 0xFF000000 | note.color() : 0xFFA0A0A0;
        widgets.addText(Component.translatable("gui.quasium.ml", recipe.ml()), 1, 25, color, true);
    }
}
