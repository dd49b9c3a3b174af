// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.recipe;

import java.util.List;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** An info page: the stacks it describes in a row, then its lines of text. */
public class EmiInfoRecipe implements EmiRecipe {
    private static final int WIDTH = 144;
    private static final int LINE = 10;

    private final List<EmiIngredient> stacks;
    private final List<Component> text;
    @Nullable
    private final ResourceLocation id;

    public EmiInfoRecipe(List<? extends EmiIngredient> stacks, List<? extends Component> text, @Nullable ResourceLocation id) {
        this.stacks = List.copyOf(stacks);
        this.text = List.copyOf(text);
        this.id = id;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return VanillaEmiRecipeCategories.INFO;
    }

    @Override
    @Nullable
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return stacks;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return stacks.stream().flatMap(stack -> stack.getEmiStacks().stream()).toList();
    }

    public List<Component> getText() {
        return text;
    }

    @Override
    public int getDisplayWidth() {
        return WIDTH;
    }

    /**
     * Counts one line per component; EMI's info page wraps each component to the page width, so
     * long text takes more lines there.
     */
    @Override
    public int getDisplayHeight() {
        return rows() * 18 + 4 + text.size() * LINE;
    }

    @Override
    public boolean supportsRecipeTree() {
        return false;
    }

    private int rows() {
        return Math.max(1, (stacks.size() + 7) / 8);
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        for (int i = 0; i < stacks.size(); i++) {
            widgets.addSlot(stacks.get(i), i % 8 * 18, i / 8 * 18);
        }
        int y = rows() * 18 + 4;
        for (Component line : text) {
            widgets.addText(line, 0, y, 0xFF000000, false);
            y += LINE;
        }
    }
}
