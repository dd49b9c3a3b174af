/*
 * Shows a distillation note profile in EMI. All source stacks cycle in a single input slot, and
 * each note gets an output slot labelled with its amount in the note's colour. The id reuses the
 * profile id's path.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.NoteProfile;
import net.norralix.quasium.magic.NoteType;

public class DistillationEmiRecipe extends BasicEmiRecipe {
    private static final int WIDTH = 150;
    private static final int HEIGHT = 44;
    private static final int OUTPUT_X = 52;
    private static final int OUTPUT_STEP = 24;

    private final NoteProfile profile;

    public DistillationEmiRecipe(ResourceLocation id, NoteProfile profile) {
        super(QuasiumEmiCategories.DISTILLATION, ResourceLocation.fromNamespaceAndPath(
                "quasium", "/distillation/" + id.getPath()), WIDTH, HEIGHT);
        this.profile = profile;
        this.inputs = List.of(EmiIngredient.of(profile.sourceStacks().stream().map(EmiStack::of).toList()));
        // addWidgets pairs outputs.get(i) with the i-th entry of notes(), so essenceStacks must
        // list at least as many stacks as there are notes, in the same order.
        this.outputs = profile.essenceStacks().stream().map(EmiStack::of).toList();
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(inputs.get(0), 4, 10);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 24, 10);
        int i = 0;
        for (Map.Entry<NoteType, Integer> note : this.profile.notes().entrySet()) {
            // Output columns start at x 52 and step 24 px, so the third note sits at x 100.
            widgets.addSlot(outputs.get(i), OUTPUT_X + i * OUTPUT_STEP, 10).recipeContext(this);
            widgets.addText(Component.translatable("gui.quasium.ml", note.getValue()),
                    OUTPUT_X + i * OUTPUT_STEP, 30, 0xFF000000 | note.getKey().color(), true);
            i++;
        }
    }
}
