/*
 * Integration checks for how the mod's content appears in and works with JEI, EMI, Curios,
 * Create's diving gear and the reach distance check, plus how recipe gating follows the client
 * config. The JEI and EMI recorders from Kit.host() report registered categories, their recipes
 * and the categories hidden from view. Gates are opened by awarding recipes to the host player and
 * ticking so the client's view follows. Each test that opens a gate or changes the config undoes
 * it in a finally block, because later assertions expect the ritual page to start hidden.
 */
package net.norralix.quasium.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;


import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recording.EmiRecorder;
import mezz.jei.api.recording.JeiRecorder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Kit;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.curios.ModCurios;
import net.norralix.quasium.entity.ToxicSmokeEntity;
import net.norralix.quasium.item.ModItems;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

class IntegrationJobsTest {

    /**
     * Category id paths that must each hold at least one recipe in both viewers; only paths are
     * compared, so the namespace is ignored, and containsAll lets extra pages exist.
     */
    private static final Set<String> PAGES = Set.of("drying", "fermentation", "soaking", "anvil", "essence",
            "distillation", "kiln", "mixing", "ritual", "samovar");

    /** Job 86: the JEI plugins fill the mod's pages and draft info, and keep the ritual page hidden until the brazier is unlocked. */
    @Test
    void jeiShowsPagesAndHidesLockedOnes() {
        JeiRecorder jei = Kit.host().jei;
        // A page counts only if its recipe list is non-empty, so a category that is registered but
        // empty fails the check.
        Set<String> filled = jei.categories().keySet().stream().filter(type -> !jei.recipes(type).isEmpty())
                .map(type -> type.getUid().getPath()).collect(Collectors.toSet());
        assertTrue(filled.containsAll(PAGES), "pages with recipes: " + filled);
        assertFalse(jei.infos().isEmpty(), "draft machines get info pages");

        // Ticks first so the hidden list reflects the player's current recipe book before the
        // locked state is asserted.
        Kit.tick(10);
        assertTrue(hiddenInJei("ritual"), "the ritual page waits for the brazier recipe");
        ResourceLocation brazier = ResourceLocation.fromNamespaceAndPath("quasium", "ritual_brazier");
        Kit.host().player.awardRecipesByKey(List.of(brazier));
        try {
            Kit.tick(10);
            assertFalse(hiddenInJei("ritual"), "unlocking the brazier shows it");
        } finally {
            // Removing the brazier again keeps the ritual page locked for other tests, such as the
            // config test that asserts it starts hidden.
            Kit.host().player.getRecipeBook().remove(brazier);
            Kit.tick(1);
        }
    }

    /** Job 87: the EMI plugins add the same pages, and gated recipes stay locked until their recipe is known. */
    @Test
    void emiShowsPagesWithGatedRecipes() {
        EmiRecorder emi = Kit.host().emi;
        Set<String> filled = emi.categories().stream().filter(category -> !emi.recipes(category).isEmpty())
                .map(category -> category.getId().getPath()).collect(Collectors.toSet());
        assertTrue(filled.containsAll(PAGES), "pages with recipes: " + filled);

        EmiRecipeCategory kiln = emi.categories().stream().filter(category -> category.getId().getPath().equals("kiln")).findFirst().orElseThrow();
        // Only the first recipe on the kiln page is checked, and awarding RecipeGate.KILN is
        // expected to unlock it.
        EmiRecipe recipe = emi.recipes(kiln).get(0);
        assertTrue(recipe.hideCraftable(), "a locked kiln recipe is kept out of craftable searches");
        Kit.host().player.awardRecipesByKey(List.of(RecipeGate.KILN));
        try {
            // One tick is enough for EMI to see the change, while the JEI checks above wait ten.
            Kit.tick(1);
            assertFalse(recipe.hideCraftable(), "the kiln recipe opens it");
        } finally {
            Kit.host().player.getRecipeBook().remove(RecipeGate.KILN);
            Kit.tick(1);
        }
    }

    /** Job 88: only the backpack hookah passes the Curios slot validator, and it has a back renderer. */
    @Test
    void backpackHookahFitsItsCurioSlot() {
        ServerPlayer player = Kit.player(Kit.spot());
        var validator = CuriosApi.getCurioPredicate(ModCurios.BACKPACK_HOOKAH_VALIDATOR_ID).orElseThrow();
        // A slot context for index 0 of the "back" slot type, neither cosmetic nor hidden.
        SlotContext back = new SlotContext("back", player, 0, false, true);
        assertTrue(validator.test(new SlotResult(back, new ItemStack(ModItems.BACKPACK_HOOKAH.get()))));
        // Dirt is the negative case: the validator must reject items other than the backpack
        // hookah.
        assertFalse(validator.test(new SlotResult(back, new ItemStack(Items.DIRT))));
        assertTrue(CuriosRendererRegistry.getRenderer(ModItems.BACKPACK_HOOKAH.get()).isPresent());
    }

