package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PagePackets;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.PageRules;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.magic.page.Tetrads;
import net.norralix.quasium.mind.MindData;

/**
 * Spell pages on a live server: casting from the bowl on the exhale, missing notes, the heat cooldown
 * across pages, the overflow power-up and the research gates for writing.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("quasium")
public class PageCoreGameTests {

    /**
     * With the class prefix turned off, every test here loads the shared structure by this bare
     * name.
     */
    private static final String TEMPLATE = "empty";

    /**
     * The only named page here; it compiles to a 50 ml volume, which the overflow test relies on.
     */
    private static final SpellPage EMBER_BEAM = new SpellPage("ember beam", "beam", List.of("heat"), List.of(), "",
            "");
    /**
     * Frost needs menthol, which an ember-only source never supplies, so this page is the
     * missing-note case.
     */
    private static final SpellPage FROST_BEAM = new SpellPage("", "beam", List.of("frost"), List.of(), "", "");
    /**
     * Two notes on one page, both of which the mint test expects a single mint entry to pay for.
     */
    private static final SpellPage MINT_CONE = new SpellPage("", "cone", List.of("frost", "soak"), List.of(),
            "", "");
    /**
     * A second heat page for the cooldown test; it shares the heat note with the ember beam.
     */
    private static final SpellPage HEAT_CONE = new SpellPage("", "cone", List.of("heat"), List.of(), "", "");

    /**
     * Pages fill slots from 0 upwards in argument order. The tetrad is looked up again after the
     * add, so callers that rewrite it change the one in the inventory.
     */
    private static ItemStack giveTetrad(ServerPlayer player, SpellPage... pages) {
        ItemStack stack = new ItemStack(PageRegistry.SPELL_TETRAD.get());
        // TetradContents is replaced rather than changed, so each with() result must be kept;
        // nothing reaches the stack until store().
        TetradContents contents = SpellTetradItem.contents(stack);
        for (int i = 0; i < pages.length; i++) {
            contents = contents.with(i, pages[i]);
        }
        SpellTetradItem.store(stack, contents);
        player.getInventory().add(stack);
        return Tetrads.find(player);
    }

    /**
     * Centred across the room and near its far end, facing a caster at z 0; without free will it
     * stays where it was put.
     */
    private static Husk husk(GameTestHelper helper) {
        return helper.spawnWithNoFreeWill(EntityType.HUSK, 4.5F, 1.0F, 7.5F);
    }

    // --------------------------------------------------- notes in the bowl, casts with the exhale

    /**
     * A one-note heat beam cast on the exhale: it drains ember from the bowl, burns some of the inhaled
     * smoke and sets the husk alight.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void aBeamPageWithHeatBurnsAHuskAndDrainsOneMlOfEmber(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
        giveTetrad(player, EMBER_BEAM);
        Husk husk = husk(helper);
        // Starts at 10 grams; the gram asserts below compare against this.
        SmokecraftGameTests.TestSource trailer = new SmokecraftGameTests.TestSource(10, "ember");

        // One page drains 1 ml and leaves 19, so the bowl holds 20 ml of ember when the exhale
        // starts.
        SmokecraftGameTests.pull(player, trailer, 44);
        SmokeCasting.release(player, trailer);

        helper.assertValueEqual(Spells.focusOf(trailer.smokeBowl()).get(0).ml(), 19,
                "ember after one page exhale");
        // Some smoke must burn, but less than half a gram of the 10.
        helper.assertTrue(trailer.grams < 10f && trailer.grams > 9.5f,
                "the exhale should burn the inhaled smoke, left " + trailer.grams);
        // Damage and fire may land on later ticks, so this is polled each tick until it passes or
        // the test times out.
        helper.succeedWhen(() -> {
            helper.assertTrue(husk.getHealth() < husk.getMaxHealth(), "the husk is not hurt");
            helper.assertTrue(husk.getRemainingFireTicks() > 0, "the husk is not burning");
        });
    }

    /**
     * A page whose note is not in the bowl names the missing note while inhaling and casts nothing on
     * the exhale.
     */
    @GameTest(template = TEMPLATE)
    public static void aPageWithoutItsNoteInTheBowlStaysSilentAndNamesTheNote(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
        giveTetrad(player, FROST_BEAM);
        SmokecraftGameTests.TestSource trailer = new SmokecraftGameTests.TestSource(10, "ember");

        SmokecraftGameTests.pull(player, trailer, 20);
        // Read after the pull but before release, while the page is still being inhaled.
        helper.assertValueEqual(PageCasting.shownMissing(player), "menthol", "the missing note");
        SmokeCasting.release(player, trailer);

        // Grams unchanged from the starting 10 means no smoke was burned.
        helper.assertValueEqual(trailer.grams, 10f, "nothing should be cast");
        // Drops what SmokeCasting keeps under this player's id, so nothing from this test is left
        // behind.
        SmokeCasting.forget(player.getUUID());
        helper.succeed();
    }

    /**
     * Mint pays for both the frost and the soak of one page.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void mintFeedsBothMentholAndDewOfOnePage(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
        giveTetrad(player, MINT_CONE);
        Husk husk = helper.spawnWithNoFreeWill(EntityType.HUSK, 4.5F, 1.0F, 5.5F);
        SmokecraftGameTests.TestSource trailer = new SmokecraftGameTests.TestSource(10, "mint");

        SmokecraftGameTests.pull(player, trailer, 50);
        SmokeCasting.release(player, trailer);

        // Both notes draw on the one mint entry at index 0; 18 covers frost and soak together.
        helper.assertValueEqual(Spells.focusOf(trailer.smokeBowl()).get(0).ml(), 18,
                "mint pays for frost and soak");
        helper.succeedWhen(() ->
                helper.assertTrue(husk.hasEffect(PageRegistry.SOAKED), "the husk is not soaked"));
    }

    /**
     * Switching to a second heat page right after the first does not skip the heat cooldown: the second
     * exhale spends no ember.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 120)
    public static void heatRestsBetweenPagesSoRewritingDoesNotSkipTheCooldown(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
        ItemStack tetrad = giveTetrad(player, EMBER_BEAM, HEAT_CONE);
        SmokecraftGameTests.TestSource trailer = new SmokecraftGameTests.TestSource(10, "ember");

        SmokecraftGameTests.pull(player, trailer, 44);
        SmokeCasting.release(player, trailer);

        int afterFirst = Spells.focusOf(trailer.smokeBowl()).get(0).ml();

        // The switch comes with no ticks in between, so the first page's heat cooldown is still
        // running; store() is needed for the change to reach the stack.
        SpellTetradItem.store(tetrad, SpellTetradItem.contents(tetrad).withActive(1));
        SmokecraftGameTests.pull(player, trailer, 44);
        SmokeCasting.release(player, trailer);

        // An unchanged value means the second exhale spent no ember at all.
        helper.assertValueEqual(Spells.focusOf(trailer.smokeBowl()).get(0).ml(), afterFirst,
                "the second heat page must wait for heat");
        SmokeCasting.forget(player.getUUID());
        helper.succeed();
    }

    // ----------------------------------------------------------------- overflow, and research gates

    /**
     * Overflow beyond the page's volume powers it up in steps: fifty ml over a fifty ml page adds half the
     * power, five ml over is not a step and leaves the page as it was.
     */
    @GameTest(template = TEMPLATE)
    public static void overflowAboveThePagePowersItUpToHalfAgain(GameTestHelper helper) {
        CompiledPage page = PageCompiler.compile(EMBER_BEAM, 0, null).orElseThrow();
        helper.assertValueEqual(page.volume(), 50, "beam with heat");

        // 100 ml on a 50 ml page is 50 ml of overflow, one step, so power goes from 1 to 1.5.
        CompiledPage full = PageCasting.boosted(page, 100f, null);
        helper.assertTrue(Math.abs(full.param("page_power", 1f) - 1.5f) < 0.0001f,
                "fifty ml over the page should add half the power");
        // Identity, not equality: below a full step boosted must hand back the same object.
        helper.assertTrue(PageCasting.boosted(page, 55f, null) == page, "five ml over the page is not a step");
        helper.succeed();
    }

    /**
     * Writing a page needs the smoke heart and bases research; once known, the page is stored on the
     * tetrad, while a page beyond the player's maximum volume is still refused.
     */
    @GameTest(template = TEMPLATE)
    public static void writingNeedsTheNodesAndLungsBigEnough(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
        // Placed in the main hand so the stored page can be read back from the held stack at the
        // end.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PageRegistry.SPELL_TETRAD.get()));
        ItemStack tetrad = player.getMainHandItem();
        SpellPage page = EMBER_BEAM;

        // Without the research entries the edit must be refused and report false.
        helper.assertFalse(PagePackets.edit(player, new PagePackets.Edit(false, 0, page)),
                "a new page needs the base and heart nodes");

        MindData.add(player, "Research", "quasium:research_smoke_heart");
        MindData.add(player, "Research", "quasium:research_smoke_bases");
        for (String note : List.of("ember", "menthol", "nectar")) {
            MindData.raise(player, "note:" + note);
        }
        helper.assertTrue(PagePackets.edit(player, new PagePackets.Edit(false, 0, page)),
                "the page should be written");

        // A cloud with three notes and four tops: refused for its volume even with the nodes known.
        SpellPage pyro = new SpellPage("", "cloud", List.of("heat", "frost", "healing"),
                List.of("power", "power", "breadth", "reach"), "", "");
        // A present result is a refusal; the page is checked against an empty slot.
        helper.assertTrue(PageRules.check(player, pyro, SpellPage.EMPTY).isPresent(),
                "a page over " + PageRules.maxVolume(player) + " ml must be refused");
        helper.assertValueEqual(SpellTetradItem.contents(tetrad).page(0), page, "the stored page");
        helper.succeed();
    }
}
