/*
 * Game tests over registered content and how it behaves in the world: drops of every breakable mod
 * block, contents given back by the heater and bonsai pot, item models and lang names for mod
 * items, blocks and entity types, and trader offers. The registry scans keep only the quasium
 * namespace, collect problems into a list and fail once with all of them joined. Private helpers
 * build a silk touch tool for a block, sample offers from trade listings, check a key in each lang
 * file and read a lang file from the mod.
 */
package net.norralix.quasium.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforgespi.locating.IModFile;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.BonsaiPotBlockEntity;
import net.norralix.quasium.block.entity.HeaterBlockEntity;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ContentGameTests {

    /**
     * The one structure template every test in this class runs on.
     */
    private static final String TEMPLATE = "empty";

    private ContentGameTests() {}

    /**
     * Every breakable mod block that has an item drops that item when mined
     * with silk touch or shears; budding blocks are left out.
     */
    @GameTest(template = TEMPLATE)
    public static void everyBlockDropsItsItem(GameTestHelper helper) {
        var level = helper.getLevel();
        // A fake player with a fresh random UUID acts as the breaker, so getDrops is given a
        // player entity.
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "block-breaker"));
        // Blocks are never placed; each drop is computed from the default state at the test's
        // origin.
        var pos = helper.absolutePos(BlockPos.ZERO);
        var problems = new ArrayList<String>();

        Set<Block> budding = Set.of(SmokelandsBlocks.BUDDING_DREAM_QUARTZ.get(), SelectionRegistry.BUDDING_QUASIUM.get());

        for (var block : BuiltInRegistries.BLOCK) {
            var id = BuiltInRegistries.BLOCK.getKey(block);
            // Skips blocks outside the quasium namespace, blocks with no item form (asItem returns
            // AIR), and the two budding blocks.
            if (!"quasium".equals(id.getNamespace()) || block.asItem() == Items.AIR || budding.contains(block)) {
                continue;
            }

            var state = block.defaultBlockState();
            // A negative destroy speed, such as bedrock's -1, marks an unbreakable block.
            if (state.getDestroySpeed(level, pos) < 0) {
                continue; // unbreakable blocks are skipped
            }

            // Drops from the silk touch tool and from shears are merged, so the block passes if
            // either tool yields its item.
            var drops = new ArrayList<>(Block.getDrops(state, level, pos, null, player,
                    silkTouch(level, state)));
            // Shears cover blocks that only drop themselves to shears.
            drops.addAll(Block.getDrops(state, level, pos, null, player, new ItemStack(Items.SHEARS)));

            // The smoke jar drops as an empty jar.
            var expected = block == ModBlocks.SMOKE_JAR.get() ? ModItems.EMPTY_SMOKE_JAR.get() : block.asItem();
            if (drops.stream().noneMatch(stack -> stack.is(expected))) {
                problems.add(id + " drops " + drops);
            }
        }

        helper.assertTrue(problems.isEmpty(), "blocks that lose themselves when broken: " + String.join("; ", problems));
        helper.succeed();
    }

    /**
     * Breaking a heater drops the charcoal in it, breaking a bonsai pot drops
     * the sapling of its plant.
     */
    @GameTest(template = TEMPLATE)
    public static void heaterAndBonsaiPotGiveBackWhatIsInside(GameTestHelper helper) {
        // The heater and the pot are three blocks apart along x, so each radius-2 item search
        // finds only that block's own drop.
        var heaterPos = new BlockPos(1, 1, 1);
        helper.setBlock(heaterPos, ModBlocks.HEATER.get());
        var heater = (HeaterBlockEntity) helper.getBlockEntity(heaterPos);
        // The charcoal placed in slot 0 of the heater's item handler is what must come back out.
        heater.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.CHARCOAL_25.get()));

        var potPos = new BlockPos(4, 1, 1);
        helper.setBlock(potPos, ModBlocks.BONSAI_POT.get());
        var pot = (BonsaiPotBlockEntity) helper.getBlockEntity(potPos);
        // A pot planted with "lemon" must drop LEMON_SAPLING, as the assertion below checks.
        pot.plant("lemon");

        // destroyBlock breaks the block with drops, so item entities appear for the assertions.
        helper.destroyBlock(heaterPos);
        helper.destroyBlock(potPos);
        helper.assertItemEntityPresent(ModItems.CHARCOAL_25.get(), heaterPos, 2);
        helper.assertItemEntityPresent(ModItems.LEMON_SAPLING.get(), potPos, 2);

        helper.succeed();
    }

    /**
     * Every mod item has an item model, and every mod item, block and entity
     * type has a name in both languages.
     */
    @GameTest(template = TEMPLATE)
    public static void everyItemBlockAndEntityHasNames(GameTestHelper helper) {
        var mod = ModList.get().getModFileById("quasium").getFile();
        // Keyed by locale so that named() can report which lang file lacks a key. Both files are
        // parsed once and shared by all three scans.
        var langs = Map.of("ru_ru", lang(mod, "ru_ru"), "en_us", lang(mod, "en_us"));
        var problems = new ArrayList<String>();

        for (var item : BuiltInRegistries.ITEM) {
            var id = BuiltInRegistries.ITEM.getKey(item);
            if (!"quasium".equals(id.getNamespace()))
                continue;

            // Item models are found by registry path; for example, an item quasium:x needs
            // assets/quasium/models/item/x.json.
            if (!Files.exists(mod.findResource("assets", "quasium", "models", "item", id.getPath() + ".json")))
                problems.add(id + " has no item model");

            named(langs, id, item.getDescriptionId(), problems);
        }
        // Blocks and entity types are checked only for names, not for models.
        for (var block : BuiltInRegistries.BLOCK) {
            var id = BuiltInRegistries.BLOCK.getKey(block);
            if ("quasium".equals(id.getNamespace()))
                named(langs, id, block.getDescriptionId(), problems);
        }
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if ("quasium".equals(id.getNamespace()))
                named(langs, id, type.getDescriptionId(), problems);
        }

        helper.assertTrue(problems.isEmpty(), problems.size() + " gaps: " + String.join("; ", problems));
        helper.succeed();
    }

    /**
     * No villager profession and no wandering trader sells a mod item, except
     * for flavored tobaccos.
     */
    @GameTest(template = TEMPLATE)
    public static void tradersSellNoModItemsButFlavoredTobacco(GameTestHelper helper) {
        var level = helper.getLevel();
        var sold = new ArrayList<String>();

        for (var trades : VillagerTrades.TRADES.entrySet()) {
            // A fresh villager is created for each profession and given that profession before its
            // listings build offers from it.
            var villager = EntityType.VILLAGER.create(level);
            villager.setVillagerData(villager.getVillagerData().setProfession(trades.getKey()));

            // Levels are not told apart: every level's listings for the profession are checked,
            // and the profession's name labels the findings.
            trades.getValue().values().forEach(listings ->
                    offers(listings, villager, trades.getKey().name(), sold));
        }

        var trader = EntityType.WANDERING_TRADER.create(level);
        VillagerTrades.WANDERING_TRADER_TRADES.values().forEach(listings ->
                offers(listings, trader, "wandering trader", sold));

        helper.assertTrue(sold.isEmpty(), "traders sell mod items: " + String.join("; ", sold));
        helper.succeed();
    }

    /**
     * Samples each listing's offer once with the trader's random source and records every result
     * in the quasium namespace, except flavored tobaccos. Only the result item is checked, not the
     * costs. An offer that varies with the random source is checked only for the choice made in
     * this run.
     */
    private static void offers(VillagerTrades.ItemListing[] listings, Entity trader,
            String who, List<String> sold) {
        for (var listing : listings) {
            if (listing instanceof VillagerTrades.TreasureMapForEmeralds) {
                continue; // treasure map offers are skipped
            }
            var offer = listing.getOffer(trader, trader.getRandom());
            // A null offer means the listing produced no trade this time, so it is ignored.
            if (offer == null || offer.getResult().is(ModItemTags.FLAVORED_TOBACCOS)) {
                continue;
            }
            var result = BuiltInRegistries.ITEM.getKey(offer.getResult().getItem());
            if ("quasium".equals(result.getNamespace())) {
                sold.add(who + " sells " + result);
            }
        }
    }

    /**
     * The first matching tag wins, so a block tagged for both axe and pickaxe gets the axe. The
     * shears picked for wool get silk touch as well.
     */
    private static ItemStack silkTouch(ServerLevel level, BlockState state) {
        // The matching netherite tool with silk touch; shears for wool, a pickaxe otherwise.
        var tool = state.is(BlockTags.MINEABLE_WITH_AXE) ? Items.NETHERITE_AXE
                : state.is(BlockTags.MINEABLE_WITH_SHOVEL) ? Items.NETHERITE_SHOVEL
                : state.is(BlockTags.MINEABLE_WITH_HOE) ? Items.NETHERITE_HOE
                : state.is(BlockTags.WOOL) ? Items.SHEARS
                : Items.NETHERITE_PICKAXE;

        var stack = new ItemStack(tool);
        // Silk touch is looked up in the level's enchantment registry, and getOrThrow throws if it
        // is absent; level 1 is silk touch's only level.
        stack.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH), 1);
        return stack;
    }

    /**
     * Adds one problem per lang file that lacks the key, so a name missing from both files counts
     * twice in the gap total.
     */
    private static void named(Map<String, JsonObject> langs, ResourceLocation id, String key, List<String> problems) {
        langs.forEach((name, lang) -> {
            if (!lang.has(key))
                problems.add(id + " has no " + name + " name " + key);
        });
    }

    /**
     * A read failure here becomes an IllegalStateException that carries the cause, so the whole
     * test errors instead of failing an assertion.
     */
    private static JsonObject lang(IModFile mod, String name) {
        try (var reader = Files.newBufferedReader(
                mod.findResource("assets", "quasium", "lang", name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException broken) {
            throw new IllegalStateException("cannot read " + name + " lang", broken);
        }
    }
}
