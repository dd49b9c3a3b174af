/*
 * Registers the kiln infusion category with JEI: its category, one entry for every NoteType value,
 * and the smoke kiln item as its catalyst. JEI calls these methods in its registration phases and
 * tells this plugin apart by its uid.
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
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.magic.NoteType;

@JeiPlugin
public class KilnJeiPlugin implements IModPlugin {

    /**
     * A separate uid in the same namespace as the mixing plugin, so JEI keeps the two plugins
     * apart.
     */
    private static final ResourceLocation PLUGIN_UID = ResourceLocation.fromNamespaceAndPath("quasium", "kiln");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new KilnCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Entries follow the NoteType declaration order, one for each constant.
        registration.addRecipes(KilnCategory.RECIPE_TYPE, List.of(NoteType.values()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Marks the smoke kiln item as the station, so looking up uses of that item in JEI leads
        // to this category.
        registration.addRecipeCatalyst(new ItemStack(KilnBlocks.SMOKE_KILN_ITEM.get()), KilnCategory.RECIPE_TYPE);
    }
}
