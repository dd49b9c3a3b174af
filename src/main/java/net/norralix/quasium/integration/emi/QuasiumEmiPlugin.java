/*
 * Registers the drying, fermentation, soaking, anvil, essence and distillation categories with
 * their workstations. It then sets stack comparisons for essence-carrying items, adds info pages
 * for loot-only items and adds one card per recipe from each recipe source. Every card except the
 * info pages is wrapped in a GatedEmiRecipe on its station's gate, and anvil cards can also get a
 * research wrapper. EmiVanillaRecipes.gate runs last, after all of these cards are in the
 * registry.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteProfiles;
import net.norralix.quasium.selection.world.LootOnlyItems;

@EmiEntrypoint
public class QuasiumEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        // Categories are added before any recipe that points at them; distillation is added
        // separately further down.
        registry.addCategory(QuasiumEmiCategories.DRYING);
        registry.addCategory(QuasiumEmiCategories.FERMENTATION);
        registry.addCategory(QuasiumEmiCategories.SOAKING);
        registry.addCategory(QuasiumEmiCategories.ANVIL);
        registry.addCategory(QuasiumEmiCategories.ESSENCE);

        registry.addWorkstation(QuasiumEmiCategories.DRYING, EmiStack.of(ModBlocks.DRYING_SHELF_ITEM.get()));
        registry.addWorkstation(QuasiumEmiCategories.FERMENTATION, EmiStack.of(ModBlocks.FERMENTATION_BARREL_ITEM.get()));
        // A category may have several workstations: fermentation lists the hammer besides the
        // barrel, and soaking lists a plain stick besides the bowl.
        registry.addWorkstation(QuasiumEmiCategories.FERMENTATION, EmiStack.of(ModItems.NETHERITE_HAMMER.get()));
        registry.addWorkstation(QuasiumEmiCategories.SOAKING, EmiStack.of(ModBlocks.SOAKING_BOWL_ITEM.get()));
        registry.addWorkstation(QuasiumEmiCategories.SOAKING, EmiStack.of(Items.STICK));
        registry.addWorkstation(QuasiumEmiCategories.ANVIL, EmiStack.of(ModBlocks.QUASIUM_ANVIL_ITEM.get()));
        registry.addWorkstation(QuasiumEmiCategories.ANVIL, EmiStack.of(ModItems.NETHERITE_HAMMER.get()));
        registry.addWorkstation(QuasiumEmiCategories.ESSENCE, EmiStack.of(ModBlocks.ESSENCE_PRESS_ITEM.get()));

        // Distillation: the distillation cube and the kaifometer are its workstations.
        registry.addCategory(QuasiumEmiCategories.DISTILLATION);
        registry.addWorkstation(QuasiumEmiCategories.DISTILLATION, EmiStack.of(ModBlocks.DISTILLATION_CUBE_ITEM.get()));
        registry.addWorkstation(QuasiumEmiCategories.DISTILLATION, EmiStack.of(ModItems.KAIFOMETER.get()));

        // Keep bottles and aroma vials distinct by their essence-type component.
        Comparison byEssence = Comparison.compareData(s -> s.get(ModDataComponents.ESSENCE_TYPE.get()));
        // Stacks of either item are matched by the essence type value, so bottles of two different
        // essence types show as separate entries.
        registry.setDefaultComparison(ModItems.ESSENCE_BOTTLE.get(), byEssence);
        registry.setDefaultComparison(ModItems.AROMA_VIAL.get(), byEssence);
        // Hand-mixed tobacco stacks are told apart by their item name.
        registry.setDefaultComparison(ModItems.SELF_MIXED_TOBACCO.get(),
                Comparison.compareData(s -> s.get(DataComponents.ITEM_NAME)));

        // Info pages for items that are only obtainable as loot.
        for (LootOnlyItems.Entry entry : LootOnlyItems.entries()) {
            // Info pages are not gated, and each id nests the entry id under /loot_info/.
            registry.addRecipe(new EmiInfoRecipe(
                    entry.stacks().stream().map(EmiStack::of).toList(),
                    List.of(entry.text()),
                    ResourceLocation.fromNamespaceAndPath("quasium", "/loot_info/" + entry.id())));
        }
        // Entity profiles get no distillation page.
        NoteProfiles.known().forEach((id, profile) -> {
            if (!profile.isEntity()) {
                registry.addRecipe(new GatedEmiRecipe(
                        new DistillationEmiRecipe(id, profile), RecipeGate.DISTILLATION));
            }
        });

        // init() runs before getRecipes() reads the list, and the anvil source below uses the same
        // pair. Fermentation, soaking and essence build their lists with createRecipes() instead.
        net.norralix.quasium.recipe.DryingRecipes.init();
        java.util.List<net.norralix.quasium.recipe.DryingRecipes.DryingRecipe> dryingRecipes =
                net.norralix.quasium.recipe.DryingRecipes.getRecipes();
        for (int i = 0; i < dryingRecipes.size(); i++) {
            var dryingRecipe = dryingRecipes.get(i);
            // Every drying page sits behind the shelf gate; recipes with their own gate get a second lock.
            EmiRecipe shelf = new GatedEmiRecipe(new DryingEmiRecipe(dryingRecipe, i), RecipeGate.DRYING);
            // A recipe with its own gate gets a second wrapper around the shelf card. The outer
            // wrapper is checked first, so its lock and tooltip show while it is closed; once it
            // opens, the shelf gate still locks the page until that gate is open too. Each wrapper
            // drops the backing recipe and the recipe tree while its own gate is closed.
            registry.addRecipe(dryingRecipe.gate() == null ? shelf
                    : new GatedEmiRecipe(shelf, dryingRecipe.gate()));
        }

        java.util.List<net.norralix.quasium.recipe.FermentationRecipes.FermentationRecipe> fermentationRecipes =
                net.norralix.quasium.recipe.FermentationRecipes.createRecipes();
        for (int i = 0; i < fermentationRecipes.size(); i++) {
            registry.addRecipe(new GatedEmiRecipe(
                    new FermentationEmiRecipe(fermentationRecipes.get(i), i), RecipeGate.FERMENTATION));
        }

        java.util.List<net.norralix.quasium.recipe.SoakingRecipes.SoakingRecipe> soakingRecipes =
                net.norralix.quasium.recipe.SoakingRecipes.createRecipes();
        for (int i = 0; i < soakingRecipes.size(); i++) {
            registry.addRecipe(new GatedEmiRecipe(
                    new SoakingEmiRecipe(soakingRecipes.get(i), i), RecipeGate.SOAKING));
        }

        net.norralix.quasium.recipe.AnvilRecipes.init();
        java.util.List<net.norralix.quasium.recipe.AnvilRecipes.AnvilRecipe> anvilRecipes =
                net.norralix.quasium.recipe.AnvilRecipes.getRecipes();
        for (int i = 0; i < anvilRecipes.size(); i++) {
            var anvilRecipe = anvilRecipes.get(i);
            // research() is passed as it is, and GatedEmiRecipe.research returns the anvil card
            // unwrapped when it is null. So only cards with a node gain the extra node row and the
            // research lock inside the anvil gate.
            registry.addRecipe(new GatedEmiRecipe(
                    GatedEmiRecipe.research(new AnvilEmiRecipe(anvilRecipe, i), anvilRecipe.research()),
                    RecipeGate.ANVIL));
        }

        java.util.List<net.norralix.quasium.recipe.EssenceRecipes.EssenceRecipe> essenceRecipes =
                net.norralix.quasium.recipe.EssenceRecipes.createRecipes();
        for (int i = 0; i < essenceRecipes.size(); i++) {
            registry.addRecipe(new GatedEmiRecipe(
                    new EssenceEmiRecipe(essenceRecipes.get(i), i), RecipeGate.ESSENCE));
        }

        // This is called after every quasium card above has been registered.
        EmiVanillaRecipes.gate(registry);
    }
}
