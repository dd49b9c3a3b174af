/*
 * Tests the tea features and the sobriety seal by acting through the mod's own items, block
 * entities and the NeoForge event bus. The features covered are growing and picking the bush,
 * brewing in the samovar, pouring and drinking tea, the vigor effect, the tea party, and forging
 * and using the seal. Each test gets its spot and any players it needs from Kit, places the blocks
 * it needs, and then asserts on the outcome. Most expected values come from EcologyConfig and
 * Config rather than literals, so the checks follow the configured numbers. Two helpers at the end
 * post a spell-cast event and wind a player's vigor effect down without ticking the world.
 */
package net.norralix.quasium.tea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.api.TobaccoConsumptionEvent;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.ecology.ChunkSmog;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.tea.client.SamovarScreen;

import org.junit.jupiter.api.Test;

class TeaJobsTest {

    /** Job 58: pick a ripe tea bush, open the samovar and brew a teapot in it, and host a tea party that lifts the smog. */
    @Test
    void growBrewAndHostTeaParty() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos.south(2));
        BlockPos bush = pos.west(3);
        // The first planting happens before any farmland is placed, so the bush spot must still be
        // air afterwards.
        Kit.use(player, bush.below(), new ItemStack(TeaBlocks.TEA_SEEDS.get()));
        assertTrue(Kit.level().getBlockState(bush).isAir(), "tea seeds do not take on stone");
        Kit.place(bush.below(), Blocks.FARMLAND);
        Kit.use(player, bush.below(), new ItemStack(TeaBlocks.TEA_SEEDS.get()));
        assertTrue(Kit.level().getBlockState(bush).is(TeaBlocks.TEA_BUSH.get()), "tea seeds are planted in farmland");
        // The bush is set straight to age 3 instead of being grown, and picking it is expected to
        // drop it back to age 1, not 0.
        Kit.level().setBlockAndUpdate(bush, TeaBlocks.TEA_BUSH.get().defaultBlockState().setValue(TeaBushBlock.AGE, 3));
        Kit.use(player, bush, ItemStack.EMPTY);
        assertEquals(1, Kit.level().getBlockState(bush).getValue(TeaBushBlock.AGE));
        // Stack counts of all tea-leaf drops within two blocks of the bush are summed, so the
        // check holds whether the harvest drops one stack or several.
        int leaves = Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(bush).inflate(2),
                e -> e.getItem().is(TeaBlocks.TEA_LEAF.get())).stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(EcologyConfig.TEA_LEAVES_PER_HARVEST.getAsInt(), leaves);

        Kit.place(pos, TeaBlocks.SAMOVAR.get());
        SamovarBlockEntity samovar = (SamovarBlockEntity) Kit.level().getBlockEntity(pos);
        // The screen check reads the client's current screen, so the click is made only after
        // Kit.local is called one block north of the samovar.
        Kit.local(pos.north());
        Kit.click(pos);
        assertInstanceOf(SamovarScreen.class, Minecraft.getInstance().screen, "a plain click opens the samovar's screen");
        // A water bucket must add exactly SAMOVAR_WATER_ML and leave an empty bucket in the main
        // hand.
        Kit.use(player, pos, new ItemStack(Items.WATER_BUCKET));
        assertEquals(EcologyConfig.SAMOVAR_WATER_ML.getAsInt(), samovar.water());
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUCKET));
        // Slot 0 takes exactly one pot's worth of dried leaves, slot 1 the fuel and slot 2 the
        // empty teapot; samovarAsksForOneThingAtATime uses the same slot layout.
        samovar.getItems().setStackInSlot(0, new ItemStack(TeaBlocks.DRIED_TEA.get(), EcologyConfig.SAMOVAR_LEAVES_PER_POT.getAsInt()));
        samovar.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL));
        samovar.getItems().setStackInSlot(2, new ItemStack(TeaBlocks.TEAPOT.get()));
        // Two ticks past brewTicks() give margin for the finished teapot to be in slot 2 before it
        // is taken out.
        Kit.tick(SamovarBlockEntity.brewTicks() + 2);
        // With simulate set to false, extractItem really removes the teapot from slot 2.
        ItemStack teapot = samovar.getItems().extractItem(2, 1, false);
        assertTrue(TeapotItem.isFull(teapot));

        // Cushions go two blocks apart along x on the row three blocks north of the samovar; with
        // 3 cushions they sit at x offsets -3, -1 and 1.
        for (int i = 0; i < EcologyConfig.TEA_PARTY_CUSHIONS.getAsInt(); i++) {
            Kit.place(pos.offset(-3 + 2 * i, 0, -3), LoungeBlocks.LOUNGE_CUSHION.get());
        }
        // Chunk smog is seeded at exactly TEA_PARTY_SMOG_CLEANSE, so one cleanse of that size is
        // expected to bring level() to 0.
        SmokeDensity.setSmog(Kit.level().getChunkAt(pos), new ChunkSmog(EcologyConfig.TEA_PARTY_SMOG_CLEANSE.getAsInt(), 0, 0));
        // The party length is minutes times 1200 ticks (20 ticks a second for 60 seconds), so 5
        // minutes would give 6000; the pot must also be emptied to 0 cups.
        Kit.use(player, pos, teapot);
        assertEquals(EcologyConfig.TEA_PARTY_MINUTES.getAsInt() * 1200, samovar.partyTicks());
        assertEquals(0, TeapotItem.cups(teapot));
        assertEquals(0, SmokeDensity.smog(Kit.level().getChunkAt(pos)).level());
    }

    /** Job 59: pour a cup from the teapot and drink it for vigor, which cures nausea. */
    @Test
    void pourAndDrinkTeaForVigor() {
        ServerPlayer player = Kit.player(Kit.spot());
        ItemStack teapot = new ItemStack(TeaBlocks.TEAPOT.get());
        // A two-cup pot shows that one pour takes exactly one cup, leaving 1.
        TeapotItem.setCups(teapot, 2);
        // The empty cup goes into inventory slot 5, and the filled cup is then searched for
        // anywhere in the inventory rather than at that slot.
        player.getInventory().setItem(5, new ItemStack(TeaBlocks.TEA_CUP.get()));
        Kit.useItem(player, teapot);
        assertEquals(1, TeapotItem.cups(teapot));
        // findSlotMatchingItem gives -1 when no slot holds a cup of tea, hence the check for a
        // slot of 0 or more.
        int tea = player.getInventory().findSlotMatchingItem(new ItemStack(TeaBlocks.CUP_OF_TEA.get()));
        assertTrue(tea >= 0);

        // Nausea for 200 ticks, ten seconds, is applied first so that drinking can be seen to
        // remove it.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.CONFUSION, 200));
        ItemStack cup = player.getInventory().getItem(tea);
        Kit.useItem(player, cup);
        // One tick past the cup's use duration lets the drink finish.
        Kit.tick(cup.getUseDuration(player) + 1);
        assertTrue(player.hasEffect(TeaBlocks.VIGOR));
        assertFalse(player.hasEffect(net.minecraft.world.effect.MobEffects.CONFUSION));
        // After the drink, the empty cup is expected back in the main hand.
        assertTrue(player.getMainHandItem().is(TeaBlocks.TEA_CUP.get()));
        // Nausea added again while vigor lasts must not take hold at all.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.CONFUSION, 200));
        assertFalse(player.hasEffect(net.minecraft.world.effect.MobEffects.CONFUSION), "vigor keeps new nausea off");
    }

    /** Job 60: inside a sobriety seal's field kaif gain and tobacco are cancelled; outside they go through. */
    @Test
    void sobrietySealBlocksKaifGain() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, SealBlocks.SOBRIETY_SEAL.get());
        ServerPlayer inside = Kit.player(pos.east());
        // The player one block east stands inside the field, so the 10 added kaif must not show
        // up.
        PlayerKaifData.addKaif(inside, 10);
        assertEquals(0, PlayerKaifData.getKaifValue(inside));

        // SEAL_RADIUS + 3 blocks east is outside the field; a radius of 8, for example, puts this
        // player 11 blocks away.
        ServerPlayer outside = Kit.player(pos.east(EcologyConfig.SEAL_RADIUS.getAsInt() + 3));
        PlayerKaifData.addKaif(outside, 10);
        assertTrue(PlayerKaifData.getKaifValue(outside) > 0);

        // post returns the event it was given, so isCanceled() reads whether a listener cancelled
        // it.
        assertTrue(NeoForge.EVENT_BUS.post(new TobaccoConsumptionEvent(inside, 100)).isCanceled(), "tobacco burned under the seal");
        assertFalse(NeoForge.EVENT_BUS.post(new TobaccoConsumptionEvent(outside, 100)).isCanceled());
    }

    /** The samovar asks for one missing thing at a time: teapot, leaves, water, fuel; a brewed full teapot is the last thing it asks to take. */
    @Test
    void samovarAsksForOneThingAtATime() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, TeaBlocks.SAMOVAR.get());
        SamovarBlockEntity samovar = (SamovarBlockEntity) Kit.level().getBlockEntity(pos);
        assertEquals(SamovarBlockEntity.Lack.TEAPOT, samovar.lack());
        // The teapot is set first because lack() names TEAPOT ahead of everything else; any other
        // filling order would break the checks in between.
        samovar.getItems().setStackInSlot(2, new ItemStack(TeaBlocks.TEAPOT.get()));
        assertEquals(SamovarBlockEntity.Lack.LEAVES, samovar.lack());
        samovar.getItems().setStackInSlot(0, new ItemStack(TeaBlocks.DRIED_TEA.get(), EcologyConfig.SAMOVAR_LEAVES_PER_POT.getAsInt()));
        assertEquals(SamovarBlockEntity.Lack.WATER, samovar.lack());
        // canBrew() must stay false while water is missing, even with the teapot and leaves in
        // place.
        assertFalse(samovar.canBrew());
        // addWater must accept exactly SAMOVAR_WATER_ML and return true.
        assertTrue(samovar.addWater(EcologyConfig.SAMOVAR_WATER_ML.getAsInt()));
        assertEquals(SamovarBlockEntity.Lack.FUEL, samovar.lack());
        samovar.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL));
        assertEquals(SamovarBlockEntity.Lack.NOTHING, samovar.lack());
        Kit.tick(SamovarBlockEntity.brewTicks() + 2);
        assertTrue(TeapotItem.isFull(samovar.getItems().getStackInSlot(2)));
        // A brew is expected to use up all the water, leaving 0.
        assertEquals(0, samovar.water());
        // Once the pot is full the samovar will not brew again, and lack() turns to FULL_TEAPOT
        // rather than to a missing input.
        assertFalse(samovar.canBrew());
        assertEquals(SamovarBlockEntity.Lack.FULL_TEAPOT, samovar.lack());
    }

    /** No party without a full teapot or without enough cushions; a full pot with the cushions starts it. */
    @Test
    void teaPartyNeedsFullPotAndCushions() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, TeaBlocks.SAMOVAR.get());
        SamovarBlockEntity samovar = (SamovarBlockEntity) Kit.level().getBlockEntity(pos);
        ServerPlayer host = Kit.player(pos.east(2));
        ItemStack teapot = new ItemStack(TeaBlocks.TEAPOT.get());
        // TEAPOT_CUPS - 1 gives a pot one cup short of full, for example 3 of 4.
        TeapotItem.setCups(teapot, EcologyConfig.TEAPOT_CUPS.getAsInt() - 1);
        int needed = EcologyConfig.TEA_PARTY_CUSHIONS.getAsInt();
        // The cushions use the same spots as the first test, but only needed - 1 of them are
        // placed, so the count is one short.
        for (int i = 0; i < needed - 1; i++) {
            Kit.place(pos.offset(-3 + 2 * i, 0, -3), LoungeBlocks.LOUNGE_CUSHION.get());
        }
        TeaParty.tryStart(host, samovar, teapot);
        assertEquals(0, samovar.partyTicks(), "started with a pot not full");
        TeapotItem.setCups(teapot, EcologyConfig.TEAPOT_CUPS.getAsInt());
        // With the pot now full, the start must still fail for want of a cushion, and isFull
        // afterwards shows the failed start left the pot as it was.
        TeaParty.tryStart(host, samovar, teapot);
        assertEquals(0, samovar.partyTicks(), "started one cushion short");
        assertTrue(TeapotItem.isFull(teapot));
        // The last cushion goes on the south side, away from the northern row, and the start is
        // expected to succeed anyway.
        Kit.place(pos.offset(-3, 0, 3), LoungeBlocks.LOUNGE_CUSHION.get());
        TeaParty.tryStart(host, samovar, teapot);
        assertTrue(samovar.partyTicks() > 0);
    }

    /** Under vigor the overdose window is paused; once vigor ends the swallowed grams count again. */
    @Test
    void vigorPausesTheOverdose() {
        ServerPlayer player = Kit.player(Kit.spot());
        // The cast to int applies to the rounded-up grams before the multiplication: a threshold
        // of 2.5 gives ceil 3, so 750 is recorded.
        int threshold = (int) Math.ceil(Config.OVERDOSE_THRESHOLD_GRAMS.getAsDouble()) * 250;
        try {
            // Drinking comes first so that the consumption recorded next falls while vigor is
            // active.
            CupOfTeaItem.drink(player);
            PlayerOverdoseData.recordConsumption(player, threshold);
            Kit.tick(20);
            assertFalse(PlayerOverdoseData.isOverdosed(player));
            // Removing vigor by hand ends the pause, and the same recorded amount must then count
            // as an overdose within 20 ticks.
            player.removeEffect(TeaBlocks.VIGOR);
            Kit.tick(20);
            assertTrue(PlayerOverdoseData.isOverdosed(player));
        } finally {
            // The cleanup sits in finally, so it runs even when an assertion above fails.
            PlayerOverdoseData.onLogout(player.getUUID());
        }
    }

    /** A cup's vigor, run out, gives the configured kaif; at the bottom of withdrawal the same cup lifts more. */
    @Test
    void vigorLiftsKaifAndHalvesWithdrawal() {
        BlockPos pos = Kit.spot();
        // Smoke density in the chunk is set to 0 before the player is made, keeping it out of the
        // exact kaif sums asserted below.
        SmokeDensity.setDensity(Kit.level().getChunkAt(pos), 0);
        ServerPlayer player = Kit.player(pos);
        CupOfTeaItem.drink(player);
        // runVigor plays the whole effect through at once, so the kaif it gives is in place before
        // the check.
        runVigor(player);
        int perCup = EcologyConfig.TEA_KAIF.getAsInt();
        assertEquals(perCup, PlayerKaifData.getKaifValue(player));

        // The second cup is drunk from -40 kaif, where the expected gain is larger than in the
        // first round.
        PlayerKaifData.setKaifValue(player, -40);
        CupOfTeaItem.drink(player);
        runVigor(player);
        // Integer division gives the number of whole 600-tick intervals in the vigor: 180 seconds
        // is 3600 ticks, or 6 intervals, and a multiplier of 2 then adds (2 - 1) * 6 = 6 extra.
        int intervals = EcologyConfig.VIGOR_SECONDS.getAsInt() * 20 / 600;
        int extra = (EcologyConfig.VIGOR_WITHDRAWAL_MULTIPLIER.getAsInt() - 1) * intervals;
        // With TEA_KAIF at 5 and the numbers above, the expected total is -40 + 5 + 6 = -29.
        assertEquals(-40 + perCup + extra, PlayerKaifData.getKaifValue(player));
    }

    /** Seal rules: under the seal kaif does not fall either, a cast is refused with a reason, and burned grams do not count; a cast outside goes off. */
    @Test
    void sealStopsLossCastsAndGrams() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, SealBlocks.SOBRIETY_SEAL.get());
        ServerPlayer sober = Kit.player(pos.east(2));
        ServerPlayer free = Kit.player(pos.east(EcologyConfig.SEAL_RADIUS.getAsInt() + 4));
        // Taking 5 from 20 under the seal must leave the value at 20.
        PlayerKaifData.setKaifValue(sober, 20);
        PlayerKaifData.subtractKaif(sober, 5);
        assertEquals(20, PlayerKaifData.getKaifValue(sober), "kaif fell under the seal");

        // The refused cast has to be both cancelled and carry a non-null refusal.
        net.norralix.quasium.api.SmokeCastEvent blocked = cast(sober);
        assertTrue(blocked.isCanceled() && blocked.refusal() != null, "a cast under the seal is refused with a reason");
        // The free player stands SEAL_RADIUS + 4 blocks east, outside the field.
        assertFalse(cast(free).isCanceled(), "the seal reaches no further than its radius");
        try {
            PlayerOverdoseData.recordConsumption(sober, (int) Math.ceil(Config.OVERDOSE_THRESHOLD_GRAMS.getAsDouble()) * 250);
            Kit.tick(20);
            assertFalse(PlayerOverdoseData.isOverdosed(sober), "grams counted under the seal");
        } finally {
            PlayerOverdoseData.onLogout(sober.getUUID());
        }
    }

    /** Seal forging: quartz takes only a full bottle of dew, and only a smith who studied the seal and is within the kaif cap may strike. */
    @Test
    void sealIsForgedOnlyBySoberStudiedSmiths() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, net.norralix.quasium.block.ModBlocks.QUASIUM_ANVIL.get());
        var anvil = (QuasiumAnvilBlockEntity) Kit.level().getBlockEntity(pos);
        int full = Config.NOTE_BOTTLE_CAPACITY.getAsInt();
        String dew = net.norralix.quasium.magic.NoteType.DEW.id();
        anvil.getItemHandler().setStackInSlot(0, new ItemStack(Items.QUARTZ));
        // A bottle one short of NOTE_BOTTLE_CAPACITY must give no recipe, and an exactly full one
        // must give the seal item.
        anvil.getItemHandler().setStackInSlot(1, net.norralix.quasium.item.EssenceBottleItem.of(dew, full - 1));
        assertNull(anvil.getCurrentRecipe(), "a bottle short of full makes no seal");
        anvil.getItemHandler().setStackInSlot(1, net.norralix.quasium.item.EssenceBottleItem.of(dew, full));
        assertEquals(SealBlocks.SOBRIETY_SEAL_ITEM.get(), anvil.getCurrentRecipe().output().get());

        // high sits at cap + 1 and sober exactly at cap, so the limit is tested on both sides.
        int cap = EcologyConfig.SEAL_CRAFT_MAX_KAIF.getAsInt();
        ServerPlayer high = Kit.player(pos.east());
        ServerPlayer sober = Kit.player(pos.west());
        PlayerKaifData.setKaifValue(high, cap + 1);
        PlayerKaifData.setKaifValue(sober, cap);
        // The research entry is not recorded yet, so even the smith at the cap gets UNSTUDIED.
        assertEquals(QuasiumAnvilBlockEntity.Strike.UNSTUDIED, anvil.readiness(sober), "no seal before its research");
        for (ServerPlayer smith : java.util.List.of(high, sober)) {
            // Both smiths get the seal's research entry, so that any difference left between them
            // comes from kaif alone.
            net.norralix.quasium.mind.MindData.add(smith, "Research", SealBlocks.RESEARCH.toString());
        }
        assertEquals(QuasiumAnvilBlockEntity.Strike.LOW_KAIF, anvil.readiness(high), "one over the cap is turned away");
        assertEquals(QuasiumAnvilBlockEntity.Strike.READY, anvil.readiness(sober), "the cap itself may strike");
    }

    /**
     * Builds a frost_breath cast event for the player, with the spell looked up from Spells by the
     * same id, posts it on the NeoForge bus and returns it so the caller can read isCanceled() and
     * refusal().
     */
    static net.norralix.quasium.api.SmokeCastEvent cast(ServerPlayer player) {
        var id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("quasium", "frost_breath");
        return NeoForge.EVENT_BUS.post(new net.norralix.quasium.api.SmokeCastEvent(player, id,
                net.norralix.quasium.magic.Spells.get(id), null, false, 0, 0));
    }

    /**
     * Ticks the player's vigor instance directly until its duration reaches 0, passing an empty
     * callback, so the effect's per-tick work runs without the world advancing.
     */
    static void runVigor(ServerPlayer player) {
        net.minecraft.world.effect.MobEffectInstance vigor = player.getEffect(TeaBlocks.VIGOR);
        // With no vigor the loop does not run at all, and an infinite effect, whose duration is
        // -1, is not ticked either.
        while (vigor != null && vigor.getDuration() > 0) {
            vigor.tick(player, () -> { });
        }
    }
}
