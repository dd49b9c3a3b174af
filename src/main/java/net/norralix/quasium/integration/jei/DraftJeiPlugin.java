/*
 * Registers a JEI plugin that attaches each catalogued draft's text lines to its item as
 * ingredient info, so they appear on that item's information page.
 */
package net.norralix.quasium.integration.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.draft.DraftCatalog;

/**
 * Adds each registered draft's lines ({@link DraftCatalog.Entry#lines}) as JEI ingredient info on its item.
 */
@JeiPlugin
public class DraftJeiPlugin implements IModPlugin {
    /**
     * JEI tells plugins apart by this id.
     */
    private static final ResourceLocation PLUGIN_UID = ResourceLocation.fromNamespaceAndPath("quasium", "draft");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        for (DraftCatalog.Entry entry : DraftCatalog.registered()) {
            registration.addIngredientInfo(
                    new ItemStack(entry.item()), VanillaTypes.ITEM_STACK, entry.lines().toArray(Component[]::new));
        }
    }
}
