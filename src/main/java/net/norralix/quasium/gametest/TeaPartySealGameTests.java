/*
 * Runs game tests for the tea party and the sobriety seal. The party test checks that a samovar
 * needs enough cushions before it starts a party from a full teapot, that the party clears smog in
 * the 3x3 chunks around it, that it serves kaif and removes nausea every second, and that it
 * speeds recovery from withdrawal back to zero. soberMinute imitates the normal per-tick recovery
 * by rewriting the timestamp that recovery keeps in the player's persistent data. The seal tests
 * check that a seal blocks kaif changes, casts and gram counting within its radius, and that it
 * can only be forged from quartz and a full dew bottle by a smith who has the research and a kaif
 * no higher than the cap. Each test clears overdose records and smog in finally blocks so other
 * tests are not affected.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.ecology.ChunkSmog;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.event.ModEvents;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.tea.SamovarBlockEntity;
import net.norralix.quasium.tea.SealBlocks;
import net.norralix.quasium.tea.TeaBlocks;
import net.norralix.quasium.tea.TeaParty;
import net.norralix.quasium.tea.TeapotItem;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class TeaPartySealGameTests {
    private static final String TEMPLATE = "empty";
    private static final int UNITS_PER_GRAM = 250;
    /**
     * Starting kaif for the party's players; the kaif gained is measured from this value.
     */
    private static final int WITHDRAWAL = -40;
    /**
     * Persistent-data key holding the game tick of the player's last normal recovery; soberMinute
     * writes it to fake how much time has passed.
     */
    private static final String USUAL_RECOVERY_STAMP = "QuasiumLastKaifRecoveryTick";

    private TeaPartySealGameTests() {}

    // The tea party hurries the sober return: withdrawal -40 climbs back to zero
    // in the tea party's minutes, not the usual recovery's.
    // The party runs from the samovar, on the cushion lattice.
    @GameTest(template = TEMPLATE, batch = "v07_tea_party")
    public static void teaPartyNeedsCushionsThenCuresWithdrawalAndSmog(GameTestHelper helper) {
        // The samovar stands at y=1 so the cushions and players can share its height.
        ServerLevel level = helper.getLevel();
        BlockPos samovarPos = new BlockPos(4, 1, 4);
        helper.setBlock(samovarPos, TeaBlocks.SAMOVAR.get());
        SamovarBlockEntity samovar = (SamovarBlockEntity) helper.getBlockEntity(samovarPos);
        ItemStack teapot = new ItemStack(TeaBlocks.TEAPOT.get());
        // The teapot is filled to TEAPOT_CUPS so that TeapotItem.isFull holds, which a party start
        // needs.
        TeapotItem.setCups(teapot, EcologyConfig.TEAPOT_CUPS.getAsInt());
        // The host stands one block east of the samovar with a kaif of 0.
        ServerPlayer host = SmogMobGameTests.smoker(helper, "tea-host", 0, samovarPos.east());

        // no cushions, no party
        TeaParty.tryStart(host, samovar, teapot);
        // A refused start must leave the party timer at 0 and the teapot still full.
        helper.assertTrue(samovar.partyTicks() == 0 && TeapotItem.isFull(teapot),
                "a tea party started without cushions");
        // place as many cushions as the party needs
        int needed = EcologyConfig.TEA_PARTY_CUSHIONS.getAsInt();
        // Cushions are placed two blocks apart along z=1; for four of them that gives x = 1, 3, 5
        // and 7.
        for (int i = 0; i < needed; i++) {
            helper.setBlock(new BlockPos(1 + i * 2, 1, 1), LoungeBlocks.LOUNGE_CUSHION.get());
        }
        // Smog for the party to lift in all 3x3 chunks around.
        List<LevelChunk> around = new ArrayList<>();
        SmokeDensity.forChunksAround(level, helper.absolutePos(samovarPos), 1, around::add);
        for (LevelChunk chunk : around) {
            // Smog is set to exactly the party's cleanse amount, so one cleanse should bring every
            // chunk to level 0. Density is zeroed so smoke does not change kaif.
            SmokeDensity.setSmog(chunk, new ChunkSmog(EcologyConfig.TEA_PARTY_SMOG_CLEANSE.getAsInt(), 0, 0));
            SmokeDensity.setDensity(chunk, 0);
        }
        // All three start at -40. zoneOnly is served directly, guest recovers with the party, and
        // lonely recovers without it, for comparison.
        ServerPlayer zoneOnly = SmogMobGameTests.smoker(helper, "tea-zone-only", -40, samovarPos.west());
        ServerPlayer guest = SmogMobGameTests.smoker(helper, "tea-guest", -40, samovarPos.west());
        ServerPlayer lonely = SmogMobGameTests.smoker(helper, "tea-lonely", -40, samovarPos.west());
        try {
            TeaParty.tryStart(host, samovar, teapot);
            int minutes = EcologyConfig.TEA_PARTY_MINUTES.getAsInt();
            // A minute is 60 seconds of 20 ticks, so 1200 ticks; a 3-minute party lasts 3600
            // ticks.
            int partyTicks = minutes * 1200;
            helper.assertTrue(samovar.partyTicks() == partyTicks,
                    "four cushions and a full teapot did not start the party");
            // Starting the party empties the teapot down to zero cups.
            helper.assertTrue(TeapotItem.cups(teapot) == 0, "the party left tea in the teapot");
            helper.assertTrue(around.size() == 9 && around.stream().allMatch(
                            chunk -> SmokeDensity.smog(chunk).level() == 0),
                    "the party did not lift the smog in all 3x3 chunks around, " + around.size()
                            + " of them are loaded");

            // 1. a smoker in the zone is served every second of the party
            zoneOnly.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200));
            // Serves once per second with the ticks left, from partyTicks - 20 down to 0. A
            // 3600-tick party makes 180 calls, one for each second.
            for (int left = partyTicks - 20; left >= 0; left -= 20) {
                TeaParty.serve(left, List.of(zoneOnly));
            }
            // Kaif gained is the final value minus the starting -40.
            int kaifInZone = PlayerKaifData.getKaifValue(zoneOnly) - WITHDRAWAL;
            int expectedKaif = EcologyConfig.TEA_PARTY_KAIF_PER_MINUTE.getAsInt() * minutes;
            helper.assertTrue(kaifInZone == expectedKaif,
                    "the tea zone lifted kaif by " + kaifInZone + ", expected " + expectedKaif);
            helper.assertFalse(zoneOnly.hasEffect(MobEffects.CONFUSION),
                    "the tea zone left the nausea");

            // 2. with the party — back to zero within a minute of the party's length
            int tipsyMinutes = soberMinute(guest, partyTicks, minutes + 2);
            // 3. without it — the usual recovery is slow
            int coldMinutes = soberMinute(lonely, 0, minutes + 2);
            // Logs both recovery results so the two speeds can be compared in the server log.
            QuasiumMod.LOGGER.info(
                    "tea party: withdrawal {} gone at minute {}, without tea still there after {} minutes: {}",
                    WITHDRAWAL, tipsyMinutes, minutes + 2, PlayerKaifData.getKaifValue(lonely));
            // A result of 0 or -1 fails here. Otherwise the party must bring withdrawal to zero
            // within one minute of its own length.
            helper.assertTrue(tipsyMinutes > 0 && Math.abs(tipsyMinutes - minutes) <= 1,
                    "the tea party with the usual recovery took withdrawal " + WITHDRAWAL
                            + " to zero at minute " + tipsyMinutes);
            // Only -1 passes, meaning normal recovery alone did not reach zero within minutes + 2.
            helper.assertTrue(coldMinutes < 0,
                    "the usual recovery alone cured withdrawal " + WITHDRAWAL + " by minute " + coldMinutes);

            // 4. the party ends after its minutes
            for (int t = 0; t < partyTicks; t++) {
                // Ticking the samovar once for each party tick should count the timer down to 0.
                SamovarBlockEntity.serverTick(level, samovar.getBlockPos(), samovar.getBlockState(), samovar);
            }
            helper.assertTrue(samovar.partyTicks() == 0, "the party outlived its " + minutes + " minutes");
        } finally {
            // Clears the smog that was set in every collected chunk and drops the three test
            // players' overdose records, even when an assert has failed.
            around.forEach(chunk -> SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR));
            List.of(zoneOnly, guest, lonely).forEach(p -> PlayerOverdoseData.onLogout(p.getUUID()));
        }
        helper.succeed();
    }

    // Steps a player through the usual kaif recovery once a second, served by the party
    // while it lasts; returns the minute withdrawal reaches zero, or -1 if it never does.
    private static int soberMinute(ServerPlayer player, int partyTicks, int maxMinutes) {
        // The level's game time does not move during the loop, so simulated time is given only
        // through the recovery stamp.
        long real = player.level().getGameTime();
        final int step = 20;
        int ticks = 0;
        // The simulated tick when the recovery handler last fired; 0 stands for the start.
        int lastRealTick = 0;
        // The bound is inclusive, so maxMinutes * 1200 itself is tried as well.
        while (ticks <= maxMinutes * 1200) {
            // Sets the stamp so the handler sees ticks - lastRealTick elapsed. For example, with
            // real 1000, ticks 60 and lastRealTick 0 the stamp is 940, which is 60 ticks ago.
            player.getPersistentData().putLong(USUAL_RECOVERY_STAMP, real - (ticks - lastRealTick));
            // Calls the mod's living-tick handler directly with a Post event, just as one game
            // tick would.
            ModEvents.onLivingTick(new EntityTickEvent.Post(player));
            if (ticks > lastRealTick
                    && player.getPersistentData().getLong(USUAL_RECOVERY_STAMP) == real) {
                lastRealTick = ticks;
            }
            if (ticks < partyTicks) {
                // Party service goes on only while simulated time is inside the party, with
                // partyTicks - ticks as the ticks left.
                TeaParty.serve(partyTicks - ticks, List.of(player));
            }
            if (PlayerKaifData.getKaifValue(player) >= 0) {
                // Rounds to the nearest minute; 4400 ticks is 3.67 minutes, which gives 4.
                return Math.round(ticks / 1200f);
            }
            ticks += step;
        }
        return -1;
    }

    // The sobriety seal protects by distance, not by possession. Wherever a
    // player stands inside its radius: no kaif in either direction, no casts, no grams
    // counting.
    @GameTest(template = TEMPLATE, batch = "v07_seal")
    public static void sealStopsCastsKaifAndGrams(GameTestHelper helper) {
        BlockPos sealPos = new BlockPos(1, 1, 1);
        helper.setBlock(sealPos, SealBlocks.SOBRIETY_SEAL.get());
        // This player is two blocks from the seal on each horizontal axis, with a starting kaif of
        // 20.
        ServerPlayer sober = SmogMobGameTests.smoker(helper, "sober-inside", 20, new BlockPos(3, 1, 3));
        // This player is SEAL_RADIUS + 4 blocks east of the seal, outside its radius along x.
        ServerPlayer drunk = SmogMobGameTests.smoker(helper, "sober-outside", 20,
                sealPos.east(EcologyConfig.SEAL_RADIUS.getAsInt() + 4));
        // The checks run one tick after the seal and players are placed, and the test succeeds
        // from inside that callback.
        helper.runAfterDelay(1, () -> {
            try {
                // Adding 5 under the seal must leave kaif at 20, and subtracting 5 must do the
                // same.
                PlayerKaifData.addKaif(sober, 5);
                helper.assertTrue(PlayerKaifData.getKaifValue(sober) == 20,
                        "kaif rose under the seal");
                PlayerKaifData.subtractKaif(sober, 5);
                helper.assertTrue(PlayerKaifData.getKaifValue(sober) == 20,
                        "kaif fell under the seal");
                // Outside it, ordinary charging works — the seal reaches by distance.
                PlayerKaifData.addKaif(drunk, 5);
                helper.assertTrue(PlayerKaifData.getKaifValue(drunk) > 20, "the seal reached too far");

                // A blocked cast must be canceled and also carry a refusal reason.
                SmokeCastEvent blocked = cast(sober);
                helper.assertTrue(blocked.isCanceled() && blocked.refusal() != null,
                        "a cast went off under the seal");
                helper.assertFalse(cast(drunk).isCanceled(),
                        "the seal refused a cast outside its radius");

                int threshold = (int) Math.ceil(Config.OVERDOSE_THRESHOLD_GRAMS.getAsDouble())
                        * UNITS_PER_GRAM;
                // Records a full threshold of grams for the sealed player; tickCheck must then
                // find no overdose.
                PlayerOverdoseData.recordConsumption(sober, threshold);
                PlayerOverdoseData.tickCheck(sober);
                helper.assertFalse(PlayerOverdoseData.isOverdosed(sober), "grams counted under the seal");
            } finally {
                // Only the sealed player's overdose record is cleared here, since that player is
                // the only one given grams.
                PlayerOverdoseData.onLogout(sober.getUUID());
            }
            helper.succeed();
        });
    }

    /**
     * The seal is forged from quartz and a full bottle of dew, and only by a smith who
     * has studied its research and whose kaif is within the cap.
     */
    @GameTest(template = TEMPLATE)
    public static void sealIsForgedOnlyBySoberSmiths(GameTestHelper helper) {
        BlockPos anvilPos = new BlockPos(4, 1, 4);
        helper.setBlock(anvilPos, ModBlocks.QUASIUM_ANVIL.get());
        QuasiumAnvilBlockEntity anvil = (QuasiumAnvilBlockEntity) helper.getBlockEntity(anvilPos);
        // A bottle's capacity is what counts as full, so the check uses cup and cup - 1.
        int cup = net.norralix.quasium.Config.NOTE_BOTTLE_CAPACITY.getAsInt();

        // 1. quartz and a bottle one short of full — no seal
        anvil.getItemHandler().setStackInSlot(0, new ItemStack(net.minecraft.world.item.Items.QUARTZ));
        // A dew bottle one short of full must give no recipe even with quartz in slot 0.
        anvil.getItemHandler().setStackInSlot(1, net.norralix.quasium.item.EssenceBottleItem
                .of(net.norralix.quasium.magic.NoteType.DEW.id(), cup - 1));
        helper.assertTrue(anvil.getCurrentRecipe() == null, "the seal took a bottle that is not full");

        // 2. a full bottle of dew makes the recipe
        anvil.getItemHandler().setStackInSlot(1, net.norralix.quasium.item.EssenceBottleItem
                .of(net.norralix.quasium.magic.NoteType.DEW.id(), cup));
        // With a full bottle the recipe has to exist and have the seal item as its output.
        helper.assertTrue(anvil.getCurrentRecipe() != null
                        && anvil.getCurrentRecipe().output().get()
                                == net.norralix.quasium.tea.SealBlocks.SOBRIETY_SEAL_ITEM.get(),
                "quartz and a full bottle of dew should forge the seal");

        // 3. the smith's research and kaif decide whether the strike goes through
        int cap = EcologyConfig.SEAL_CRAFT_MAX_KAIF.getAsInt();
        // The two smiths stand on each side of the cap: cap + 1 is refused and cap itself is
        // accepted, so the limit includes the cap.
        ServerPlayer burner = SmogMobGameTests.smoker(helper, "high-smith", cap + 1, anvilPos.east());
        ServerPlayer craftsman = SmogMobGameTests.smoker(helper, "sober-smith", cap, anvilPos.east());
        // until the research is studied, the smith cannot forge the seal
        helper.assertTrue(anvil.readiness(craftsman)
                        == net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity.Strike.UNSTUDIED,
                "the seal was forged before its research node");
        // Both smiths are given the seal's research node so that only their kaif differs in the
        // checks that follow.
        net.norralix.quasium.mind.MindData.add(burner, "Research",
                net.norralix.quasium.tea.SealBlocks.RESEARCH.toString());
        net.norralix.quasium.mind.MindData.add(craftsman, "Research",
                net.norralix.quasium.tea.SealBlocks.RESEARCH.toString());

        helper.assertTrue(anvil.readiness(burner)
                        == net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity.Strike.LOW_KAIF,
                "a smith with kaif " + (cap + 1) + " may forge the seal");
        helper.assertTrue(anvil.readiness(craftsman)
                        == net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity.Strike.READY,
                "a smith with kaif " + cap + " is turned away");
        helper.succeed();
    }

    /**
     * Posts a frost_breath SmokeCastEvent for the player on the NeoForge event bus and returns the
     * same event afterwards, so callers can read whether a listener canceled it and why.
     */
    private static SmokeCastEvent cast(ServerPlayer player) {
        var id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("quasium", "frost_breath");
        return NeoForge.EVENT_BUS.post(new SmokeCastEvent(player, id, Spells.get(id),
                null, false, 0, 0));
    }
}
