/*
 * Game tests for classic pages, spell notebooks, seal delivery, sultan rewards and ruins chest
 * loot. The compiled helper runs PageCompiler.compile and fails the test when no page comes out,
 * and spellOf turns a page name into an old spell id by dropping its first character. The tests
 * compare compiled pages with registered old spells by form and lung volume, and check which
 * notebook pages are filled, when a seal is added, and which pages loot yields.
 */
package net.norralix.quasium.gametest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PageLabels;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.magic.page.Tetrads;
import net.norralix.quasium.magic.page.form.ClassicPages;
import net.norralix.quasium.magic.page.form.FirstPages;
import net.norralix.quasium.magic.page.form.PageSeals;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.smokelands.sultan.SultanRewards;
import net.norralix.quasium.smokelands.world.SmokelandsWorldgen;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public class PageClassicGameTests {
    private static final String TEMPLATE = "empty";
    /**
     * Allowed gap in ml between a classic page and its old spell; for example, 60 against 70
     * passes, but 60 against 80 fails.
     */
    private static final int CLOSE_ML = 15;
    private static final ResourceLocation FUME = ResourceLocation.fromNamespaceAndPath("quasium", "fume");

    private static CompiledPage compiled(GameTestHelper helper, SpellPage page) {
        // An empty result becomes null, and assertTrue then throws, so callers never receive null.
        CompiledPage compiled = PageCompiler.compile(page, 0, null).orElse(null);
        helper.assertTrue(compiled != null, "page " + page.name() + " does not compile");
        return compiled;
    }

    private static ResourceLocation spellOf(SpellPage page) {
        // The name's first character is dropped and the rest is parsed as namespace:path; an empty
        // name would throw here.
        return ResourceLocation.parse(page.name().substring(1));
    }

    // ---- книга как ключ ----

    @GameTest(template = TEMPLATE)
    public static void aNewNotebookOpensOnFrostBreathAndEmberBreath(GameTestHelper helper) {
        // A freshly created stack must already hold the two default pages.
        TetradContents contents = SpellTetradItem.contents(new ItemStack(PageRegistry.SPELL_TETRAD.get()));
        helper.assertValueEqual(contents.page(0), ClassicPages.FROST_BREATH, "the first page");
        helper.assertValueEqual(contents.page(1), ClassicPages.EMBER_BREATH, "the second page");
        // Every page from index 2 on must be blank; the message counts pages from 1.
        for (int i = 2; i < contents.size(); i++) {
            helper.assertTrue(contents.page(i).isEmpty(), "page " + (i + 1) + " should be blank");
        }
        helper.assertValueEqual(compiled(helper, contents.page(0)).volume(), 60, "frost breath volume");
        helper.assertValueEqual(compiled(helper, contents.page(1)).volume(), 50, "ember breath volume");
        // The label must be a translatable component carrying exactly the old spell key; a plain
        // text label fails the pattern match.
        boolean named = PageLabels.of(contents.page(0).name()).getContents() instanceof TranslatableContents name
                && name.getKey().equals("quasium.spell.frost_breath");
        helper.assertTrue(named, "the first page should carry the old spell name");
        TetradContents large = SpellTetradItem.contents(new ItemStack(PageRegistry.LARGE_SPELL_TETRAD.get()));
        helper.assertTrue(large.pages().stream().allMatch(SpellPage::isEmpty), "the large notebook comes blank");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void classicPagesStayCloseToTheOldSpellsAndSealsKeepThem(GameTestHelper helper) {
        // Exact counts, so adding or removing a classic page or seal makes this test fail until
        // the numbers are updated.
        helper.assertValueEqual(ClassicPages.COMPOSED.size(), 8, "classic pages");
        helper.assertValueEqual(ClassicPages.SEALS.size(), 7, "seals");
        for (SpellPage page : ClassicPages.COMPOSED) {
            // Each composed page must name a registered old spell, which is then used as the
            // reference for form and volume.
            Spell legacy = Spells.registered(spellOf(page));
            helper.assertTrue(legacy != null, page.name() + " names no old spell");
            CompiledPage compiled = compiled(helper, page);
            helper.assertValueEqual(compiled.spell().form(), legacy.form(), page.name() + " form");
            helper.assertTrue(Math.abs(compiled.volume() - legacy.lungs()) <= CLOSE_ML,
                    page.name() + " takes " + compiled.volume() + " ml against the old " + legacy.lungs());
        }
        for (SpellPage seal : ClassicPages.SEALS) {
            CompiledPage compiled = compiled(helper, seal);
            // Seals are held to a stricter rule than composed pages: the legacy id must match, and
            // the volume must equal the old lung cost exactly.
            helper.assertValueEqual(compiled.legacyId(), spellOf(seal), "seal spell");
            helper.assertValueEqual(compiled.volume(), Spells.registered(spellOf(seal)).lungs(),
                    seal.name() + " volume");
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aLearnedHiddenSpellLandsAsASealOnTheFirstFreePage(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0f);
        // The notebook goes in before any delivery, so placed seals have pages to land on.
        player.getInventory().add(new ItemStack(PageRegistry.SPELL_TETRAD.get()));
        helper.assertTrue(PageSeals.deliver(player, PageSeals.knownHidden(player)).isEmpty(),
                "nothing hidden is known yet");

        // Adding the id to the player's "Spells" list makes fume count as a known hidden spell.
        MindData.add(player, "Spells", FUME.toString());
        helper.assertValueEqual(PageSeals.deliver(player, PageSeals.knownHidden(player)), Set.of(FUME), "seals placed");
        TetradContents contents = SpellTetradItem.contents(Tetrads.find(player));
        // Pages 0 and 1 hold the two breaths, so index 2 is the first free page.
        helper.assertValueEqual(contents.page(2), ClassicPages.seal(FUME), "the first free page");
        helper.assertTrue(compiled(helper, contents.page(2)).isSeal(), "the fume page is a seal");
        // A third delivery returns nothing because the fume seal is already in the notebook.
        helper.assertTrue(PageSeals.deliver(player, PageSeals.knownHidden(player)).isEmpty(),
                "a seal already in the notebook is not copied");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void theSultanLeavesALargeNotebookForEverySurvivorWithoutOne(GameTestHelper helper) {
        // The keeper already has a large notebook, so only the other two survivors should receive
        // one.
        ServerPlayer keeper = SmokecraftGameTests.caster(helper, 1, 1, 0f);
        keeper.getInventory().add(new ItemStack(PageRegistry.LARGE_SPELL_TETRAD.get()));
        List<ServerPlayer> survivors = List.of(keeper,
                SmokecraftGameTests.caster(helper, 3, 1, 0f),
                SmokecraftGameTests.caster(helper, 5, 1, 0f));

        // Only large notebooks are kept from the reward list; other loot is ignored.
        List<ItemStack> notebooks = SultanRewards.loot(survivors, Set.of()).stream()
                .filter(stack -> stack.is(PageRegistry.LARGE_SPELL_TETRAD.get())).toList();
        helper.assertValueEqual(notebooks.size(), 2, "large notebooks for three survivors, one of them already has it");
        helper.assertTrue(notebooks.stream().allMatch(stack -> stack.getCount() == 1), "one notebook per stack");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void ruinsChestsHoldPagesOfTheFirstWithEcho(GameTestHelper helper) {
        // За 300 прокрутов сундука руин должны выпасть все страницы Первых, и каждая — с эхом.
        ServerLevel level = helper.getLevel();
        // The loot table comes from the server's reloadable registries, and the chest context gets
        // an origin at the centre of the test's zero block.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(SmokelandsWorldgen.RUINS_CHEST);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
                .create(LootContextParamSets.CHEST);
        Set<SpellPage> found = new HashSet<>();
        for (int roll = 0; roll < 300; roll++) {
            for (ItemStack stack : table.getRandomItems(params)) {
                if (stack.is(PageRegistry.TORN_PAGE.get())) {
                    // A torn page without a PAGE component falls back to SpellPage.EMPTY.
                    SpellPage page = stack.getOrDefault(PageRegistry.PAGE.get(), SpellPage.EMPTY);
                    helper.assertTrue(page.tops().contains("echo"), "a page of the First without echo: " + page);
                    // Each page found must also compile; the helper fails the test if it does not.
                    compiled(helper, page);
                    found.add(page);
                }
            }
        }
        // The set found must equal FirstPages.ALL exactly: a page never rolled, or an extra torn
        // page that is not one of the First, fails the test.
        helper.assertValueEqual(found, Set.copyOf(FirstPages.ALL), "pages of the First found in ruins");
        helper.succeed();
    }
}
