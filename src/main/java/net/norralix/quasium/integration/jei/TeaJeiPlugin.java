/*
 * Registers the samovar category, fills it with one brew taken from SamovarBrew.current(), and
 * lists the samovar item as its catalyst.
 */
package net.norralix.quasium.integration.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.tea.SamovarBrew;
import net.norralix.quasium.tea.TeaBlocks;

/**
 * Registers the samovar category with its single current brew and the
 * samovar as catalyst.
 */
@JeiPlugin
public class TeaJeiPlugin implements IModPlugin {

    /**
     * Plugin id kept apart from the "jei_plugin" and "ritual" ids of the sibling plugins.
     */
    private static final ResourceLocation PLUGIN_UID =
            ResourceLocation.fromNamespaceAndPath("quasium", "tea");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(
                new SamovarCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Only one recipe is listed, and current() is read once at registration, so JEI shows the
        // brew as it was at that moment.
        registration.addRecipes(SamovarCategory.RECIPE_TYPE, List.of(SamovarBrew.current()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(TeaBlocks.SAMOVAR_ITEM.get()),
                SamovarCategory.RECIPE_TYPE);
    }
}
