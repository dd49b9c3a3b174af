/*
 * Game tests for the progression book that players get on their first contact with the mod.
 * Contacts are driven through block clicks, golem interaction, item pickups and advancement
 * awards, and then the book count in the player's inventory is checked with the shared books
 * helper. The fake players come from BookArticleGameTests.offlinePlayer. Each test stops those
 * players' advancement listeners once it reaches a final result, whether it passes or fails. Two
 * tests call BookGift.giveVeteran twice in a row to check that the login gift is handed out only
 * once.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.LowTableBlockEntity;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.progression.BookGift;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class BookGiftGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * Used both as the timeout of the polling tests and as the tick threshold in their catch
     * blocks, so the listeners are stopped exactly on the last tick before the framework fails the
     * test; the two uses must stay equal.
     */
    private static final int GIFT_TIMEOUT = 100;

    private BookGiftGameTests() {}

    @GameTest(template = TEMPLATE, timeoutTicks = GIFT_TIMEOUT)
    public static void bookArrivesAfterTheInteractionNotIntoIt(GameTestHelper helper) {
        BlockPos anvilPos = new BlockPos(1, 1, 1);
        BlockPos tablePos = new BlockPos(3, 1, 1);
        helper.setBlock(anvilPos, ModBlocks.QUASIUM_ANVIL.get());
        helper.setBlock(tablePos, LoungeBlocks.LOW_TABLE.get());
        ServerPlayer hammerman = BookArticleGameTests.offlinePlayer(helper, "anvil-toucher");
        ServerPlayer traveller = BookArticleGameTests.offlinePlayer(helper, "table-toucher");
        ServerPlayer patient = BookArticleGameTests.offlinePlayer(helper, "golem-toucher");
        // The golem stands two blocks past the table, so each of the three contacts happens on its
        // own position.
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(5, 1, 1));

        click(helper, hammerman, anvilPos);
        click(helper, traveller, tablePos);
        // The sneak flag is held only for the golem interaction. The later petCooldown check only
        // passes if the interaction ran while the hand was still empty, which proves the book was
        // not yet in the hand at that moment.
        patient.setShiftKeyDown(true);
        patient.interactOn(golem, InteractionHand.MAIN_HAND);
        patient.setShiftKeyDown(false);

        // Each player ends up holding the book while the blocks stay empty and the golem took the petting.
        helper.succeedWhen(() -> {
            try {
            for (ServerPlayer player : List.of(hammerman, traveller, patient)) {
                helper.assertTrue(books(player) == 1,
                        player.getGameProfile().getName() + " should hold one book, got " + books(player));
            }
            QuasiumAnvilBlockEntity anvil = (QuasiumAnvilBlockEntity) helper.getBlockEntity(anvilPos);
            LowTableBlockEntity table = (LowTableBlockEntity) helper.getBlockEntity(tablePos);
            // Slot 0 of the anvil and the table contents are checked, because the book must never
            // be handed to the block that received the click.
            helper.assertTrue(anvil.getItemHandler().getStackInSlot(0).isEmpty() && table.isEmpty(),
                    "the book landed on the block");
            helper.assertTrue(golem.petCooldown() > 0,
                    "the golem should see an empty hand and take the petting");
            } catch (RuntimeException e) {
                // On the timeout tick a failed check ends the test, so the listeners are stopped
                // here as well.
                if (helper.getTick() >= GIFT_TIMEOUT) {
                    List.of(hammerman, traveller, patient).forEach(player -> player.getAdvancements().stopListening());
                }
                throw e;
            }
            // Listeners are stopped only after all checks pass; stopping them earlier would end
            // the gift before later ticks could deliver it.
            List.of(hammerman, traveller, patient).forEach(player -> player.getAdvancements().stopListening());
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = GIFT_TIMEOUT)
    public static void secondContactBringsNothing(GameTestHelper helper) {
        BlockPos blockPos = new BlockPos(1, 1, 1);
        helper.setBlock(blockPos, ModBlocks.QUASIUM_BLOCK.get());
        ServerPlayer player = BookArticleGameTests.offlinePlayer(helper, "block-toucher");
        click(helper, player, blockPos);
        // The sequence first waits for the book from the first click, then makes two more contacts
        // and idles five ticks, so that any delayed second gift would have time to show up before
        // the count is checked.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    try {
                        helper.assertTrue(books(player) == 1, "a click on a quasium block should bring one book");
                    } catch (RuntimeException e) {
                        if (helper.getTick() >= GIFT_TIMEOUT) {
                            player.getAdvancements().stopListening();
                        }
                        throw e;
                    }
                })
                .thenExecute(() -> {
                    click(helper, player, blockPos);
                    // The seed pickup is a second, different kind of contact, so this step covers
                    // more than repeated clicks on the same block.
                    BookArticleGameTests.pickUp(player, ModItems.DIKAR_SEEDS.get());
                })
                .thenIdle(5)
                .thenExecute(() -> {
                    try {
                        helper.assertTrue(books(player) == 1,
                                "a second contact should bring nothing, got " + books(player) + " books");
                    } finally {
                        // The finally block stops the listeners whether the assertion passes or
                        // throws, since this is the last step either way.
                        player.getAdvancements().stopListening();
                    }
                })
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE)
    public static void oldSavesGetTheBookOnLogin(GameTestHelper helper) {
        // Two kinds of old save are covered: the veteran only holds dikar seeds, while the
        // finisher has the found_seeds advancement but no items.
        ServerPlayer veteran = BookArticleGameTests.offlinePlayer(helper, "seed-keeper");
        veteran.getInventory().add(new ItemStack(ModItems.DIKAR_SEEDS.get()));

        ServerPlayer finisher = BookArticleGameTests.offlinePlayer(helper, "veteran");
        try {
        complete(finisher, "progression/found_seeds");

        for (ServerPlayer player : List.of(veteran, finisher)) {
            helper.assertTrue(books(player) == 0, player.getGameProfile().getName() + " had a book before logging in");
            // The double call checks idempotence: with one book expected afterwards, the second
            // call must add nothing.
            BookGift.giveVeteran(player);
            BookGift.giveVeteran(player);
            helper.assertTrue(books(player) == 1,
                    player.getGameProfile().getName() + " should get exactly one book, got " + books(player));
        }
        } finally {
            veteran.getAdvancements().stopListening();
            finisher.getAdvancements().stopListening();
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void bookFromTheSeedGiftStaysTheOnlyOne(GameTestHelper helper) {
        ServerPlayer reader = BookArticleGameTests.offlinePlayer(helper, "old-reader");
        try {
        AdvancementHolder mark = reader.server.getAdvancements().get(BookGift.ADVANCEMENT);
        // Awarding the has_tobacco_seeds criterion alone makes the gift advancement done, as the
        // next assertion confirms; this stands for a save where the seed gift already happened.
        reader.getAdvancements().award(mark, "has_tobacco_seeds");
        helper.assertTrue(reader.getAdvancements().getOrStartProgress(mark).isDone(),
                "a save with has_tobacco_seeds done lost its gift");

        // The login check and the later pickup together must still leave exactly one book.
        BookGift.giveVeteran(reader);
        // Contact after the login check must not bring a second book.
        BookArticleGameTests.pickUp(reader, ModItems.ANISE_SEEDS.get());

        helper.assertTrue(books(reader) == 1,
                "a reader from an old save should keep exactly one book, got " + books(reader));
        } finally {
            reader.getAdvancements().stopListening();
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void newcomerCanCraftTheBookFromTheFirstTick(GameTestHelper helper) {
        ServerPlayer player = BookArticleGameTests.offlinePlayer(helper, "newcomer");
        try {
        ResourceLocation recipe = ResourceLocation.fromNamespaceAndPath("quasium",
                "progression_book_from_book_and_tobacco_seeds");

        // One fire of the tick trigger stands for a player's first server tick; the recipe must
        // already be unlocked after it.
        CriteriaTriggers.TICK.trigger(player);
        helper.assertTrue(player.getRecipeBook().contains(recipe),
                "the book recipe should be in the recipe book after the first tick");

        // A 2-wide, 1-high grid holds a plain book on the left and tobacco seeds on the right.
        CraftingInput craft = CraftingInput.of(2, 1, List.of(
                new ItemStack(Items.BOOK), new ItemStack(ModItems.TOBACCO_SEEDS.get())));
        // If no recipe matches, the result falls back to EMPTY, so the assertion below fails with
        // its message instead of throwing.
        ItemStack crafted = helper.getLevel().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, craft, helper.getLevel())
                .map(holder -> holder.value().assemble(craft, helper.getLevel().registryAccess()))
                .orElse(ItemStack.EMPTY);
        helper.assertTrue(crafted.is(ModItems.PROGRESSION_BOOK.get()),
                "a book and tobacco seeds should craft the progression book, got " + crafted);

        // The recipe unlock must not count as contact, so giveVeteran must leave this player
        // without a book.
        BookGift.giveVeteran(player);
        helper.assertTrue(books(player) == 0, "the first tick alone is no contact with the mod");
        } finally {
            player.getAdvancements().stopListening();
        }
        helper.succeed();
    }

    /** Every mod item except the progression book must be in #quasium:first_contact. */
    @GameTest(template = TEMPLATE)
    public static void firstContactTagHoldsEveryModItem(GameTestHelper helper) {
        // Collects the ids of every item registered under the quasium namespace that is neither
        // the progression book nor in the first_contact tag; an empty list means the tag is
        // complete.
        List<String> missing = BuiltInRegistries.ITEM.holders()
                .filter(holder -> holder.key().location().getNamespace().equals("quasium"))
                .filter(holder -> holder.value() != ModItems.PROGRESSION_BOOK.get()
                        && !holder.is(ModItemTags.FIRST_CONTACT))
                .map(holder -> holder.key().location().toString())
                .toList();
        helper.assertTrue(missing.isEmpty(), "rerun runData, #quasium:first_contact misses " + missing);
        // The book must stay out of the tag, since holding it would otherwise count as a contact.
        helper.assertFalse(ModItems.PROGRESSION_BOOK.get().builtInRegistryHolder().is(ModItemTags.FIRST_CONTACT),
                "the book itself counts as contact");
        helper.succeed();
    }

    /**
     * Clicks the top face of the block at its center with an empty main hand, using a position
     * relative to the test structure, and goes through the server game mode the same way a real
     * right-click does.
     */
    private static void click(GameTestHelper helper, ServerPlayer player, BlockPos relativePos) {
        BlockPos pos = helper.absolutePos(relativePos);
        player.gameMode.useItemOn(player, helper.getLevel(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Awards every criterion that is still open, so the advancement ends up done whatever criteria
     * its definition has.
     */
    private static void complete(ServerPlayer player, String path) {
        AdvancementHolder advancement = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("quasium", path));
        PlayerAdvancements progress = player.getAdvancements();
        progress.getOrStartProgress(advancement).getRemainingCriteria()
                .forEach(criterion -> progress.award(advancement, criterion));
    }

    /**
     * countItem adds up the book across the whole inventory, so books split over several slots
     * still count.
     */
    private static int books(ServerPlayer player) {
        return player.getInventory().countItem(ModItems.PROGRESSION_BOOK.get());
    }
}