    /** Job 89: Create's diving helmet with a backtank keeps toxic smoke out; others are hurt. */
    @Test
    void divingGearKeepsToxicSmokeOut() {
        BlockPos pos = Kit.spot();
        // When Create isn't loaded, createItem registers a plain item under Create's id, so both
        // pieces of gear still resolve.
        Item helmet = createItem("diving_helmet");
        Item backtank = createItem("copper_backtank");
        // The smoke's owner stands six blocks west, away from both targets; the bare player is
        // three blocks east of the diver.
        ServerPlayer owner = Kit.player(pos.west(6));
        ServerPlayer diver = Kit.player(pos);
        diver.setItemSlot(EquipmentSlot.HEAD, new ItemStack(helmet));
        diver.setItemSlot(EquipmentSlot.CHEST, new ItemStack(backtank));
        ServerPlayer bare = Kit.player(pos.east(3));

        for (ServerPlayer target : List.of(diver, bare)) {
            // One smoke cloud per target, spawned half a block above its feet with no velocity.
            Kit.level().addFreshEntity(new ToxicSmokeEntity(Kit.level(), owner, target.position().add(0, 0.5, 0), Vec3.ZERO, 4F, false));
        }
        Kit.tick(2);
        // Health must stay exactly at maximum, so any damage at all to the diver fails.
        assertEquals(diver.getMaxHealth(), diver.getHealth(), "the diver breathes from the tank");
        assertTrue(bare.getHealth() < bare.getMaxHealth(), "a bare player chokes");
    }

    /** Compat rule: reach checks go through SableCompat's plain distance, so a heater menu stays open within 8 blocks and closes beyond. */
    @Test
    void reachGoesThroughSableCompat() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, net.norralix.quasium.block.ModBlocks.HEATER.get());
        ServerPlayer player = Kit.player(pos.north(2));
        Kit.use(player, pos, ItemStack.EMPTY);
        var menu = assertInstanceOf(net.norralix.quasium.screen.HeaterMenu.class, player.containerMenu);
        // The compat distance must match the vanilla squared distance to the block centre to
        // within 1e-9.
        assertEquals(net.minecraft.world.phys.Vec3.atCenterOf(pos).distanceToSqr(player.position()),
                net.norralix.quasium.compat.SableCompat.distanceSqrToBlockCenter(player, pos), 1e-9);
        assertTrue(menu.stillValid(player));
        // The block centre is (x+0.5, y+0.5, z+0.5), so this spot is 9 blocks off in z and 0.5 in
        // y: 81 + 0.25 = 81.25 squared, above the 64 of an 8-block reach.
        player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 9.5, 0, 0);
        assertFalse(menu.stillValid(player), "nine blocks off the menu closes");
    }

    /** Gate rules: the tea drying page opens only with both the shelf and the samovar recipe known, a locked page gives EMI no recipe tree; with hiding turned off in the client config nothing is locked, in EMI or JEI. */
    @Test
    void gatesNeedEveryRecipeAndFollowTheConfig() {
        Kit.host();
        // EMI ids drying recipes by their list index; if the tea leaf's recipe isn't in the list,
        // indexOf gives -1, nothing matches and orElseThrow fails.
        int index = net.norralix.quasium.recipe.DryingRecipes.getRecipes().indexOf(net.norralix.quasium.recipe.DryingRecipes.find(
                new ItemStack(net.norralix.quasium.tea.TeaBlocks.TEA_LEAF.get())));
        EmiRecipe tea = Kit.host().emi.categories().stream().flatMap(category -> Kit.host().emi.recipes(category).stream())
                .filter(recipe -> recipe.getId().getPath().equals("/drying/" + index)).findFirst().orElseThrow();
        try {
            // While locked, the recipe also refuses to build a recipe tree.
            assertTrue(tea.hideCraftable() && !tea.supportsRecipeTree(), "locked with neither recipe");
            know(RecipeGate.DRYING, true);
            assertTrue(tea.hideCraftable(), "the shelf alone does not open the tea page");
            // The shelf is forgotten before the samovar is learned, so each recipe is tried alone.
            know(RecipeGate.DRYING, false);
            know(RecipeGate.SAMOVAR, true);
            assertTrue(tea.hideCraftable(), "the samovar alone does not open it");
            know(RecipeGate.DRYING, true);
            assertFalse(tea.hideCraftable(), "both open it");
        } finally {
            know(RecipeGate.DRYING, false);
            know(RecipeGate.SAMOVAR, false);
        }

        Kit.tick(10);
        assertTrue(hiddenInJei("ritual"));
        // Turning hiding off must unlock the tea recipe even though neither gate recipe is known
        // now.
        net.norralix.quasium.client.QuasiumClientConfig.HIDE_LOCKED_RECIPES.set(false);
        try {
            assertFalse(tea.hideCraftable(), "with hiding off nothing is locked");
            Kit.tick(10);
            assertFalse(hiddenInJei("ritual"), "and the ritual page shows");
        } finally {
            // Restoring the flag and ticking lets JEI hide the ritual page again before the final
            // check.
            net.norralix.quasium.client.QuasiumClientConfig.HIDE_LOCKED_RECIPES.set(true);
            Kit.tick(10);
        }
        assertTrue(hiddenInJei("ritual"), "hiding on again hides it");
    }

    /** The server teaches the local player the recipe or takes it away; the client's book follows on the next tick. */
    static void know(ResourceLocation recipe, boolean known) {
        if (known) {
            Kit.host().player.awardRecipesByKey(List.of(recipe));
        } else {
            Kit.host().player.getRecipeBook().remove(recipe);
        }
        Kit.tick(1);
    }

    /** An item as Create registers it, when Create is installed. */
    static Item createItem(String path) {
        // Returns Create's registered item when present; otherwise registers a new item under the
        // same id with a stack size of 1, and later calls find it already registered.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", path);
        if (BuiltInRegistries.ITEM.containsKey(id)) {
            return BuiltInRegistries.ITEM.get(id);
        }
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties().stacksTo(1)));
    }

    /**
     * Matches JEI's hidden categories by id path only.
     */
    static boolean hiddenInJei(String page) {
        return Kit.host().jei.hiddenCategories().stream().anyMatch(type -> type.getUid().getPath().equals(page));
    }
}
