/*
 * Registers this mod's main JEI content: six recipe categories (drying, fermentation, soaking,
 * anvil, essence, distillation) sharing one GUI helper, their recipe lists, the blocks and tools
 * shown as catalysts for each, subtype interpreters for items whose identity lives in data
 * components, and item info pages for loot-only items. JEI calls the registration methods during
 * its own startup. When the runtime appears, it is handed to JeiRecipeGate, and the gate is
 * detached when the runtime goes away.
 */
package net.norralix.quasium.integration.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteProfiles;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.recipe.DryingRecipes;
import net.norralix.quasium.recipe.EssenceRecipes;
import net.norralix.quasium.recipe.FermentationRecipes;
import net.norralix.quasium.recipe.SoakingRecipes;
import net.norralix.quasium.selection.world.LootOnlyItems;

/**
 * JEI integration: the drying, fermentation, soaking, anvil, essence and
 * distillation recipe categories, their catalysts, item subtypes, loot info
 * pages and the research gate.
 */
@JeiPlugin
public class QuasiumJeiPlugin implements IModPlugin {

    /**
     * Plugin id used by JEI to tell plugins apart; it differs from the "ritual" and "tea" ids of
     * the other plugins in this package.
     */
    private static final ResourceLocation PLUGIN_UID =
            ResourceLocation.fromNamespaceAndPath("quasium", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    // ==================== Research gate ====================
    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Paired with the detach call below, so the gate only holds a runtime between these two
        // JEI callbacks.
        JeiRecipeGate.attach(runtime);
    }

    @Override
    public void onRuntimeUnavailable() {
        JeiRecipeGate.detach();
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One GUI helper is fetched once and shared by all six category constructors.
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new DryingCategory(guiHelper),
                new FermentationCategory(guiHelper),
                new SoakingCategory(guiHelper),
                new AnvilCategory(guiHelper),
                new EssenceCategory(guiHelper),
                new DistillationCategory(guiHelper));
    }

    /**
     * Essence bottles and aroma vials are one item with every essence, and the
     * self-mixed pack one item with every name — identity is the data, so
     * tell JEI so.
     */
    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Bottles and vials both key on the essence-type component, the self-mixed tobacco on its
        // item name; without these, JEI would merge every variant of each item into one entry.
        registration.registerSubtypeInterpreter(ModItems.ESSENCE_BOTTLE.get(),
                byComponent(ModDataComponents.ESSENCE_TYPE.get()));
        registration.registerSubtypeInterpreter(ModItems.AROMA_VIAL.get(),
                byComponent(ModDataComponents.ESSENCE_TYPE.get()));
        registration.registerSubtypeInterpreter(ModItems.SELF_MIXED_TOBACCO.get(),
                byComponent(DataComponents.ITEM_NAME));
    }

    /**
     * Builds an interpreter whose subtype data is the stack's own value for the given component;
     * stacks lacking the component yield null, so all of them share one subtype.
     */
    private static ISubtypeInterpreter<ItemStack> byComponent(DataComponentType<?> type) {
        return new ISubtypeInterpreter<>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                return stack.get(type);
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                Object value = stack.get(type);
                // Legacy string form: the empty string when the component is absent, otherwise the
                // value's toString.
                return value == null ? "" : value.toString();
            }
        };
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // init runs before getRecipes is read, and the same order is kept for the anvil list
        // below; the other categories build their lists through createRecipes instead.
        DryingRecipes.init();
        registration.addRecipes(DryingCategory.RECIPE_TYPE, DryingRecipes.getRecipes());

        registration.addRecipes(FermentationCategory.RECIPE_TYPE, FermentationRecipes.createRecipes());

        registration.addRecipes(SoakingCategory.RECIPE_TYPE, SoakingRecipes.createRecipes());

        AnvilRecipes.init();
        registration.addRecipes(AnvilCategory.RECIPE_TYPE, AnvilRecipes.getRecipes());

        registration.addRecipes(EssenceCategory.RECIPE_TYPE, EssenceRecipes.createRecipes());

        // Distillation recipes are the known note profiles themselves, skipping every profile
        // whose isEntity is true.
        registration.addRecipes(DistillationCategory.RECIPE_TYPE,
                NoteProfiles.known().values().stream().filter(profile -> !profile.isEntity()).toList());

        // Loot items state their sources, one info page per entry.
        for (LootOnlyItems.Entry entry : LootOnlyItems.entries()) {
            // Each entry gives one info page shared by all its stacks, so every stack in the entry
            // shows the same text.
            registration.addItemStackInfo(entry.stacks(), entry.text());
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Drying shelf
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.DRYING_SHELF_ITEM.get()),
                DryingCategory.RECIPE_TYPE);

        // Fermentation: the barrel and the hammer.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.FERMENTATION_BARREL_ITEM.get()),
                FermentationCategory.RECIPE_TYPE);
        // The netherite hammer is registered for both fermentation and the anvil, so it lists both
        // categories.
        registration.addRecipeCatalyst(new ItemStack(ModItems.NETHERITE_HAMMER.get()),
                FermentationCategory.RECIPE_TYPE);

        // Soaking: the bowl and the stirring stick.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.SOAKING_BOWL_ITEM.get()),
                SoakingCategory.RECIPE_TYPE);
        // A plain vanilla stick counts as the stirring catalyst, so looking up sticks in JEI also
        // shows soaking.
        registration.addRecipeCatalyst(new ItemStack(Items.STICK),
                SoakingCategory.RECIPE_TYPE);

        // Anvil: the quasium anvil and the hammer.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.QUASIUM_ANVIL_ITEM.get()),
                AnvilCategory.RECIPE_TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModItems.NETHERITE_HAMMER.get()),
                AnvilCategory.RECIPE_TYPE);

        registration.addRecipeCatalyst(new ItemStack(ModBlocks.ESSENCE_PRESS_ITEM.get()),
                EssenceCategory.RECIPE_TYPE);

        registration.addRecipeCatalyst(new ItemStack(ModBlocks.DISTILLATION_CUBE_ITEM.get()),
                DistillationCategory.RECIPE_TYPE);
        // Distillation has two catalysts, the cube block and the kaifometer.
        registration.addRecipeCatalyst(new ItemStack(ModItems.KAIFOMETER.get()),
                DistillationCategory.RECIPE_TYPE);
    }
}
