/*
 * Adds the ritual category, with one Display per entry of RitualRecipes.all() and the brazier item
 * as catalyst, and keeps it hidden while the brazier recipe is locked. When the JEI runtime
 * appears, its recipe manager is stored and a client tick listener is registered, at most once per
 * game. The listener, every tenth tick, asks RecipeGate whether the brazier recipe is locked and
 * hides or unhides the category, but only when the answer differs from the last one applied. All
 * of this state is static and shared between the JEI callbacks and the tick listener.
 */
package net.norralix.quasium.integration.jei;

import java.util.Objects;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.ritual.RitualRegistry;

/**
 * Registers the ritual category and hides it while the brazier recipe is
 * locked, checking periodically on the client tick and unhiding it once the
 * lock lifts.
 */
@JeiPlugin
public class RitualJeiPlugin implements IModPlugin {

    private static final ResourceLocation PLUGIN_UID =
            ResourceLocation.fromNamespaceAndPath("quasium", "ritual");
    private static final ResourceLocation BRAZIER_RECIPE =
            ResourceLocation.fromNamespaceAndPath("quasium", "ritual_brazier");
    /** ~half a second. */
    private static final int CHECK_EVERY = 10;

    /**
     * Null while no runtime exists; the tick listener does nothing until it is set again.
     */
    private static IRecipeManager manager;
    /**
     * Last visibility applied: null means none has been applied for the current runtime, true
     * hidden, false shown.
     */
    private static Boolean hidden;
    /**
     * Makes sure a single tick listener is registered, however many times the runtime comes back.
     */
    private static boolean listening;
    private static int ticks;

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(
                new RitualCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(RitualCategory.RECIPE_TYPE,
                RitualRecipes.all().entrySet().stream()
                        .map(e -> new RitualCategory.Display(e.getKey(), e.getValue()))
                        .toList());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(
                RitualRegistry.RITUAL_BRAZIER_ITEM.get().getDefaultInstance(),
                RitualCategory.RECIPE_TYPE);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        manager = runtime.getRecipeManager();
        // A new runtime starts with unknown visibility, so resetting to null forces the next check
        // to apply either state.
        hidden = null;
        // Only the first call adds the listener; afterwards it stays registered, and
        // onRuntimeUnavailable merely clears the manager.
        if (listening) return;
        listening = true;
        NeoForge.EVENT_BUS.addListener(RitualJeiPlugin::onClientTick);
    }

    @Override
    public void onRuntimeUnavailable() {
        manager = null;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        if (manager == null) return;
        // Pre-increment, so checks run on ticks 10, 20, 30 and so on, with no work on the nine
        // ticks between.
        if (++ticks % CHECK_EVERY != 0) return;
        // The category is hidden while the brazier recipe is locked.
        boolean lock = RecipeGate.isLocked(BRAZIER_RECIPE);
        // Objects.equals accepts the null state: null against false or true counts as a change, so
        // the first check after a reset always calls JEI.
        if (Objects.equals(hidden, lock)) return;
        if (lock) manager.hideRecipeCategory(RitualCategory.RECIPE_TYPE);
        else manager.unhideRecipeCategory(RitualCategory.RECIPE_TYPE);
        hidden = lock;
    }
}
