// Stand-in for mezz.jei (not served by any registry): the recording side the host runs the plugins against.
package mezz.jei.api.recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Records the slots a category lays out for one recipe. */
public class RecordedLayout implements IRecipeLayoutBuilder {
    public static class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        /**
         * Only a label is kept. JEI draws a standard or output slot background, but here the two
         * set calls just overwrite this string, so the last call wins and a slot never marked
         * stays "none".
         */
        private String background = "none";

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            this.stacks.addAll(stacks);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            Collections.addAll(stacks, ingredient.getItems());
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }

        public RecipeIngredientRole role() {
            return role;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public List<ItemStack> stacks() {
            return Collections.unmodifiableList(stacks);
        }

        public String background() {
            return background;
        }
    }

    private final List<Slot> slots = new ArrayList<>();
    private final List<List<Slot>> focusLinks = new ArrayList<>();

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    @Override
    public void createFocusLink(IRecipeSlotBuilder... linked) {
        // JEI makes linked slots cycle through their stacks together, but here the link is only
        // recorded, as an immutable list in argument order. A builder that is not a
        // RecordedLayout.Slot throws ClassCastException.
        List<Slot> link = new ArrayList<>();
        for (IRecipeSlotBuilder slot : linked) {
            link.add((Slot) slot);
        }
        focusLinks.add(List.copyOf(link));
    }

    public List<Slot> slots() {
        return Collections.unmodifiableList(slots);
    }

    public List<Slot> slots(RecipeIngredientRole role) {
        return slots.stream().filter(slot -> slot.role() == role).toList();
    }

    public List<List<Slot>> focusLinks() {
        return Collections.unmodifiableList(focusLinks);
    }
}
