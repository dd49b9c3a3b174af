/*
 * Game tests for the items and blocks that rituals make: the harness, the carapace, smoke thread,
 * eternal coal, the flask, the void pipe, the signal pipe, the dream catcher, smokestep and smoke
 * tempering, plus a check of the loaded ritual list. Each test builds a fake player with fake(),
 * equips stacks or places blocks in the empty template, and then calls the mod's static entry
 * points or posts its events on the NeoForge bus. Most expected numbers are read from Config or
 * RitualConfig rather than written in, so the tests follow config changes. Per-player backpack
 * state is keyed by UUID and is removed at the end of the tests that create it. Event listeners
 * are registered around a single call only. Helpers and test sources are borrowed from the
 * SmokecraftGameTests, CartGameTests and HookahBurnGameTests classes.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.api.TobaccoConsumptionEvent;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.cart.HookahMinecart;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.item.ModArmorMaterials;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.armor.QuasiumArmorItem;
import net.norralix.quasium.ritual.armor.SmokeArmor;
import net.norralix.quasium.ritual.armor.Smokestep;
import net.norralix.quasium.ritual.artifact.DreamCatcherBlockEntity;
import net.norralix.quasium.ritual.artifact.QuasiumHarness;
import net.norralix.quasium.ritual.artifact.SignalColumns;
import net.norralix.quasium.ritual.artifact.SignalPipeItem;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Tests are registered under the "quasium" namespace, and with template prefixing switched off the
 * template name below is used as written, without the class name put in front of it.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class RitualArtifactGameTests {
    /**
     * The structure every test in this class runs in; positions given to helper methods are
     * relative to it.
     */
    private static final String TEMPLATE = "empty";
    /**
     * Spell and ritual ids that the tests look up through Spells.get, Spells.match and
     * RitualRecipes.get.
     */
    private static final ResourceLocation RING_SHIELD = ResourceLocation.fromNamespaceAndPath("quasium", "ring_shield");
    private static final ResourceLocation FROST_BREATH = ResourceLocation.fromNamespaceAndPath("quasium", "frost_breath");
    private static final ResourceLocation WAKING_DREAM = ResourceLocation.fromNamespaceAndPath("quasium", "waking_dream");
    private static final ResourceLocation SMOKESTEP_BOOTS =
            ResourceLocation.fromNamespaceAndPath("quasium", "smokestep_boots");
    private static final ResourceLocation SMOKE_TEMPER =
            ResourceLocation.fromNamespaceAndPath("quasium", "smoke_temper");

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private RitualArtifactGameTests() {
    }

    /**
     * Builds a server-side fake player with a new random UUID on each call. Per-UUID state such as
     * BackpackHookahState therefore starts fresh for every test. The x, y, z are
     * structure-relative and are turned into world coordinates with absoluteVec before the move,
     * with yaw and pitch both 0.
     */
    private static ServerPlayer fake(GameTestHelper helper, String name, double x, double y, double z) {
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
        Vec3 at = helper.absoluteVec(new Vec3(x, y, z));
        player.moveTo(at.x, at.y, at.z, 0, 0);
        return player;
    }

    /**
     * Expects the harness to double lung capacity and halve the ring shield cooldown only when the
     * smoke source is the worn backpack. A standing hookah (the TestSource) keeps normal lungs,
     * and frost breath keeps its full cooldown. The halving uses integer division, so an odd
     * cooldown such as 61 ticks expects 30.
     */
    @GameTest(template = TEMPLATE)
    public static void harnessDoublesLungsAndHalvesRingCooldown(GameTestHelper helper) {
        ServerPlayer player = fake(helper, "harness-rider", 4.5, 1, 4.5);
        ItemStack backpack = new ItemStack(ModItems.BACKPACK_HOOKAH.get());
        // The harness is a unit-valued data component, so its presence alone marks the backpack.
        backpack.set(RitualRegistry.QUASIUM_HARNESS.get(), Unit.INSTANCE);
        // If the player has no Curios inventory, the backpack is never equipped and the worn check
        // below is what fails.
        CuriosApi.getCuriosInventory(player).ifPresent(curios ->
                curios.setEquippedCurio("back_hookah_slot", 0, backpack));
        BackpackHookahState source = BackpackHookahState.getOrCreate(player);
        SmokecraftGameTests.TestSource hookah = new SmokecraftGameTests.TestSource(10, "mint");
        int lungs = Config.LUNG_CAPACITY_MB.getAsInt();
        helper.assertTrue(QuasiumHarness.worn(player), "the harness on the back is not seen");
        helper.assertValueEqual(QuasiumHarness.lungs(player, source, lungs), lungs * 2, "lungs with the harness");
        helper.assertValueEqual(QuasiumHarness.lungs(player, hookah, lungs), lungs,
                "a standing hookah keeps normal lungs");
        Spell ring = Spells.get(RING_SHIELD);
        Spell breath = Spells.get(FROST_BREATH);
        helper.assertValueEqual(QuasiumHarness.cooldown(player, source, ring), ring.cooldownTicks() / 2,
                "ring cooldown with the harness");
        helper.assertValueEqual(QuasiumHarness.cooldown(player, source, breath), breath.cooldownTicks(),
                "breath cooldown with the harness");
        // Drops the per-UUID backpack state so it does not stay in the static store after the
        // test.
        BackpackHookahState.removeState(player.getUUID());
        helper.succeed();
    }

    /**
     * Puffs a harnessed, sprinting player's backpack until the cast is held, then releases it. The
     * test expects the fill time to match the doubled lungs and exactly one cast event to fire.
     */
    @GameTest(template = TEMPLATE)
    public static void harnessedBackpackCastsOnTheRunFromDoubleLungs(GameTestHelper helper) {
        ServerPlayer player = fake(helper, "harness-runner", 4.5, 1, 4.5);
        // Gives the player some kaif before the cast.
        PlayerKaifData.setKaifValue(player, 40);
        ItemStack backpack = new ItemStack(ModItems.BACKPACK_HOOKAH.get());
        backpack.set(RitualRegistry.QUASIUM_HARNESS.get(), Unit.INSTANCE);
        CuriosApi.getCuriosInventory(player).ifPresent(curios ->
                curios.setEquippedCurio("back_hookah_slot", 0, backpack));
        BackpackHookahState back = BackpackHookahState.getOrCreate(player);
        // Slot 0 takes the lit calloud and slot 1 the filled bowl, the same layout the hookah
        // block uses in the eternal coal test.
        back.getItemHandler().setStackInSlot(0, CartGameTests.hotCalloud());
        back.getItemHandler().setStackInSlot(1, CartGameTests.mintBowl());

        player.setSprinting(true);
        // Puff until the lungs are full and the cast is held.
        int pulls = 1;
        // pulls ends as the number of onPuffTick calls made when HOLD first came back. The cap of
        // 400 ends the loop if HOLD never comes, and the timing assertion then fails instead of
        // the test hanging.
        while (SmokeCasting.onPuffTick(player, back, 1) != SmokeCasting.PuffResult.HOLD && pulls < 400) {
            pulls++;
        }
        List<SmokeCastEvent> casts = new ArrayList<>();
        java.util.function.Consumer<SmokeCastEvent> listener = casts::add;
        // The listener is live only across release, so casts counts just the cast that release
        // fires. It is unregistered straight after, because the event bus is shared by every test.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, SmokeCastEvent.class, listener);
        SmokeCasting.release(player, back);
        NeoForge.EVENT_BUS.unregister(listener);
        BackpackHookahState.removeState(player.getUUID());

        // Lung size with the harness is capacity times HARNESS_LUNG_PCT / 100, for example 1000 *
        // 200 / 100 = 2000 ml. Fill ticks then treat PUFF_FILL_MB as the fill per 20 ticks, for
        // example 2000 * 20 / 400 = 100 ticks. The check allows one tick either way for rounding.
        int lungs = Config.LUNG_CAPACITY_MB.getAsInt() * RitualConfig.HARNESS_LUNG_PCT.getAsInt() / 100;
        int fill = lungs * 20 / Config.PUFF_FILL_MB.getAsInt();
        helper.assertTrue(Math.abs(pulls - fill) <= 1, "harnessed lungs of " + lungs
                + " ml should fill in " + fill + " ticks, took " + pulls);
        helper.assertValueEqual(casts.size(), 1, "casts from the harnessed backpack on the run");
        helper.succeed();
    }

    /**
     * A full quasium set with the chestplate marked as a carapace soaks hits into a charge. Three
     * hits of 5 give 15 and must leave the villager untouched. The fourth hit reaches 20, and the
     * test expects the charge to reset to 0 and the villager to lose 10 health, half of what was
     * soaked.
     */
    @GameTest(template = TEMPLATE)
    public static void carapaceSoaksTwentyAndBlowsTenDamageNova(GameTestHelper helper) {
        ServerPlayer player = fake(helper, "carapace-wearer", 4.5, 1, 4.5);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.QUASIUM_HELMET.get()));
        ItemStack carapace = new ItemStack(ModItems.QUASIUM_CHESTPLATE.get());
        carapace.set(RitualRegistry.SMOKE_CARAPACE.get(), Unit.INSTANCE);
        player.setItemSlot(EquipmentSlot.CHEST, carapace);
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.QUASIUM_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.QUASIUM_BOOTS.get()));
        // The villager stands two blocks from the player with its AI off, so it stays in range and
        // only the nova can hurt it.
        Villager villager = helper.spawnWithNoFreeWill(EntityType.VILLAGER, 4.5F, 1, 6.5F);
        float health = villager.getHealth();

        helper.assertTrue(SmokeArmor.wearsCarapace(player), "the full carapace set is not seen");
        for (int hit = 0; hit < 3; hit++) {
            SmokeArmor.soak(player, 5);
        }
        // Float comparisons use a 0.01 tolerance, while the reset check at zero uses exact
        // equality.
        helper.assertTrue(Math.abs(SmokeArmor.charge(player) - 15F) < 0.01F,
                "three hits of 5 should charge 15, got " + SmokeArmor.charge(player));
        helper.assertTrue(villager.getHealth() == health, "the nova went off before the cap");

        SmokeArmor.soak(player, 5);
        helper.assertTrue(SmokeArmor.charge(player) == 0F, "the charge did not reset after the nova");
        helper.assertTrue(Math.abs(health - villager.getHealth() - 10F) < 0.01F,
                "20 soaked should hit for 10, hit for " + (health - villager.getHealth()));
        helper.succeed();
    }

    /**
     * Expects plain quasium armor to keep its default texture, then the smoke layers once the
     * chestplate is a carapace. With the helmet removed, the chestplate alone should still show
     * the outer smoke layer, but the leggings should go back to their default because the set is
     * broken.
     */
    @GameTest(template = TEMPLATE)
    public static void fullCarapaceSetWearsTheSmokeLayers(GameTestHelper helper) {
        ServerPlayer player = fake(helper, "smoked-knight", 4.5, 1, 4.5);
        ItemStack helmet = new ItemStack(ModItems.QUASIUM_HELMET.get());
        ItemStack leggings = new ItemStack(ModItems.QUASIUM_LEGGINGS.get());
        ItemStack carapace = new ItemStack(ModItems.QUASIUM_CHESTPLATE.get());
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        player.setItemSlot(EquipmentSlot.CHEST, carapace);
        player.setItemSlot(EquipmentSlot.LEGS, leggings);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.QUASIUM_BOOTS.get()));

        helper.assertTrue(layer(helmet, player, EquipmentSlot.HEAD, false) == null,
                "plain quasium armor lost its own layer");

        // Marks the chestplate after it has been put in the slot, so the test expects the armor
        // pieces to read the mark from the worn stack.
        carapace.set(RitualRegistry.SMOKE_CARAPACE.get(), Unit.INSTANCE);
        helper.assertValueEqual(layer(helmet, player, EquipmentSlot.HEAD, false),
                QuasiumArmorItem.CARAPACE_OUTER, "helmet of the carapace set");
        helper.assertValueEqual(layer(leggings, player, EquipmentSlot.LEGS, true),
                QuasiumArmorItem.CARAPACE_INNER, "leggings of the carapace set");

        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        helper.assertValueEqual(layer(carapace, player, EquipmentSlot.CHEST, false),
                QuasiumArmorItem.CARAPACE_OUTER, "the carapace alone");
        helper.assertTrue(layer(leggings, player, EquipmentSlot.LEGS, true) == null,
                "a broken set kept the smoke layer on the leggings");
        helper.succeed();
    }

    /**
     * Asks the piece for its armor texture, using the first layer of the quasium armor material.
     * inner selects the leggings layer. The tests treat a null result as "no override", meaning
     * the item keeps its default texture.
     */
    private static net.minecraft.resources.ResourceLocation layer(
            ItemStack piece, ServerPlayer wearer, EquipmentSlot slot, boolean inner) {
        return piece.getItem().getArmorTexture(piece, wearer, slot,
                ModArmorMaterials.QUASIUM.value().layers().getFirst(), inner);
    }

    /**
     * Dodge with smoke thread is the base quasium armor dodge plus SMOKE_THREAD_DODGE_PCT for each
     * threaded piece, clamped at the cap. For example, with base 10, 5 per piece and a cap of 25,
     * two threads give 20 and four give min(25, 30) = 25.
     */
    @GameTest(template = TEMPLATE)
    public static void smokeThreadAddsDodgeUpToTheCap(GameTestHelper helper) {
        ServerPlayer player = fake(helper, "thread-wearer", 4.5, 1, 4.5);
        List<EquipmentSlot> slots = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET);
        List<ItemStack> armor = List.of(new ItemStack(ModItems.QUASIUM_HELMET.get()),
                new ItemStack(ModItems.QUASIUM_CHESTPLATE.get()),
                new ItemStack(ModItems.QUASIUM_LEGGINGS.get()),
                new ItemStack(ModItems.QUASIUM_BOOTS.get()));
        for (int piece = 0; piece < slots.size(); piece++) {
            player.setItemSlot(slots.get(piece), armor.get(piece));
        }
        // QUASIUM_ARMOR_DODGE_PCT is read with get(), while the RitualConfig values use
        // getAsInt().
        int base = Config.QUASIUM_ARMOR_DODGE_PCT.get();
        int perPiece = RitualConfig.SMOKE_THREAD_DODGE_PCT.getAsInt();
        int cap = RitualConfig.SMOKE_THREAD_DODGE_CAP_PCT.getAsInt();
        helper.assertValueEqual(SmokeArmor.dodgePct(player), base, "dodge of plain armor");

        // Threads are added to the stacks already worn, two at a time, so both the unclamped and
        // the clamped case can be hit.
        armor.get(0).set(RitualRegistry.SMOKE_THREAD.get(), Unit.INSTANCE);
        armor.get(1).set(RitualRegistry.SMOKE_THREAD.get(), Unit.INSTANCE);
        helper.assertValueEqual(SmokeArmor.dodgePct(player), Math.min(cap, base + 2 * perPiece),
                "dodge with two threads");

        armor.get(2).set(RitualRegistry.SMOKE_THREAD.get(), Unit.INSTANCE);
        armor.get(3).set(RitualRegistry.SMOKE_THREAD.get(), Unit.INSTANCE);
        helper.assertValueEqual(SmokeArmor.dodgePct(player), Math.min(cap, base + 4 * perPiece),
                "dodge with four threads");
        helper.succeed();
    }

    /**
     * A hookah fed by the eternal coal should keep drawing and never change its calloud contents.
     * A TobaccoConsumptionEvent of 100 posted while the player draws through a pipe connection
     * should come back scaled to ETERNAL_COAL_GRAMS_PCT.
     */
    @GameTest(template = TEMPLATE)
    public static void eternalCoalNeverCoolsAndFeedsTheOverdoseFaster(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) helper.getBlockEntity(pos);
        ItemStack coal = new ItemStack(RitualRegistry.ETERNAL_COAL.get());
        hookah.getItemHandler().setStackInSlot(0, coal);
        hookah.getItemHandler().setStackInSlot(1, HookahBurnGameTests.mintBowl());
        // Takes the coal's contents before any puff, so the later equals check compares against
        // the untouched state.
        ModDataComponents.CalloudData fresh = coal.get(ModDataComponents.CALLOUD_CONTENTS.get());

        // The player stands one block from the hookah with full air, so tryPuff has no air
        // shortage to stop it.
        ServerPlayer player = fake(helper, "eternal-smoker", 2.5, 1, 3.5);
        player.setAirSupply(player.getMaxAirSupply());
        int puffs = 0;
        // Draws until the hookah refuses. The count only has to pass 20 to show that the coal kept
        // it going.
        while (hookah.tryPuff(player)) {
            puffs++;
        }
        // 200 idle ticks give the hookah time to cool or burn fuel, if it would. The ticker needs
        // the absolute position, not the structure-relative one.
        for (int idle = 0; idle < 200; idle++) {
            HookahBlockEntity.tick(helper.getLevel(), helper.absolutePos(pos), hookah.getBlockState(), hookah);
        }
        helper.assertTrue(puffs > 20, "the eternal coal did not let the hookah draw, puffs " + puffs);
        helper.assertTrue(fresh.equals(hookah.getItemHandler().getStackInSlot(0)
                        .get(ModDataComponents.CALLOUD_CONTENTS.get())),
                "the eternal coal burned down or cooled");

        // Links the player's UUID to the hookah position through a connection entity. Puffing
        // through it is what the consumption listeners are expected to see while the event is
        // posted.
        HookahConnectionEntity pipe = new HookahConnectionEntity(helper.getLevel(), player.getUUID(),
                helper.absolutePos(pos));
        helper.getLevel().addFreshEntity(pipe);
        pipe.startPuffing(hookah);
        // With 100 units going in, the expected units equal the percent itself; a 50 percent
        // setting, for example, expects 50.
        TobaccoConsumptionEvent burned = NeoForge.EVENT_BUS.post(new TobaccoConsumptionEvent(player, 100));
        // Removes the pipe entity so it does not stay in the level after the event is read.
        pipe.discard();
        helper.assertValueEqual(burned.units(), RitualConfig.ETERNAL_COAL_GRAMS_PCT.getAsInt(),
                "overdose units from 100 burned on the eternal coal");
        helper.succeed();
    }

    /**
     * The same eternal coal scaling should apply to a hookah minecart. The cart should stay hot,
     * and the harness worn on the back should not stretch the lungs when the smoke source is the
     * cart's hookah.
     */
    @GameTest(template = TEMPLATE)
    public static void cartHookahFeelsTheEternalCoalButNotTheHarness(GameTestHelper helper) {
        BlockPos rail = new BlockPos(4, 1, 4);
        // Stone under the rail gives it a block to rest on before the cart is spawned on it.
        helper.setBlock(rail.below(), Blocks.STONE);
        helper.setBlock(rail, Blocks.RAIL);
        HookahMinecart cart = helper.spawn(HookahCarts.HOOKAH_MINECART.get(), rail);
        cart.hookah().getItemHandler().setStackInSlot(0, new ItemStack(RitualRegistry.ETERNAL_COAL.get()));
        cart.hookah().getItemHandler().setStackInSlot(1, CartGameTests.mintBowl());

        ServerPlayer player = fake(helper, "cart-rider", 4.5, 1, 2.5);
        // The player holds a hookah pipe and stands two blocks from the cart before interacting
        // with it.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.HOOKAH_PIPE.get()));
        ItemStack backpack = new ItemStack(ModItems.BACKPACK_HOOKAH.get());
        backpack.set(RitualRegistry.QUASIUM_HARNESS.get(), Unit.INSTANCE);
        CuriosApi.getCuriosInventory(player).ifPresent(curios ->
                curios.setEquippedCurio("back_hookah_slot", 0, backpack));
        // Creates the backpack state so a harnessed backpack source exists. The lung check then
        // has to tell the cart hookah apart from it.
        BackpackHookahState.getOrCreate(player);

        cart.interact(player, net.minecraft.world.InteractionHand.MAIN_HAND);
        cart.startPuffing(player);
        TobaccoConsumptionEvent burned = NeoForge.EVENT_BUS.post(new TobaccoConsumptionEvent(player, 100));
        int lungs = Config.LUNG_CAPACITY_MB.getAsInt();
        // Lungs are read while the player is still puffing on the cart, before stopPuffing ends
        // it.
        int cartLungs = QuasiumHarness.lungs(player, cart.hookah(), lungs);
        cart.stopPuffing(player);
        BackpackHookahState.removeState(player.getUUID());

        helper.assertTrue(cart.hookah().getTotalHeat() > 0F, "the eternal coal in the cart went cold");
        helper.assertValueEqual(burned.units(), RitualConfig.ETERNAL_COAL_GRAMS_PCT.getAsInt(),
                "overdose units from 100 burned in a cart");
        helper.assertValueEqual(cartLungs, lungs, "a harness on the back stretched the lungs for a cart hookah");
        helper.succeed();
    }

    /**
     * Expects at least 9 rituals, each with a catalyst item and, unless it is event-only, a
     * preview. It also expects no two rituals to share the same catalyst and pedestal items.
     */
    @GameTest(template = TEMPLATE)
    public static void everyRitualIsUniqueAndMadeOfRealItems(GameTestHelper helper) {
        Map<ResourceLocation, RitualRecipe> rituals = RitualRecipes.all();
        helper.assertTrue(rituals.size() >= 9, "only " + rituals.size() + " rituals loaded");
        java.util.Set<String> seen = new HashSet<>();
        for (Map.Entry<ResourceLocation, RitualRecipe> entry : rituals.entrySet()) {
            RitualRecipe recipe = entry.getValue();
            helper.assertTrue(recipe.catalyst().getItems().length > 0,
                    entry.getKey() + " has no catalyst item");
            // Rituals with neither a result nor an infusion have nothing to preview.
            boolean eventOnly = recipe.result().isEmpty() && recipe.infuse().isEmpty();
            helper.assertTrue(eventOnly || !recipe.preview().isEmpty(),
                    entry.getKey() + " previews an empty result");
            // The key joins the sorted catalyst item names with the sorted names of the first item
            // of each pedestal ingredient. Sorting makes pedestal order irrelevant, so [a, b] and
            // [b, a] build the same key and the second seen.add returns false.
            String key = java.util.Arrays.stream(recipe.catalyst().getItems())
                            .map(stack -> stack.getItem().toString()).sorted().toList().toString()
                    + " + " + recipe.pedestals().stream()
                            .map(ingredient -> ingredient.getItems()[0].getItem().toString())
                            .sorted().toList();
            helper.assertTrue(seen.add(key), entry.getKey() + " repeats another ritual: " + key);
        }
        helper.succeed();
    }

    /**
     * With the bottomless flask anywhere in the inventory, a frost breath cast posted on the bus
     * should come back costing no tobacco and the configured kaif per cast.
     */
    @GameTest(template = TEMPLATE)
    public static void bottomlessFlaskPaysKaifInsteadOfTobacco(GameTestHelper helper) {
        ServerPlayer player = fake(helper, "flask-keeper", 4.5, 1, 4.5);
        player.getInventory().add(new ItemStack(RitualRegistry.BOTTOMLESS_FLASK.get()));
        SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "mint");
        SmokeCastEvent cast = NeoForge.EVENT_BUS.post(
                new SmokeCastEvent(player, FROST_BREATH, Spells.get(FROST_BREATH), source, false, 100, 1));
        helper.assertValueEqual(cast.tobaccoUnits(), 0, "tobacco with the flask");
        helper.assertValueEqual(cast.kaifCost(),
                RitualConfig.BOTTOMLESS_FLASK_KAIF_PER_CAST.getAsInt(), "kaif with the flask");
        helper.succeed();
    }

    /**
     * With the void pipe in the inventory, a cast should take no tobacco and cost
     * VOID_PIPE_HP_PER_CAST health, measured as the drop from the health recorded before the
     * event.
     */
    @GameTest(template = TEMPLATE)
    public static void voidPipeTakesHealthOnALowBowl(GameTestHelper helper) {
        // An anonymous FakePlayer subclass that is never invulnerable to any damage source, so the
        // health cost actually lands.
        ServerPlayer player = new net.neoforged.neoforge.common.util.FakePlayer(
                helper.getLevel(), new GameProfile(UUID.randomUUID(), "void-smoker")) {
            @Override
            public boolean isInvulnerableTo(DamageSource source) {
                return false;
            }
        };
        // A fresh player is invulnerable for a moment on spawn, which would swallow the damage.
        ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, player, 0, "spawnInvulnerableTime");
        player.getInventory().add(new ItemStack(RitualRegistry.VOID_PIPE.get()));
        float health = player.getHealth();

        SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "mint");
        SmokeCastEvent cast = NeoForge.EVENT_BUS.post(
                new SmokeCastEvent(player, FROST_BREATH, Spells.get(FROST_BREATH), source, false, 100, 1));
        // Health lost is read right after the event is posted, so any damage must have been dealt
        // during the post.
        float lost = health - player.getHealth();
        helper.assertValueEqual(cast.tobaccoUnits(), 0, "grams through the void pipe");
        helper.assertTrue(Math.abs(lost - RitualConfig.VOID_PIPE_HP_PER_CAST.getAsInt()) < 0.01F,
                "an empty bowl should cost 1 health, cost " + lost);
        helper.succeed();
    }

    /**
     * Using the signal pipe should raise a smoke column at the player's block, put the item on
     * cooldown and cut the message down to SIGNAL_PIPE_MAX_CHARS characters.
     */
    @GameTest(template = TEMPLATE)
    public static void signalPipeRaisesAColumnAndCoolsDown(GameTestHelper helper) {
        ServerPlayer player = fake(helper, "signaller", 4.5, 1, 4.5);
        ItemStack pipe = new ItemStack(RitualRegistry.SIGNAL_PIPE.get());
        // A name longer than the message limit.
        pipe.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
                net.minecraft.network.chat.Component.literal("x".repeat(40)));
        // The stack is put in the main hand before use, so the use call acts on the held item.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, pipe);

        pipe.use(helper.getLevel(), player, net.minecraft.world.InteractionHand.MAIN_HAND);
        helper.assertTrue(SignalColumns.standing(helper.getLevel(), player.blockPosition()),
                "no smoke column over the signaller");
        helper.assertTrue(player.getCooldowns().isOnCooldown(pipe.getItem()),
                "the signal pipe did not cool down");
        helper.assertValueEqual(SignalPipeItem.message(pipe).getString().length(),
                RitualConfig.SIGNAL_PIPE_MAX_CHARS.getAsInt(), "message length");
        helper.succeed();
    }

    /**
     * A night of catching should add DREAM_CATCHER_ML_PER_NIGHT for the one sleeping player only,
     * even though an awake player stands nearer. After 40 more nights the total should sit at
     * DREAM_CATCHER_CAP_ML, which assumes 41 nights' worth reaches the cap. Lastly, "dream" alone
     * as a focus should match the waking dream spell.
     */
    @GameTest(template = TEMPLATE)
    public static void dreamCatcherCatchesOneMlPerSleeperAndNight(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 1, 4);
        helper.setBlock(pos, RitualRegistry.DREAM_CATCHER.get());
        DreamCatcherBlockEntity catcher = (DreamCatcherBlockEntity) helper.getBlockEntity(pos);
        ServerPlayer dreamer = fake(helper, "sleeper", 4.5, 1, 7.5);
        ServerPlayer awake = fake(helper, "night-owl", 4.5, 1, 6.5);

        // Only the dreamer gets a sleeping position, which is what sets it apart from the night
        // owl passed in the same list.
        dreamer.setSleepingPos(dreamer.blockPosition());
        net.norralix.quasium.ritual.artifact.DreamCatcherBlock.catchNight(
                helper.getLevel(), List.of(dreamer, awake));
        helper.assertValueEqual(catcher.ml(), RitualConfig.DREAM_CATCHER_ML_PER_NIGHT.getAsInt(), "dream after one night");

        for (int night = 0; night < 40; night++) {
            net.norralix.quasium.ritual.artifact.DreamCatcherBlock.catchNight(helper.getLevel(), List.of(dreamer));
        }
        helper.assertValueEqual(catcher.ml(), RitualConfig.DREAM_CATCHER_CAP_ML.getAsInt(), "dream catcher cap");

        helper.assertValueEqual(Spells.match(List.of("dream")), WAKING_DREAM, "spell of a dream essence focus");
        helper.succeed();
    }

    /**
     * Smokestep boots should dash once in the air, with an upward push, and refuse a second dash
     * right away. A 10-block fall should then keep SMOKESTEP_FALL_DAMAGE_PCT of its damage
     * multiplier; with 50, for example, the expected multiplier is 0.5.
     */
    @GameTest(template = TEMPLATE)
    public static void smokestepDashesOnceAndSoftensFalls(GameTestHelper helper) {
        // Starts three blocks up and off the ground, so the dash counts as airborne.
        ServerPlayer player = fake(helper, "smokestepper", 4.5, 4, 4.5);
        // Diamond boots are used on purpose, to show that the mark works on boots that are not
        // quasium.
        ItemStack boots = new ItemStack(Items.DIAMOND_BOOTS);
        boots.set(RitualRegistry.SMOKESTEP.get(), Unit.INSTANCE);
        player.setItemSlot(EquipmentSlot.FEET, boots);
        player.setOnGround(false);

        helper.assertTrue(Smokestep.dash(player), "the boots did not dash in the air");
        helper.assertTrue(player.getDeltaMovement().y > 0, "the dash did not lift");
        helper.assertFalse(Smokestep.dash(player), "the boots dashed twice without a cooldown");

        // The NeoForge fall hook returns null when the fall is cancelled, or otherwise an array of
        // distance and damage multiplier. Index 1 is the multiplier, which started here as 1.
        float[] fall = net.neoforged.neoforge.common.CommonHooks
                .onLivingFall(player, 10F, 1F);
        helper.assertTrue(fall != null
                        && Math.abs(fall[1] - RitualConfig.SMOKESTEP_FALL_DAMAGE_PCT.getAsInt() / 100F) < 1e-6,
                "smokestep boots should halve fall damage");
        helper.succeed();
    }

    /**
     * The smokestep ritual should accept any boots, worn or new, from leather through netherite
     * and including quasium, but not a helmet. Crafting should return the same boots, still worn,
     * with the smokestep mark, and boots that already carry the mark should be refused.
     */
    @GameTest(template = TEMPLATE)
    public static void smokestepGoesOntoAnyBootsAndKeepsThem(GameTestHelper helper) {
        RitualRecipe smokestep = RitualRecipes.get(SMOKESTEP_BOOTS);
        helper.assertTrue(smokestep != null, "the brazier does not know " + SMOKESTEP_BOOTS);

        ItemStack worn = new ItemStack(Items.NETHERITE_BOOTS);
        // The 37 points of wear test that crafting carries damage over instead of handing back
        // fresh boots.
        worn.setDamageValue(37);
        helper.assertTrue(smokestep.takesCatalyst(worn), "netherite boots should take the smokestep");
        helper.assertTrue(smokestep.takesCatalyst(new ItemStack(Items.LEATHER_BOOTS)),
                "leather boots should take the smokestep");
        helper.assertTrue(smokestep.takesCatalyst(new ItemStack(ModItems.QUASIUM_BOOTS.get())),
                "quasium boots should take the smokestep");
        helper.assertFalse(smokestep.takesCatalyst(new ItemStack(Items.DIAMOND_HELMET)),
                "a helmet is not boots");

        ItemStack infused = smokestep.craft(worn);
        helper.assertTrue(infused.is(Items.NETHERITE_BOOTS)
                        && infused.has(RitualRegistry.SMOKESTEP.get()),
                "the ritual should mark the same boots");
        helper.assertValueEqual(infused.getDamageValue(), 37, "the boots should keep their wear");
        helper.assertFalse(smokestep.takesCatalyst(infused), "boots with the smokestep took it again");
        helper.succeed();
    }

    /**
     * Tempering should raise max durability by SMOKE_TEMPER_DURABILITY_PCT of the base, keep the
     * current wear, and refuse a tool that is already tempered. Integer math applies: with base
     * 250 and 50 percent, the expected max is 250 + 125 = 375.
     */
    @GameTest(template = TEMPLATE)
    public static void smokeTemperingStretchesDurabilityAndOutlastsTheKiln(GameTestHelper helper) {
        RitualRecipe temper = RitualRecipes.get(SMOKE_TEMPER);
        helper.assertTrue(temper != null, "the brazier does not know " + SMOKE_TEMPER);

        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        // The base is read before any change, so every expected value below is a percent of the
        // untempered durability.
        int base = pickaxe.getMaxDamage();
        int temperPct = RitualConfig.SMOKE_TEMPER_DURABILITY_PCT.getAsInt();
        pickaxe.setDamageValue(100);
        helper.assertFalse(temper.takesCatalyst(new ItemStack(Items.STICK)), "a stick took the tempering");
        helper.assertTrue(temper.takesCatalyst(pickaxe), "an iron pickaxe should take the tempering");

        ItemStack tempered = temper.craft(pickaxe);
        helper.assertValueEqual(tempered.getMaxDamage(), base + base * temperPct / 100,
                "durability of a tempered pickaxe");
        helper.assertValueEqual(tempered.getDamageValue(), 100, "wear of a tempered pickaxe");
        helper.assertFalse(temper.takesCatalyst(tempered), "a tempered pickaxe took the tempering again");

        // The kiln's resin bonus stacks on the tempering; swapping resin for ember drops back to
        // the tempered durability.
        ItemStack resin = net.norralix.quasium.kiln.NoteInfusion.infused(tempered,
                net.norralix.quasium.magic.NoteType.RESIN);
        // Both percents are added together and applied once to the base, not compounded. For
        // example, base 250 with 50 and 20 percent expects 250 + 250 * 70 / 100 = 425.
        helper.assertValueEqual(resin.getMaxDamage(), base
                        + base * (temperPct + net.norralix.quasium.Config.INFUSION_RESIN_DURABILITY_PCT.getAsInt()) / 100,
                "durability of a tempered resin pickaxe");
        // Swapping to ember should remove only the resin share, leaving the tempered value, for
        // example 375.
        helper.assertValueEqual(net.norralix.quasium.kiln.NoteInfusion.infused(resin,
                        net.norralix.quasium.magic.NoteType.EMBER).getMaxDamage(),
                base + base * temperPct / 100, "durability after the kiln swapped resin for ember");
        helper.succeed();
    }
}
