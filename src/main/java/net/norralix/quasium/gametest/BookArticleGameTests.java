/*
 * Game tests that load the mod's progression book data on a running server and check it for
 * consistency: articles and their references, teaching steps, config args and their sync to
 * clients, lore pages, and book rewards. Most tests read the article map from the progression
 * article manager together with the server's recipe manager and advancement list, and collect or
 * assert facts about them. Two helpers, offlinePlayer and pickUp, build a server player with its
 * own packet listener and simulate a pickup so that advancement triggers fire. The lore and seed
 * tests detach that player's advancement listeners in a finally block. The sync test overrides
 * ConfigArgs server values and restores them in its own finally block.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.datagen.ProgressionSteps;
import net.norralix.quasium.network.ConfigValuesPacket;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ProgressionCategory;
import net.norralix.quasium.progression.ProgressionPage;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.recipe.DryingRecipes;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.selection.SelectionConfig;

/**
 * Registers the tests under the quasium namespace, and turns off the class-name prefix so that
 * TEMPLATE is used as the structure name exactly as written.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class BookArticleGameTests {

    /**
     * Every test runs in the same structure and places no blocks; the checks work only on
     * registries, loaded data and players.
     */
    private static final String TEMPLATE = "empty";

    /**
     * Scene names that everyArticleResolves accepts. Only the path of an article's scene is looked
     * up, so "quasium:casting" and "other:casting" both pass. A new scene must be added here, or
     * every article using it is reported as an unknown scene.
     */
    private static final Set<String> SCENES = Set.of(
            "tobacco_crops", "fermentation", "drying_shelf", "molasses", "essence_press",
            "soaking_bowl", "hookah_coals", "hookah_setup", "modular_hookah",
            "quasium_anvil", "distillation", "casting",
            "smoke_rings", "kaif_zones", "mixing_table",
            "draft_network", "draft_machines", "golems", "smoke_warden", "smoke_kiln",
            "golem_jobs", "golem_programs", "mobile_hookahs",
            "quasium_ore", "aroma_vial", "selection", "leaf_quality", "aphids", "rare_varieties", "quasium_geode",
            "hookah_master", "smoke_caravan", "abandoned_lounge", "smog", "tea", "tea_party",
            "sobriety_seal", "research_table",
            "dreams", "ritual_brazier", "ritual_draft", "dream_catcher", "smoke_portal", "smoke_sea",
            "note_clots", "draft_wisp", "sultan",
            "transmutation", "smoke_ruins", "smoke_boiler",
            "quasium_pipes", "essence_pump", "note_sorting", "ventilation", "smoke_cannon",
            "page_pyramid",
            "accords");

    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private BookArticleGameTests() {}

    @GameTest(template = TEMPLATE)
    public static void golemArticlesSitInTheirSectionAndTheKilnLivesInItsResearchNode(GameTestHelper helper) {
        Map<ResourceLocation, ProgressionArticle> articles = QuasiumMod.getProgressionArticleManager().getArticles();
        for (String id : List.of("golems", "golem_jobs")) {
            ProgressionArticle article = articles.get(ResourceLocation.fromNamespaceAndPath("quasium", id));
            // assertTrue throws on false, so a missing article ends the test here and never
            // reaches getUnlockCondition on the next assertion.
            helper.assertTrue(article != null && "golems".equals(article.getCategory()) && !article.getPages().isEmpty(),
                    id + " article is missing from the golems section");
            // The article's unlock advancement must exist, or it would stay locked forever.
            helper.assertTrue(helper.getLevel().getServer().getAdvancements()
                            .get(net.minecraft.resources.ResourceLocation.parse(article.getUnlockCondition())) != null,
                    id + " opens on an advancement that does not exist");
        }
        // The kiln is described once, by its research node, and has no regular article.
        ProgressionArticle kiln = articles.get(ResourceLocation.fromNamespaceAndPath("quasium", "research_notes_kiln"));
        // The node must be marked as research, sit in the research_notes category and carry at
        // least four pages.
        helper.assertTrue(kiln != null && kiln.isResearch() && "research_notes".equals(kiln.getCategory())
                && kiln.getPages().size() >= 4, "the smoke kiln should be told in full by its research node");
        // A regular article under the id smoke_kiln would fail here, even if the research node is
        // correct.
        helper.assertTrue(!articles.containsKey(ResourceLocation.fromNamespaceAndPath("quasium", "smoke_kiln")),
                "the kiln must not have a second, regular article");
        helper.succeed();
    }

    /**
     * Every reference in every article (category, icon, advancement, scene, recipes,
     * rituals, items and config args) must resolve.
     */
    @GameTest(template = TEMPLATE)
    public static void everyArticleResolves(GameTestHelper helper) {
        // Recipe references on pages are checked against the level's loaded recipes, so data-pack
        // recipes count as long as they are loaded.
        RecipeManager recipes = helper.getLevel().getRecipeManager();
        List<String> problems = new ArrayList<>();
        Map<ResourceLocation, ProgressionArticle> articles =
                QuasiumMod.getProgressionArticleManager().getArticles();
        // Fails if fewer than 43 articles were loaded; with 40 articles, for example, the message
        // reads "only 40 articles loaded".
        helper.assertTrue(articles.size() >= 43, "only " + articles.size() + " articles loaded");
        // Problems are collected rather than asserted one by one, so a single run reports every
        // broken article and not just the first.
        for (ProgressionArticle article : articles.values()) {
            String id = article.getId().getPath();
            // An empty result from byId means the category string matches no known category.
            if (ProgressionCategory.byId(article.getCategory()).isEmpty()) {
                problems.add(id + ": unknown category " + article.getCategory());
            }
            // isItem also rejects a null or unparseable icon, so a missing icon is reported as
            // "null is not an item".
            if (!isItem(article.getIcon())) {
                problems.add(id + ": icon " + article.getIcon() + " is not an item");
            }
            // Only articles that have an unlock condition are checked. ResourceLocation.parse
            // throws on a malformed id, which fails the test with an exception instead of adding
            // an entry to the list.
            if (article.hasUnlockCondition() && helper.getLevel().getServer().getAdvancements()
                    .get(ResourceLocation.parse(article.getUnlockCondition())) == null) {
                problems.add(id + ": advancement " + article.getUnlockCondition() + " does not exist");
            }
            // A null scene means the article has none and is skipped.
            if (article.getScene() != null
                    && !SCENES.contains(ResourceLocation.parse(article.getScene()).getPath())) {
                problems.add(id + ": unknown scene " + article.getScene());
            }
            for (ProgressionPage page : article.getPages()) {
                if (page.getRecipe() != null
                        && recipes.byKey(ResourceLocation.parse(page.getRecipe())).isEmpty()) {
                    problems.add(id + ": recipe " + page.getRecipe() + " does not exist");
                }
                // The anvil field is compared with the full string of the output item's id, so it
                // must include the namespace. "quasium:casting_mold" can match, but "casting_mold"
                // alone never does.
                if (page.getAnvil() != null && AnvilRecipes.getRecipes().stream().noneMatch(
                        anvil -> anvil.output().getId().toString().equals(page.getAnvil()))) {
                    problems.add(id + ": no anvil recipe makes " + page.getAnvil());
                }
                // tryParse is used here instead of parse, so a malformed ritual id does not throw
                // at parse time.
                if (page.getRitual() != null
                        && RitualRecipes.get(ResourceLocation.tryParse(page.getRitual())) == null) {
                    problems.add(id + ": ritual " + page.getRitual() + " does not exist");
                }
                // Each item and each config arg on a page is checked on its own, so a page with
                // two bad items adds two problems.
                page.getItems().stream().filter(item -> !isItem(item))
                        .forEach(item -> problems.add(id + ": item " + item + " is not an item"));
                page.getArgs().stream().filter(arg -> !ConfigArgs.exists(arg))
                        .forEach(arg -> problems.add(id + ": " + arg + " is not a config value"));
            }
        }
        // Name every broken reference: a failure should say which article and which item,
        // not merely that something in it is wrong.
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    /** Every recipe of the mod is taught by a progression step. */
    @GameTest(template = TEMPLATE)
    public static void everyModRecipeBelongsToAStep(GameTestHelper helper) {
        RecipeManager recipes = helper.getLevel().getRecipeManager();
        List<String> problems = new ArrayList<>();
        // Only recipes in the quasium namespace are checked. teaching returns null when no step
        // lists the recipe, and every such id is reported.
        recipes.getRecipes().stream().map(h -> h.id())
                .filter(id -> id.getNamespace().equals("quasium"))
                .filter(id -> ProgressionSteps.teaching(id) == null)
                .forEach(id -> problems.add(id + " has no step"));
        // The steps' own references: their recipes and advancements must exist.
        for (ProgressionSteps.Step step : ProgressionSteps.all()) {
            // A step that lists a recipe id the recipe manager does not know is reported by step
            // name.
            step.recipes().stream().filter(id -> recipes.byKey(id).isEmpty())
                    .forEach(id -> problems.add(step.name() + " teaches missing " + id));
            // A step's advancement is a path inside the quasium namespace; "smokecraft/zone_1"
            // becomes quasium:smokecraft/zone_1. Steps without an advancement leave the Optional
            // empty and add no problem.
            step.advancement().map(a -> ResourceLocation.fromNamespaceAndPath("quasium", a))
                    .filter(id -> helper.getLevel().getServer().getAdvancements().get(id) == null)
                    .ifPresent(id -> problems.add(step.name() + " backs missing advancement " + id));
        }
        // Drying recipes are gated separately; each gate must be taught by some step.
        DryingRecipes.init();
        // Recipes with a null gate are not gated and are skipped. Any other gate must be taught by
        // some step, or the drying recipe is reported.
        DryingRecipes.getRecipes().stream()
                .filter(dry -> dry.gate() != null && ProgressionSteps.teaching(dry.gate()) == null)
                .forEach(dry -> problems.add("drying into " + dry.output().get()
                        + " waits for " + dry.gate() + ", which no step teaches"));
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    /** Each config arg name belongs to exactly one config class. */
    @GameTest(template = TEMPLATE)
    public static void configArgNamesLiveInOneConfig(GameTestHelper helper) {
        // Maps each arg name to the simple name of the first class that declared it.
        Map<String, String> owners = new HashMap<>();
        for (Class<?> source : ConfigArgs.SOURCES) {
            for (String name : ConfigArgs.names(source)) {
                // putIfAbsent returns the earlier owner, so a name first seen in class A and then
                // in class B fails with "N is in both A and B".
                String other = owners.putIfAbsent(name, source.getSimpleName());
                helper.assertTrue(other == null,
                        name + " is in both " + other + " and " + source.getSimpleName());
            }
        }
        // The book reads what the config says, so changing a value changes the page.
        helper.assertTrue(ConfigArgs.format("HIVE_RADIUS")
                        .equals(String.valueOf(net.norralix.quasium.selection.SelectionConfig.HIVE_RADIUS.get()))
                        && ConfigArgs.format("ZONE_RADIUS_T1")
                        .equals(String.valueOf(net.norralix.quasium.Config.ZONE_RADIUS_T1.get())),
                "args read both configs");
        // An arg name that no config declares formats as "?" instead of throwing.
        helper.assertTrue("?".equals(ConfigArgs.format("NO_SUCH_VALUE")), "a missing arg prints as ?");
        helper.succeed();
    }

    /**
     * Every config arg is sent from the server to clients, and the client uses the
     * server's values while connected, falling back to its local config afterwards.
     */
    @GameTest(template = TEMPLATE)
    public static void serverSendsEveryConfigArgToClients(GameTestHelper helper) {
        // current() builds the packet from this machine's config. For every name in every source,
        // the sent text must equal what format shows locally.
        Map<String, String> sent = ConfigValuesPacket.current().values();
        for (Class<?> source : ConfigArgs.SOURCES) {
            for (String name : ConfigArgs.names(source)) {
                helper.assertTrue(ConfigArgs.format(name).equals(sent.get(name)),
                        name + " is sent as " + sent.get(name));
            }
        }
        // The map itself travels unchanged through the stream codec.
        io.netty.buffer.ByteBuf wire = io.netty.buffer.Unpooled.buffer();
        // Encoding into a fresh heap buffer and decoding from the same buffer checks that the map
        // makes the round trip unchanged.
        ConfigValuesPacket.STREAM_CODEC.encode(wire, new ConfigValuesPacket(sent));
        helper.assertTrue(sent.equals(ConfigValuesPacket.STREAM_CODEC.decode(wire).values()),
                "config values change on the wire");
        // The local value is captured before any override so it can be compared after the reset.
        String hiveRadius = String.valueOf(
                net.norralix.quasium.selection.SelectionConfig.HIVE_RADIUS.get());
        // The finally block clears the override even when an assertion throws, so later tests read
        // the local config again.
        try {
            // Simulate values received from a server that differ from the local config.
            int revealKaif = net.norralix.quasium.selection.SelectionConfig.GEODE_REVEAL_KAIF.get();
            // Appending "0" yields a value that differs from the local one, so a local 8 is
            // received as "80". The reveal kaif is raised by 10.
            ConfigArgs.useServerValues(Map.of(
                    "HIVE_RADIUS", hiveRadius + "0",
                    "GEODE_REVEAL_KAIF", String.valueOf(revealKaif + 10)));
            // While server values are set, format returns the received string instead of the local
            // config.
            helper.assertTrue((hiveRadius + "0").equals(ConfigArgs.format("HIVE_RADIUS")),
                    "the book should show the server value");
            // The packet still carries this machine's own config, not the received values.
            helper.assertTrue(hiveRadius.equals(
                            ConfigValuesPacket.current().values().get("HIVE_RADIUS")),
                    "the server should send its own config");
            // The book and the crust read the same synced value.
            helper.assertTrue(ConfigArgs.synced(SelectionConfig.GEODE_REVEAL_KAIF) == revealKaif + 10
                            && !net.norralix.quasium.selection.geode.GeodeReveal.revealed(revealKaif),
                    "the crust should follow the server's reveal kaif like the book does");
        } finally {
            // An empty map removes every override, which the next assertion treats as the state
            // after logout.
            ConfigArgs.useServerValues(Map.of());
        }
        helper.assertTrue(hiveRadius.equals(ConfigArgs.format("HIVE_RADIUS")),
                "after logout the book should read the local config again");
        helper.succeed();
    }

    /**
     * Each lore page opens its own secret article through a hidden advancement, and
     * reading a page completes only that page's advancement.
     */
    @GameTest(template = TEMPLATE)
    public static void everyLorePageOpensItsOwnArticle(GameTestHelper helper) {
        // Articles and advancements are read from the loaded data; the single reader player reads
        // the pages in order and keeps its progress between them.
        Map<ResourceLocation, ProgressionArticle> articles = QuasiumMod.getProgressionArticleManager().getArticles();
        ServerPlayer reader = offlinePlayer(helper, "page-reader");
        try {

        // Pages 1 to 6 are checked; each has an article lore_N and an advancement
        // smokelands/lore_N.
        for (int page = 1; page <= 6; page++) {
            String unlock = "quasium:smokelands/lore_" + page;

            // The article opens on the page's advancement, so one discovery opens one entry.
            ProgressionArticle article = articles.get(ResourceLocation.fromNamespaceAndPath(
                    "quasium", "lore_" + page));
            helper.assertTrue(article != null && article.isSecret() && unlock.equals(article.getUnlockCondition()),
                    "lore_" + page + " should be a secret article opened by " + unlock);

            // read it through the item, the way the player does
            AdvancementHolder advancement = helper.getLevel().getServer().getAdvancements()
                    .get(ResourceLocation.parse(unlock));
            // An advancement without display info counts as not hidden through orElse(false), so
            // it fails this check.
            helper.assertTrue(advancement != null
                            && advancement.value().display().map(DisplayInfo::isHidden).orElse(false),
                    unlock + " should stay hidden until the page is found");
            // The page stack is placed in the main hand and used there, the same path a player
            // takes.
            reader.setItemInHand(InteractionHand.MAIN_HAND,
                    net.norralix.quasium.smokelands.item.LorePageItem.page(page));
            reader.getMainHandItem().use(helper.getLevel(), reader, InteractionHand.MAIN_HAND);

            // pages read so far are done, pages not yet read are not
            for (int other = 1; other <= 6; other++) {
                // Progress is cumulative. After page 3, lore_1 to lore_3 must be done and lore_4
                // to lore_6 must not be, which shows that one page completes only its own
                // advancement.
                AdvancementHolder lore = helper.getLevel().getServer().getAdvancements()
                        .get(ResourceLocation.fromNamespaceAndPath("quasium", "smokelands/lore_" + other));
                helper.assertTrue(reader.getAdvancements().getOrStartProgress(lore).isDone() == (other <= page),
                        "after reading pages 1.." + page + " smokelands/lore_" + other
                                + " should be done only if it was read");
            }
        }
        } finally {
            // Detaches the reader's advancement listeners even after a failed assertion, so the
            // throwaway player does not stay registered.
            reader.getAdvancements().stopListening();
        }

        helper.succeed();
    }

    /**
     * Returns false for null, for an unparseable id (tryParse gives null) and for an id that is
     * not in the item registry.
     */
    private static boolean isItem(String id) {
        ResourceLocation loc = id == null ? null : ResourceLocation.tryParse(id);
        return loc != null && BuiltInRegistries.ITEM.containsKey(loc);
    }


    /**
     * Checks that the lounge article names the lo-fi disc as its reward, and that granting it
     * twice to one player adds only one disc.
     */
    @GameTest(template = TEMPLATE)
    public static void loungeGivesTheLofiDiscOnce(GameTestHelper helper) {
        net.minecraft.world.item.Item disc = net.norralix.quasium.progression.BookRewards.rewardOf(
                net.norralix.quasium.QuasiumMod.getProgressionArticleManager().getArticles().get(
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("quasium", "lounge")));
        helper.assertTrue(disc == net.norralix.quasium.item.ModItems.MUSIC_DISC_LOFI_KAIF_BEATS.get(),
                "the lounge article rewards the lo-fi disc");
        // A fake player with a random UUID starts with no claims recorded, so the first grant can
        // succeed.
        ServerPlayer player = net.neoforged.neoforge.common.util.FakePlayerFactory.get(helper.getLevel(),
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "disc-collector"));
        net.minecraft.resources.ResourceLocation lounge = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("quasium", "lounge");
        helper.assertTrue(net.norralix.quasium.progression.BookRewards.grant(player, lounge, disc),
                "the first claim gives the disc");
        // grant returns false on the second call for the same player and article, and the
        // inventory count below confirms nothing extra was added.
        helper.assertFalse(net.norralix.quasium.progression.BookRewards.grant(player, lounge, disc),
                "the second claim gives nothing");
        helper.assertTrue(player.getInventory().countItem(disc) == 1, "exactly one disc in the inventory");
        helper.succeed();
    }

    /**
     * The first lounge disc is free; another copy costs insight, and a claim without
     * enough insight gives nothing and takes nothing.
     */
    @GameTest(template = TEMPLATE)
    public static void anotherLoungeDiscCostsInsight(GameTestHelper helper) {
        net.minecraft.resources.ResourceLocation lounge = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "quasium", "lounge");
        net.minecraft.world.item.Item disc = net.norralix.quasium.item.ModItems.MUSIC_DISC_LOFI_KAIF_BEATS.get();
        // The copy price comes from config, so the amounts below follow whatever value is
        // configured.
        int price = net.norralix.quasium.mind.MindConfig.REWARD_COPY_INSIGHT.getAsInt();
        ServerPlayer player = net.norralix.quasium.gametest.AdvancementTestKit.realPlayer(helper, "disc-buyer");
        net.norralix.quasium.gametest.AdvancementTestKit.complete(player, "smokecraft/zone_1");

        // The first claim costs nothing; the insight checks below assume the player starts with
        // zero insight.
        net.norralix.quasium.progression.BookRewards.claim(player, lounge);
        helper.assertTrue(player.getInventory().countItem(disc) == 1, "the first disc is free");

        // one insight short of the price
        net.norralix.quasium.data.PlayerMagicData.addInsight(player, price - 1);
        net.norralix.quasium.progression.BookRewards.claim(player, lounge);
        helper.assertTrue(player.getInventory().countItem(disc) == 1,
                "without " + price + " insight the second claim gives nothing");
        helper.assertTrue(net.norralix.quasium.data.PlayerMagicData.getInsight(player) == price - 1,
                "a refused claim keeps the insight");

        // Adding the last point brings insight to exactly the price, so a successful claim deducts
        // all of it and leaves 0.
        net.norralix.quasium.data.PlayerMagicData.addInsight(player, 1);
        net.norralix.quasium.progression.BookRewards.claim(player, lounge);
        // Listeners are detached after the last claim, before the final assertions.
        player.getAdvancements().stopListening();
        helper.assertTrue(player.getInventory().countItem(disc) == 2, "with enough insight the claim gives another disc");
        helper.assertTrue(net.norralix.quasium.data.PlayerMagicData.getInsight(player) == 0,
                "the second disc costs " + price + " insight");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void firstModSeedBringsTheBookOnce(GameTestHelper helper) {
        // Each seed gets a fresh player, so the book count reflects only that seed.
        net.minecraft.world.item.Item book = net.norralix.quasium.item.ModItems.PROGRESSION_BOOK.get();
        // any of the mod's seeds brings the book, but only the first one does
        for (net.minecraft.world.item.Item seed : List.of(
                net.norralix.quasium.item.ModItems.DIKAR_SEEDS.get(),
                net.norralix.quasium.item.ModItems.ANISE_SEEDS.get())) {
            ServerPlayer player = offlinePlayer(helper, "seed-finder");
            try {
            // Wheat seeds come first to show that a seed from outside the mod brings no book.
            pickUp(player, net.minecraft.world.item.Items.WHEAT_SEEDS);
            helper.assertTrue(player.getInventory().countItem(book) == 0, "wheat seeds should not bring the book");
            pickUp(player, seed);
            // Picking up a second mod seed afterwards must not add a second book, which is why the
            // count must be exactly 1.
            pickUp(player, net.norralix.quasium.item.ModItems.LAVENDER_SEEDS.get());
            helper.assertTrue(player.getInventory().countItem(book) == 1,
                    seed + " should bring exactly one book, got " + player.getInventory().countItem(book));
            } finally {
                player.getAdvancements().stopListening();
            }
        }
        helper.succeed();
    }

    /** A regular server player with its own packet listener, not a fake player. */
    static ServerPlayer offlinePlayer(GameTestHelper helper, String name) {
        // The player is created directly from a game profile with a random UUID and is never added
        // to the level or the player list.
        net.minecraft.server.MinecraftServer server = helper.getLevel().getServer();
        com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), name);
        ServerPlayer player = new ServerPlayer(server, helper.getLevel(), profile,
                net.minecraft.server.level.ClientInformation.createDefault());
        // The listener object is not kept. Constructing it attaches it as the player's connection,
        // so code that sends packets to this player has a listener to go through. The Connection
        // has no network channel behind it.
        new net.minecraft.server.network.ServerGamePacketListenerImpl(server,
                new net.minecraft.network.Connection(net.minecraft.network.protocol.PacketFlow.SERVERBOUND), player,
                net.minecraft.server.network.CommonListenerCookie.createInitial(profile, false));
        return player;
    }

    /** Adds the item to the inventory and fires the inventory-changed trigger, as a pickup would. */
    static void pickUp(ServerPlayer player, net.minecraft.world.item.Item item) {
        var stack = new net.minecraft.world.item.ItemStack(item);
        // A copy is added because Inventory.add can consume the stack it is given. The original
        // keeps a count of one for the trigger call.
        player.getInventory().add(stack.copy());
        // Firing INVENTORY_CHANGED by hand runs advancement criteria as a real pickup would;
        // adding to the inventory alone does not.
        net.minecraft.advancements.CriteriaTriggers.INVENTORY_CHANGED
                .trigger(player, player.getInventory(), stack);
    }
}
