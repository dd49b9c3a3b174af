/*
 * Builds an EMI page for one ritual recipe from its id and RitualRecipe. The constructor converts
 * the recipe into EMI ingredients once. It keeps the pedestals and the notes in their own lists
 * and also joins catalyst, pedestals and notes into inputs in that order. addWidgets then reads
 * those lists by position to lay out a top row of catalyst, arrow and preview, a pedestal row, a
 * note row, and text lines naming and summarizing the ritual.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualSummary;
import net.norralix.quasium.ritual.brazier.RitualRun;

/**
 * Ritual page: the catalyst comes first among the inputs, followed by the pedestal ingredients and
 * one essence bottle per note; the output is the recipe's preview stack.
 */
public class RitualEmiRecipe extends BasicEmiRecipe {
    /**
     * Nine slots of 18 pixels span exactly this width: 9 × 18 = 162.
     */
    private static final int WIDTH = 162;
    private static final int HEIGHT = 128;
    private static final int SLOT = 18;
    private static final int PEDESTAL_Y = 22;
    private static final int NOTE_Y = 44;
    private static final int TEXT_Y = 66;
    private static final int LINE = 10;
    private static final int TEXT_COLOR = 0xff404040;

    private final ResourceLocation ritual;
    private final RitualRecipe recipe;
    private final List<EmiIngredient> pedestals;
    private final List<EmiIngredient> notes;

    public RitualEmiRecipe(ResourceLocation ritual, RitualRecipe recipe) {
        // The page id keeps the ritual's namespace and prefixes its path, so a ritual
        // quasium:ember becomes quasium:/ritual/ember.
        super(RitualEmiPlugin.CATEGORY, ResourceLocation.fromNamespaceAndPath(ritual.getNamespace(), "/ritual/" + ritual.getPath()), WIDTH, HEIGHT);
        this.ritual = ritual;
        this.recipe = recipe;
        this.pedestals = recipe.pedestals().stream().map(EmiIngredient::of).toList();
        // Each notes entry becomes one essence bottle built from the note's id and its mapped
        // value, in the map's iteration order.
        this.notes = recipe.notes().entrySet().stream()
                .map(note -> (EmiIngredient) EmiStack.of(
                        EssenceBottleItem.of(note.getKey().id(), note.getValue())))
                .toList();
        // The catalyst must stay at index 0, because addWidgets takes its slot from inputs.get(0).
        List<EmiIngredient> all = new ArrayList<>();
        all.add(EmiIngredient.of(recipe.catalyst()));
        all.addAll(pedestals);
        all.addAll(notes);
        this.inputs = all;
        this.outputs = List.of(EmiStack.of(recipe.preview()));
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        // catalyst slot -> arrow -> preview
        widgets.addSlot(this.inputs.get(0), 40, 0);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 66, 1);
        widgets.addSlot(this.outputs.get(0), 96, 0).recipeContext(this);
        for (int index = 0; index < this.pedestals.size(); index++) {
            widgets.addSlot(this.pedestals.get(index), index * SLOT, PEDESTAL_Y);
        }
        for (int index = 0; index < this.notes.size(); index++) {
            widgets.addSlot(this.notes.get(index), index * SLOT, NOTE_Y);
        }
        // Ritual name and summary lines under the layout.
        widgets.addText(RitualRun.displayName(this.ritual), 0, TEXT_Y, TEXT_COLOR, false);
        List<Component> lines = RitualSummary.lines(this.recipe);
        for (int line = 0; line < lines.size(); line++) {
            // The ritual name sits at TEXT_Y, and summary lines start one LINE lower: the first at
            // 76, the second at 86.
            widgets.addText(lines.get(line), 0, TEXT_Y + LINE * (line + 1), TEXT_COLOR, false);
        }
    }
}
