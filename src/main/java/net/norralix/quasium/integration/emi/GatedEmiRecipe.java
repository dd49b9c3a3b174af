package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.client.gui.book.BookArt;
import net.norralix.quasium.mind.client.ResearchLocks;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps an EMI recipe and, while its gate is closed, renders it as a locked page: a lock icon,
 * the first output and a tooltip explaining why. While locked, the recipe tree and craftable
 * filtering are blocked and no backing recipe is exposed.
 */
final class GatedEmiRecipe implements EmiRecipe {

    /**
     * Width of the output slot in pixels, used to centre the lock and slot as a pair.
     */
    private static final int OUTPUT = 18;
    private static final List<Component> LOCKED = List.of(
            Component.translatable("quasium.progression.recipe_locked"),
            Component.translatable("quasium.progression.recipe_locked_hint"));

    private final EmiRecipe inner;
    private final BooleanSupplier locked;
    private final Supplier<List<Component>> reason;
    /** Non-null only for research recipes — the node painted under the inner widgets. */
    private final @Nullable ResourceLocation node;

    /**
     * Gate closed while RecipeGate reports the location locked; the tooltip is LOCKED plus
     * whatever withTeacher adds. No research node, so no extra row is reserved.
     */
    GatedEmiRecipe(EmiRecipe inner, ResourceLocation gate) {
        this(inner, () -> RecipeGate.isLocked(gate),
                () -> ResearchLocks.withTeacher(LOCKED, gate), null);
    }

    private GatedEmiRecipe(EmiRecipe inner, BooleanSupplier locked, Supplier<List<Component>> reason,
                           @Nullable ResourceLocation node) {
        this.inner = inner;
        this.locked = locked;
        this.reason = reason;
        this.node = node;
    }

    /** Wraps only research recipes; anything else returns {@code inner} untouched. Built from
     *  {@link ResearchLocks#hides}. */
    static EmiRecipe research(EmiRecipe inner, @Nullable ResourceLocation node) {
        // A null node returns inner itself, so non-research recipes keep the inner height and
        // behaviour.
        return node == null ? inner
                : new GatedEmiRecipe(inner, () -> ResearchLocks.hides(node),
                        () -> ResearchLocks.tooltip(node), node);
    }

    @Override public EmiRecipeCategory getCategory() {
        return inner.getCategory();
    }

    @Override public ResourceLocation getId() {
        return inner.getId();
    }

    @Override public List<EmiIngredient> getInputs() {
        return inner.getInputs();
    }

    @Override public List<EmiIngredient> getCatalysts() {
        return inner.getCatalysts();
    }

    @Override public List<EmiStack> getOutputs() {
        return inner.getOutputs();
    }

    @Override public int getDisplayWidth() {
        return inner.getDisplayWidth();
    }

    @Override public int getDisplayHeight() {
        // Research recipes reserve an extra row for the node below the inner widgets.
        return inner.getDisplayHeight() + (node == null ? 0 : 22);
    }

    @Override public boolean supportsRecipeTree() {
        // locked is asked on every call, so opening a gate takes effect without registering the
        // recipe again.
        return !locked.getAsBoolean() && inner.supportsRecipeTree();
    }

    @Override public boolean hideCraftable() {
        // Hide still-locked recipes from craftable searches.
        return locked.getAsBoolean() || inner.hideCraftable();
    }

    @Override public @Nullable RecipeHolder<?> getBackingRecipe() {
        // Null while locked, so EMI gets no recipe to fill or transfer from a locked page.
        return locked.getAsBoolean() ? null : inner.getBackingRecipe();
    }

    @Override public void addWidgets(WidgetHolder widgets) {
        int w = widgets.getWidth();
        int h = widgets.getHeight();
        if (!locked.getAsBoolean()) {
            inner.addWidgets(widgets);
            if (node != null) {
                // The node strip starts 4 px below the inner widgets. If the holder height matches
                // getDisplayHeight, an inner height of 34 gives h = 56 and top = 38, leaving an 18
                // px strip.
                int top = inner.getDisplayHeight() + 4;
                widgets.addDrawable(0, top, w, h - top, (g, mx, my, dt) ->
                        ResearchLocks.draw(g, node, 0, 0, w));
            }
            return;
        }
        // Locked: a 10x14 lock icon, a 6px gap and the output slot, centred.
        int lockX = (w - 10 - 6 - OUTPUT) / 2;
        widgets.addDrawable(lockX, (h - 14) / 2, 10, 14, (g, mx, my, dt) ->
                g.blitSprite(BookArt.LOCK, 0, 0, 10, 14));
        // Only the first output is shown. With no outputs, the lock is drawn alone.
        if (!inner.getOutputs().isEmpty()) {
            widgets.addSlot(inner.getOutputs().get(0), lockX + 10 + 6, (h - OUTPUT) / 2);
        }
        // The reason is built when widgets are added and covers the whole card, not just the icon.
        widgets.addTooltipText(reason.get(), 0, 0, w, h);
    }
}
