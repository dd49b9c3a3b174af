/*
 * Runs four server-side game tests on the quasium armor. The first checks ingot counts one to nine
 * with AnvilRecipes.find, and each forged piece must need as many hits as ingots and more kaif
 * than the backpack recipe. The second drives a placed anvil block through a fake player's clicks.
 * The last two put all four pieces on a fake player with wearFullSet and call QuasiumDodge
 * directly. Each test makes its own fake player under a fresh random UUID and calls helper.succeed
 * only after every assertion holds.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.ritual.armor.QuasiumDodge;

/**
 * Quasium armor from inside a server: the ingot counts forge the pieces they answer for,
 * the kaif gate holds over the anvil, and only the full set dodges.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class QuasiumArmorGameTests {

    /**
     * Structure template shared by every test; with PrefixGameTestTemplate(false) the name is used
     * as it stands, not prefixed with the class name.
     */
    private static final String TEMPLATE = "empty";

    private QuasiumArmorGameTests() {
    }

    @GameTest(template = TEMPLATE)
    public static void ingotsForgeTheArmorPieceOfTheirCount(GameTestHelper helper) {
        // Mismatches are collected rather than asserted one by one, so a single run reports every
        // wrong count at once.
        List<String> problems = new ArrayList<>();
        // Every quasium piece must need more kaif than the backpack.
        int backpackKaif = AnvilRecipes.getRecipes().stream()
                .filter(r -> r.output().get() == ModItems.BACKPACK_HOOKAH.get())
                .findFirst().orElseThrow().kaifLevel();

        // Counts with no piece (1, 2, 3, 6, 9) expect null, so a recipe that answers to one of
        // them is reported as well. For example, if 6 ingots found a recipe, forged would be
        // non-null and differ from the expected null.
        for (int ingots = 1; ingots <= 9; ingots++) {
            // The ingots sit in the first of three inputs, with the other two empty.
            AnvilRecipes.AnvilRecipe recipe = AnvilRecipes.find(
                    List.of(new ItemStack(ModItems.QUASIUMINGOT.get(), ingots), ItemStack.EMPTY, ItemStack.EMPTY));
            Item expected = piece(ingots);
            // A null forged item for a count without a piece equals the null expected, so that
            // case passes silently.
            Item forged = recipe == null ? null : recipe.output().get();
            // Items are registry singletons, so reference comparison is enough here.
            if (forged != expected) {
                problems.add(ingots + " ingots forge " + forged + " instead of " + expected);
            }
            if (recipe != null) {
                // Hits must equal the ingot count: the helmet's 5 ingots take 5 hits.
                if (recipe.hitsRequired() != ingots) {
                    problems.add(forged + " takes " + recipe.hitsRequired() + " hits instead of " + ingots);
                }
                // Strictly more: a piece needing exactly the backpack's kaif is reported too.
                if (recipe.kaifLevel() <= backpackKaif) {
                    problems.add(forged + " needs only " + recipe.kaifLevel()
                            + " kaif, the backpack needs " + backpackKaif);
                }
            }
        }

        for (Item armor : List.of(ModItems.QUASIUM_HELMET.get(), ModItems.QUASIUM_CHESTPLATE.get(),
                ModItems.QUASIUM_LEGGINGS.get(), ModItems.QUASIUM_BOOTS.get())) {
            // Both zero recipes and duplicates are reported, so each piece is forged one way only.
            long recipes = AnvilRecipes.getRecipes().stream().filter(r -> r.output().get() == armor).count();
            if (recipes != 1) {
                problems.add(armor + " has " + recipes + " anvil recipes");
            }
        }
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void helmetWaitsForTheKaifGate(GameTestHelper helper) {
        // Position relative to the template; use converts it to level coordinates for the click.
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, ModBlocks.QUASIUM_ANVIL.get());
        ServerPlayer smith = FakePlayerFactory.get(
                helper.getLevel(), new GameProfile(UUID.randomUUID(), "armor-smith"));
        // One below the kaif value of 70 that the test later sets as the gate.
        PlayerKaifData.setKaifValue(smith, 69);

        // The ingots go in one click at a time, as a player would.
        ItemStack ingots = new ItemStack(ModItems.QUASIUMINGOT.get(), 6);
        // Each click moves one ingot from the held stack: 6 held, five clicks, 5 on the anvil and
        // 1 left in hand.
        for (int click = 0; click < 5; click++) {
            use(helper, pos, smith, ingots);
        }
        QuasiumAnvilBlockEntity anvil = (QuasiumAnvilBlockEntity) helper.getBlockEntity(pos);
        // The second slot staying empty shows the ingots stacked in one slot instead of spreading
        // across slots.
        helper.assertTrue(anvil.getItemHandler().getStackInSlot(0).getCount() == 5
                        && anvil.getItemHandler().getStackInSlot(1).isEmpty()
                        && ingots.getCount() == 1,
                "five clicks with ingots should stack five of them in the first slot");

        // Below the gate the anvil takes no blow, and the hammer keeps all its health.
        ItemStack hammer = new ItemStack(ModItems.NETHERITE_HAMMER.get());
        use(helper, pos, smith, hammer);
        // The refusal must leave the hammer undamaged; a strike taken below the gate would have
        // cost durability.
        helper.assertTrue(anvil.readiness(smith) == QuasiumAnvilBlockEntity.Strike.LOW_KAIF
                        && hammer.getDamageValue() == 0,
                "a smith with kaif 69 should be turned away");

        // At the gate the fifth blow forges the helmet.
        PlayerKaifData.setKaifValue(smith, 70);
        // Four hits at the gate, one short of the five the helmet's recipe needs.
        for (int hit = 0; hit < 4; hit++) {
            use(helper, pos, smith, hammer);
        }
        helper.assertTrue(smith.getInventory().countItem(ModItems.QUASIUM_HELMET.get()) == 0,
                "four hits forged the helmet early");

        // The fifth hit finishes it: the helmet lands in the inventory, the ingot slot is emptied,
        // and the hammer has taken one damage per hit, 5 in all.
        use(helper, pos, smith, hammer);
        helper.assertTrue(smith.getInventory().countItem(ModItems.QUASIUM_HELMET.get()) == 1
                        && anvil.getItemHandler().getStackInSlot(0).isEmpty()
                        && hammer.getDamageValue() == 5,
                "the fifth hit at the gate should forge the helmet, hammer took "
                        + hammer.getDamageValue());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void quasiumDodgeNeedsTheFullSetAndNeverFoolsTheVoid(GameTestHelper helper) {
        ServerPlayer wearer = FakePlayerFactory.get(
                helper.getLevel(), new GameProfile(UUID.randomUUID(), "armor-dodger"));
        DamageSources damage = helper.getLevel().damageSources();

        // Checked before the set is worn, so a wearer with nothing on must not dodge.
        helper.assertFalse(QuasiumDodge.dodgeable(wearer, damage.lava()),
                "a player without the set dodged");

        wearFullSet(wearer);
        helper.assertTrue(QuasiumDodge.dodgeable(wearer, damage.lava())
                        && QuasiumDodge.dodgeable(wearer, damage.fall())
                        && QuasiumDodge.dodgeable(wearer, damage.magic()),
                "the set should dodge lava, falls and magic");

        // Even with the full set, falling out of the world and genericKill must never count as
        // dodgeable.
        helper.assertFalse(QuasiumDodge.dodgeable(wearer, damage.fellOutOfWorld())
                        || QuasiumDodge.dodgeable(wearer, damage.genericKill()),
                "the set dodged the void or /kill");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void hazeBuildsOnKaifAndTakesAHeavyHit(GameTestHelper helper) {
        ServerPlayer wearer = FakePlayerFactory.get(
                helper.getLevel(), new GameProfile(UUID.randomUUID(), "haze-wearer"));
        wearFullSet(wearer);
        // The configured seconds drive both loops below.
        int seconds = Config.QUASIUM_ARMOR_HAZE_SECONDS.get();

        // Below the kaif gate the seconds do nothing; at the gate they pile up to the cap.
        PlayerKaifData.setKaifValue(wearer, Config.QUASIUM_ARMOR_HAZE_MIN_KAIF.get() - 1);
        // One call per second for the full configured span, yet below the gate no charge is
        // gained.
        for (int second = 0; second < seconds; second++) {
            QuasiumDodge.buildHazeForASecond(wearer);
        }
        helper.assertValueEqual(QuasiumDodge.charges(wearer), 0, "haze charges below the kaif gate");

        PlayerKaifData.setKaifValue(wearer, Config.QUASIUM_ARMOR_HAZE_MIN_KAIF.get());
        // Five times the configured span, so the count must stop at the cap rather than keep
        // growing.
        for (int second = 0; second < seconds * 5; second++) {
            QuasiumDodge.buildHazeForASecond(wearer);
        }
        helper.assertValueEqual(QuasiumDodge.charges(wearer),
                Config.QUASIUM_ARMOR_HAZE_CHARGES.get(), "haze charges at the gate");

        // A heavy hit is at least the configured share of the wearer's max health.
        float heavy = wearer.getMaxHealth() * Config.QUASIUM_ARMOR_HAZE_HIT_PCT.get() / 100f;
        // Heavy is inclusive at the threshold and false half a point below. With a max health of
        // 20 and a share of 25, a hit of 5 would be heavy and 4.5 would not.
        helper.assertTrue(QuasiumDodge.heavy(wearer, heavy)
                        && !QuasiumDodge.heavy(wearer, heavy - 0.5f),
                "the heavy hit threshold is off");
        // A scratch is left alone; only heavy blows use up the haze.
        var scratch = new LivingDamageEvent.Pre(wearer,
                new DamageContainer(helper.getLevel().damageSources().cactus(), 1f));
        // A 1-point cactus hit is below the heavy threshold, so its damage must pass through
        // unchanged and spend no charge.
        QuasiumDodge.onDamage(scratch);
        helper.assertValueEqual(scratch.getNewDamage(), 1f, "the haze took a scratch");

        // And a heavy blow costs no health while a charge remains, using one up.
        var event = new LivingDamageEvent.Pre(wearer,
                new DamageContainer(helper.getLevel().damageSources().fall(), 1000f));
        // A 1000-point fall is zeroed, and exactly one charge is spent, leaving the cap minus one.
        QuasiumDodge.onDamage(event);
        helper.assertValueEqual(event.getNewDamage(), 0f, "damage of a lethal fall with haze");
        helper.assertValueEqual(QuasiumDodge.charges(wearer),
                Config.QUASIUM_ARMOR_HAZE_CHARGES.get() - 1, "haze charges after the fall");
        helper.succeed();
    }

    /**
     * Replaces whatever is in the four armor slots with fresh stacks of the set.
     */
    private static void wearFullSet(ServerPlayer wearer) {
        wearer.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.QUASIUM_HELMET.get()));
        wearer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.QUASIUM_CHESTPLATE.get()));
        wearer.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.QUASIUM_LEGGINGS.get()));
        wearer.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.QUASIUM_BOOTS.get()));
    }

    /** The armor piece the given number of ingots should forge, or null for none. */
    private static Item piece(int ingots) {
        // Boots take 4 ingots, the helmet 5, the leggings 7 and the chestplate 8; any other count
        // should forge nothing.
        return switch (ingots) {
            case 5 -> ModItems.QUASIUM_HELMET.get();
            case 8 -> ModItems.QUASIUM_CHESTPLATE.get();
            case 7 -> ModItems.QUASIUM_LEGGINGS.get();
            case 4 -> ModItems.QUASIUM_BOOTS.get();
            default -> null;
        };
    }

    /** A player's click on the anvil, computed in absolute coordinates. */
    private static void use(GameTestHelper helper, BlockPos pos, ServerPlayer player, ItemStack held) {
        // The block state is read at the template-relative position, but the hit result needs
        // level coordinates. It aims at the block's center, on its top face.
        BlockPos absolute = helper.absolutePos(pos);
        helper.getBlockState(pos).useItemOn(held, helper.getLevel(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false));
    }
}
