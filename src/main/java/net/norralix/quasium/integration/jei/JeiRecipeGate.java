/*
 * Keeps JEI in step with the client's set of locked recipe ids and station gates. Each time
 * RecipeGate reports a locked set, apply compares it with the set applied last time, hides recipes
 * that are newly locked and shows those that were unlocked. It then sets every station category in
 * STATIONS to hidden or shown, and sets each gated drying recipe. attach must run before any
 * change takes effect, because apply does nothing until a manager is set. The manager and the last
 * applied set are static, so there is one shared state for the whole client.
 */
package net.norralix.quasium.integration.jei;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.recipe.DryingRecipes;

/**
 * Listens to the locked set of {@link net.norralix.quasium.client.RecipeGate} and hides or shows
 * the matching recipes and categories in JEI.
 */
final class JeiRecipeGate {

    /** Which category is locked by which gate id. */
    private static final Map<RecipeType<?>, ResourceLocation> STATIONS = Map.of(
            DryingCategory.RECIPE_TYPE, RecipeGate.DRYING,
            FermentationCategory.RECIPE_TYPE, RecipeGate.FERMENTATION,
            SoakingCategory.RECIPE_TYPE, RecipeGate.SOAKING,
            AnvilCategory.RECIPE_TYPE, RecipeGate.ANVIL,
            EssenceCategory.RECIPE_TYPE, RecipeGate.ESSENCE,
            DistillationCategory.RECIPE_TYPE, RecipeGate.DISTILLATION,
            MixingCategory.RECIPE_TYPE, RecipeGate.MIXING,
            KilnCategory.RECIPE_TYPE, RecipeGate.KILN,
            SamovarCategory.RECIPE_TYPE, RecipeGate.SAMOVAR);

    /**
     * The JEI recipe manager from the current runtime. It stays null before attach and after
     * detach, and apply checks for that.
     */
    private static IRecipeManager manager;
    /** The locked ids applied last. */
    private static Set<ResourceLocation> hidden = Set.of();

    private JeiRecipeGate() {
    }

    /**
     * The manager and an empty last set are stored before the listener is registered, so the first
     * apply call diffs against nothing and hides every id that is locked at that point.
     */
    static void attach(IJeiRuntime runtime) {
        manager = runtime.getRecipeManager();
        hidden = Set.of();
        RecipeGate.listen(JeiRecipeGate::apply);
    }

    /**
     * The listener is cleared first, and then the manager, so that any later apply call finds a
     * null manager and returns.
     */
    static void detach() {
        RecipeGate.listen(null);
        manager = null;
        hidden = Set.of();
    }

    private static void apply(Set<ResourceLocation> locked) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // If there is no manager or no server connection, the call returns without recording
        // anything, so the next call still diffs against the set that was last applied.
        if (manager == null || connection == null) {
            return;
        }
        // The two set differences keep the work to what changed. With last {a, b} and locked {b,
        // c}, only c is hidden and only a is shown again.
        Set<ResourceLocation> toHide = new HashSet<>(locked);
        toHide.removeAll(hidden);
        Set<ResourceLocation> toShow = new HashSet<>(hidden);
        toShow.removeAll(locked);

        // Ids are looked up in the connection's recipe manager, and any id that is not found there
        // is skipped silently.
        toHide.forEach(id -> connection.getRecipeManager().byKey(id).ifPresent(holder -> toggle(holder, true)));
        toShow.forEach(id -> connection.getRecipeManager().byKey(id).ifPresent(holder -> toggle(holder, false)));

        // Categories are set on every call, not only on changes, so each station category follows
        // whether its gate id is currently locked.
        STATIONS.forEach((type, station) -> {
            if (locked.contains(station)) {
                manager.hideRecipeCategory(type);
            } else {
                manager.unhideRecipeCategory(type);
            }
        });

        // Drying recipes are checked against their own gate id each time, whether or not it
        // changed, and recipes with no gate are left alone.
        DryingRecipes.getRecipes().stream()
                .filter(recipe -> recipe.gate() != null)
                .forEach(recipe -> change(DryingCategory.RECIPE_TYPE, recipe, locked.contains(recipe.gate())));

        // An immutable copy is stored so that later changes to the caller's set do not alter the
        // base used for the next diff.
        hidden = Set.copyOf(locked);
    }

    /**
     * The recipe value's class decides the JEI category. Only crafting, smelting, blasting and
     * stonecutting recipes are passed on, and any other kind is ignored.
     */
    private static void toggle(RecipeHolder<?> holder, boolean hide) {
        switch (holder.value()) {
            case CraftingRecipe ignored -> change(RecipeTypes.CRAFTING, holder, hide);
            case SmeltingRecipe ignored -> change(RecipeTypes.SMELTING, holder, hide);
            case BlastingRecipe ignored -> change(RecipeTypes.BLASTING, holder, hide);
            case StonecutterRecipe ignored -> change(RecipeTypes.STONECUTTING, holder, hide);
            default -> {
            }
        }
    }

    /**
     * Wraps the single recipe in a one-element list for the JEI hide or unhide call that matches
     * the flag.
     */
    private static <T> void change(RecipeType<T> type, T recipe, boolean hide) {
        if (hide) {
            manager.hideRecipes(type, List.of(recipe));
        } else {
            manager.unhideRecipes(type, List.of(recipe));
        }
    }
}
