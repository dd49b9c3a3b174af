/*
 * Game tests check that the selection advancements load and are earned exactly at their
 * thresholds. The loading test looks up every name in SELECTION under quasium:smokecraft/ and
 * reports all missing ones together. The other tests create a player through AdvancementTestKit,
 * feed it scanned notes or star-rated stacks, and record AdvancementTestKit.earned after each
 * step. They call stopListening once the last result is taken and only then assert. Stacks come
 * from withStars and reach the advancement code through pickUp, which fires the inventory-changed
 * trigger by hand.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.Set;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteProfiles;
import net.norralix.quasium.magic.NoteScanner;
import net.norralix.quasium.selection.SelectionRegistry;

/**
 * The advancements of the selection system, all under smokecraft/.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SelectionAdvancementGameTests {

    /**
     * Structure template shared by every test here, used without a class-name prefix.
     */
    private static final String TEMPLATE = "empty";

    // The selection advancements, all registered under smokecraft/.
    private static final List<String> SELECTION = List.of(
            "hybrid_first",
            "hybrid_wild_pairs",
            "aphid_cure",
            "geode",
            "echo_warden",
            "notes_100",
            "leaf_five_star",
            "wild_five_star");

    /**
     * Paths inside the quasium namespace, as AdvancementTestKit.earned receives them.
     */
    private static final String SCHOLAR = "smokecraft/notes_100";
    private static final String FIVE_STARS = "smokecraft/leaf_five_star";
    /**
     * The four-wild-varieties advancement, stored under the path wild_five_star.
     */
    private static final String FOUR_ELEMENTS = "smokecraft/wild_five_star";

    private SelectionAdvancementGameTests() {}

    /**
     * Sets only the star component, so every stack differs from a plain item by its rating alone.
     */
    private static ItemStack withStars(Item item, int stars) {
        ItemStack stack = new ItemStack(item);
        stack.set(SelectionRegistry.LEAF_QUALITY.get(), stars);
        return stack;
    }

    /**
     * Adds a copy of the stack to the inventory, fires the inventory-changed trigger for it
     * and reports whether the player has earned the advancement.
     */
    private static boolean pickUp(ServerPlayer player, ItemStack stack, String advancement) {
        // Inventory.add can shrink the stack it is given, so a copy goes in and the caller's stack
        // stays whole for the trigger.
        player.getInventory().add(stack.copy());
        // The trigger is fired directly with the original stack, so the check runs now and not on
        // a later inventory sync.
        CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(), stack);
        return AdvancementTestKit.earned(player, advancement);
    }

    @GameTest(template = TEMPLATE)
    public static void selectionAdvancementsLoad(GameTestHelper helper) {
        // Collects every name the server cannot resolve, so one failure message lists all missing
        // advancements.
        List<String> missing = SELECTION.stream()
                .filter(name -> helper.getLevel().getServer().getAdvancements()
                        .get(ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft/" + name)) == null)
                .toList();

        helper.assertTrue(missing.isEmpty(), "advancements did not load: " + missing);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void scholarComesWithTheHundredthNote(GameTestHelper helper) {
        ServerPlayer player = AdvancementTestKit.realPlayer(helper, "note-scholar");
        PlayerKaifData.setKaifValue(player, 40);

        // Fill 98 notes directly, leaving out the notes of the two items scanned below.
        ItemStack ninetyNinth = new ItemStack(Items.COAL);
        ItemStack hundredth = new ItemStack(Items.BONE);
        // These keys are skipped during the fill, so the two scans below each add a note that is
        // not yet present.
        Set<ResourceLocation> last = Set.of(
                NoteProfiles.forStack(ninetyNinth).getKey(),
                NoteProfiles.forStack(hundredth).getKey());
        // Adds up to 98 notes; if fewer profiles remain, the count lands below 99 and the
        // assertion on scanned reports it.
        NoteProfiles.all().keySet().stream()
                .filter(id -> !last.contains(id))
                .limit(98)
                .forEach(id -> PlayerMagicData.addScanned(player, id.toString()));

        // The 99th note must not earn the advancement, the 100th must.
        NoteScanner.scanItem(player, ninetyNinth, NoteScanner.Kind.ITEM);
        // Expected 99, the 98 filled notes plus the coal scan, taken before the bone scan changes
        // it.
        int scanned = PlayerMagicData.getScanned(player).size();
        boolean early = AdvancementTestKit.earned(player, SCHOLAR);

        NoteScanner.scanItem(player, hundredth, NoteScanner.Kind.ITEM);

        boolean onTime = AdvancementTestKit.earned(player, SCHOLAR);
        // Detaches this player's advancement listeners once all results are recorded, before any
        // assertion can end the test.
        player.getAdvancements().stopListening();

        helper.assertTrue(scanned == 99, "expected 99 scanned notes, got " + scanned);
        helper.assertFalse(early, "99 notes must not earn notes_100");
        helper.assertTrue(onTime, "the 100th note should earn notes_100");

        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void anyFiveStarLeafEarnsFiveStars(GameTestHelper helper) {
        ServerPlayer player = AdvancementTestKit.realPlayer(helper, "five-star-farmer");

        // A four-star leaf sits one below the threshold.
        boolean four = pickUp(player, withStars(ModItems.DIKAR_LEAVES.get(), 4), FIVE_STARS);
        // A five-star self-mix is not a leaf.
        boolean selfMix = pickUp(player, withStars(ModItems.SELF_MIXED_TOBACCO.get(), 5), FIVE_STARS);
        // A hybrid leaf is a different variety from the dikar above, showing that the variety of a
        // five-star leaf does not matter.
        boolean leaf = pickUp(player, withStars(ModItems.HYBRID_TOBACCO_LEAVES.get(), 5), FIVE_STARS);
        player.getAdvancements().stopListening();

        helper.assertFalse(four, "a 4-star leaf must not earn leaf_five_star");
        helper.assertFalse(selfMix, "a 5-star self-mix is not a leaf");
        helper.assertTrue(leaf, "any 5-star tobacco leaf should earn leaf_five_star");

        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void fourElementsNeedFiveStarLeavesOfAllFourWildVarieties(GameTestHelper helper) {
        ServerPlayer player = AdvancementTestKit.realPlayer(helper, "four-elements");

        // Three of the four wild varieties, then echo, which must not stand in for the fourth.
        pickUp(player, withStars(ModItems.DIKAR_LEAVES.get(), 5), FOUR_ELEMENTS);
        pickUp(player, withStars(ModItems.PESCHANIK_LEAVES.get(), 5), FOUR_ELEMENTS);
        pickUp(player, withStars(ModItems.BOLOTNIK_LEAVES.get(), 5), FOUR_ELEMENTS);
        // The result is negated, so three is true when a fifth kind of leaf, echo, still leaves
        // the advancement unearned after three wild varieties.
        boolean three = !pickUp(player, withStars(ModItems.ECHO_LEAVES.get(), 5), FOUR_ELEMENTS);

        // A 4-star ledyanoy leaf must not complete the set; a 5-star one does.
        boolean short_ = !pickUp(player, withStars(ModItems.LEDYANOY_LEAVES.get(), 4), FOUR_ELEMENTS);
        // Earned only now, after the four-star ledyanoy leaf was turned down, so the fourth
        // variety must also carry five stars.
        boolean allFour = pickUp(player, withStars(ModItems.LEDYANOY_LEAVES.get(), 5), FOUR_ELEMENTS);
        player.getAdvancements().stopListening();

        helper.assertTrue(three, "echo leaves are not one of the four wild varieties");
        helper.assertTrue(short_, "a 4-star ledyanoy leaf must not count");
        helper.assertTrue(allFour, "5-star dikar, peschanik, bolotnik and ledyanoy should earn wild_five_star");
        helper.succeed();
    }

}
