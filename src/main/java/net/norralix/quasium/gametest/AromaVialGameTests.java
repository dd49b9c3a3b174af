package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.item.AromaVialItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.research.Perk;

/**
 * Aroma vials end to end. A vial reveals whether the player likes its flavor, but only with the
 * Sommelier perk.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class AromaVialGameTests {

    private AromaVialGameTests() {}

    /** With the Sommelier perk, sniffing files the flavor's standing into the player's known flavors. */
    @GameTest(template = "empty")
    public static void aSommelierSniffRevealsTheFlavorAndLeavesABottle(GameTestHelper helper) {
        ServerPlayer player = sniffer(helper);
        // The perk must be added before the sniff, because the vial checks for it only when it is
        // used.
        MindData.add(player, "Perks", Perk.SOMMELIER.id());

        ItemStack left = sniff(helper, player, "rose");

        Map<String, Boolean> known = PlayerTobaccoData.getFlavorPreferences(player);
        helper.assertTrue(known.containsKey("rose"), "sniffing should put rose into the known flavors, known " + known);
        // The comparison binds before ==, so this checks that the stored flag equals "score above
        // zero". An absent key would fail to unbox, but the line above already rules that out.
        helper.assertTrue(known.get("rose") == PlayerFlavorPreferenceData.score(player, "rose") > 0,
                "the book should say liked exactly when the hidden score is above zero");

        // The spent vial leaves an empty glass bottle.
        helper.assertTrue(left.is(Items.GLASS_BOTTLE), "an empty bottle should come back, got " + left);
        helper.succeed();
    }

    /** Without the perk the vial is spent without teaching anything. */
    @GameTest(template = "empty")
    public static void withoutTheSommelierPerkASniffTeachesNoFlavorButStillEmptiesTheVial(GameTestHelper helper) {
        ServerPlayer player = sniffer(helper);

        ItemStack left = sniff(helper, player, "rose");

        Map<String, Boolean> known = PlayerTobaccoData.getFlavorPreferences(player);
        helper.assertTrue(known.isEmpty(), "a plain nose should learn nothing, known " + known);
        // It still empties into a bottle.
        helper.assertTrue(left.is(Items.GLASS_BOTTLE), "an empty bottle should come back, got " + left);
        helper.succeed();
    }

    private static ServerPlayer sniffer(GameTestHelper helper) {
        // A fresh random UUID each call gives a new fake player, so flavors learned in one test do
        // not carry into another.
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "aroma-sniffer"));
    }

    /** A vial held in the player's hand, sniffed the way a real player sniffs it. */
    private static ItemStack sniff(GameTestHelper helper, ServerPlayer player, String flavor) {
        ItemStack vial = AromaVialItem.of(flavor);
        player.setItemInHand(InteractionHand.MAIN_HAND, vial);
        // Calls finishUsingItem directly instead of waiting through the use time, and returns the
        // stack left in hand.
        return vial.finishUsingItem(helper.getLevel(), player);
    }

    /** A fermented or spoiled leaf with two apples in a 3x1 crafting row must craft nothing. */
    @GameTest(template = "empty")
    public static void noLeafAndFlavorCraftFlavoredTobacco(GameTestHelper helper) {
        ItemStack fermented = new ItemStack(ModItems.DIKAR_LEAVES.get());
        fermented.set(ModDataComponents.FERMENTED.get(), true);
        ItemStack spoiled = new ItemStack(ModItems.DIKAR_LEAVES.get());
        // Fermented is set to false explicitly, so this leaf differs from the first in both flags.
        spoiled.set(ModDataComponents.FERMENTED.get(), false);
        spoiled.set(ModDataComponents.SPOILED.get(), true);

        helper.assertTrue(craft(helper, fermented).isEmpty(),
                "flavored tobacco is bought, fermented dikar and two apples must craft nothing");
        helper.assertTrue(craft(helper, spoiled).isEmpty(), "spoiled leaves must not make flavored tobacco");
        helper.succeed();
    }

    /** The given leaf followed by two apples in a 3x1 row, crafted if any recipe matches. */
    private static ItemStack craft(GameTestHelper helper, ItemStack leaf) {
        CraftingInput input = CraftingInput.of(3, 1,
                List.of(leaf, new ItemStack(Items.APPLE), new ItemStack(Items.APPLE)));
        // With no matching recipe, getRecipeFor is empty and the result is an empty stack.
        return helper.getLevel().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, helper.getLevel())
                .map(recipe -> recipe.value().assemble(input, helper.getLevel().registryAccess()))
                .orElse(ItemStack.EMPTY);
    }
}
