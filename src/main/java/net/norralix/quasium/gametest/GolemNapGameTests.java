/*
 * Tests the clay golem's nap. A name-tagged golem smokes at a hookah from GolemSmokeTestKit until
 * it sleeps in one particular bed and says so in chat. It must then ignore other damage and an
 * empty-hand click, keep sleeping through a save and reload, and wake only when a player attacks
 * it. A FakePlayer subclass owns the golem and records the chat it receives, and the steps run as
 * a timed GameTest sequence in which the reloaded entity replaces the original.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.GolemNap;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.SmokeMarks;

@PrefixGameTestTemplate(false)
@GameTestHolder("quasium")
public final class GolemNapGameTests {
    private static final String TEMPLATE = "empty";

    private GolemNapGameTests() {
    }

    /// Head of the test bed.
    private static final BlockPos HEAD = new BlockPos(7, 1, 1);

    /**
     * Places the foot one block south of HEAD and the head at HEAD, both facing north, as two
     * separate block sets.
     */
    private static void bed(GameTestHelper helper) {
        BlockState foot = Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.NORTH)
                .setValue(BedBlock.PART, BedPart.FOOT);
        helper.setBlock(HEAD.south(), foot);
        helper.setBlock(HEAD, foot.setValue(BedBlock.PART, BedPart.HEAD));
    }

    /**
     * Matches a player-chat line ("chat.type.text") whose first argument, the sender, reads
     * Korvin512 and whose second is a translatable message with the given key; any other message
     * is skipped.
     */
    private static boolean said(List<Component> heard, String key) {
        return heard.stream().anyMatch(line -> line.getContents() instanceof TranslatableContents chat
                && chat.getKey().equals("chat.type.text")
                && chat.getArgs()[1] instanceof Component text
                && text.getContents() instanceof TranslatableContents words
                && words.getKey().equals(key)
                && ((Component) chat.getArgs()[0]).getString().equals("Korvin512"));
    }

    /// Asleep in the right bed, not merely anywhere with the pose flag set.
    private static boolean asleepInBed(GameTestHelper helper, ClayGolemEntity golem) {
        // getSleepingPos is a world position and HEAD is relative to the test, so HEAD goes
        // through absolutePos before the comparison.
        return golem.isSleeping()
                && golem.getSleepingPos().map(helper.absolutePos(HEAD)::equals).orElse(false);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 2800)
    public static void ashulbekSmokesTenPuffsSleepsInABedAndWakesOnlyFromAKick(GameTestHelper helper) {
        HookahBlockEntity hookah = GolemSmokeTestKit.lounge(helper, GolemSmokeTestKit.WEST);
        bed(helper);
        List<Component> heard = new ArrayList<>();
        // Only non-overlay messages are recorded, so action-bar text never reaches said().
        FakePlayer owner = new FakePlayer(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "korvin-host")) {
            @Override
            public void displayClientMessage(Component message, boolean overlay) {
                if (!overlay) {
                    heard.add(message);
                }
            }
        };
        // The seat is converted to world coordinates, and the player stands on the centre of that
        // block.
        BlockPos seat = helper.absolutePos(new BlockPos(4, 1, 7));
        owner.moveTo(seat.getX() + 0.5, seat.getY(), seat.getZ() + 0.5);
        helper.getLevel().addNewPlayer(owner);
        // The staff is in the main hand while GolemSmokeTestKit.smoker runs; the same hand then
        // carries the name tag.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));

        ClayGolemEntity golem = GolemSmokeTestKit.smoker(helper, owner, new BlockPos(1, 1, 7));
        ItemStack tag = new ItemStack(Items.NAME_TAG);
        tag.set(DataComponents.CUSTOM_NAME, Component.literal("Korvin512"));
        owner.setItemInHand(InteractionHand.MAIN_HAND, tag);
        // The tagged name Korvin512 is what said() expects as the chat sender.
        owner.interactOn(golem, InteractionHand.MAIN_HAND);
        helper.assertTrue(golem.hasCustomName()
                && golem.getCustomName().getString().equals("Korvin512"), "the name tag should rename the golem");

        // Keep the hookah going until the flag is cleared.
        boolean[] smoking = {true};
        // A one-element array lets the lambdas inside smokeAlong see the flag cleared at the first
        // sequence step.
        GolemSmokeTestKit.smokeAlong(helper, hookah, owner, smoking);
        // Holds the entity to check, so steps after the reload use the reloaded golem rather than
        // the old one.
        ClayGolemEntity[] sleeper = {golem};
        // thenWaitUntil repeats the check every tick until it passes or the 2800-tick timeout ends
        // the test; the failure text reports puffs from the NAP attachment and the journal keys.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(asleepInBed(helper, golem),
                        "after 10 puffs the golem should sleep in the bed, puffs "
                                + golem.getExistingData(SmokeMarks.NAP).map(GolemNap::puffs).orElse(0)
                                + ", journal " + ProgramTestKit.keys(golem)))
                .thenExecute(() -> {
                    smoking[0] = false;
                    helper.assertTrue(said(heard, "quasium.golem.korvin.home"),
                            "it says it goes to warm up at home, heard " + heard);
                    // Damage from elsewhere does not wake it...
                    golem.hurt(helper.getLevel().damageSources().generic(), 1.0F);
                    // ...nor does a right click with an empty hand.
                    owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    owner.interactOn(golem, InteractionHand.MAIN_HAND);
                })
                .thenIdle(40)
                .thenExecute(() -> {
                    // After 40 idle ticks the golem must still be in the bed; the golem is then
                    // saved and reloaded, and the copy goes into sleeper.
                    helper.assertTrue(asleepInBed(helper, golem),
                            "damage from elsewhere and a right click do not wake it");
                    // The nap should survive a save and load.
                    sleeper[0] = ProgramTestKit.reload(helper, golem, ProgramTestKit.saved(golem));
                })
                .thenIdle(20)
                .thenExecute(() -> {
                    helper.assertTrue(asleepInBed(helper, sleeper[0]), "the nap survives a save and load");
                    // A player's attack on the reloaded golem is the kick that should end the nap.
                    owner.attack(sleeper[0]);
                })
                .thenWaitUntil(() -> helper.assertFalse(sleeper[0].isSleeping(),
                        "a kick from a player wakes it"))
                .thenExecute(() -> {
                    helper.assertTrue(ProgramTestKit.keys(sleeper[0]).contains("quasium.golem.log.nap_kicked"),
                            "the kick goes to the journal");
                    // The fake player was added to the level by hand, so it is removed the same
                    // way before the test succeeds.
                    helper.getLevel().removePlayerImmediately(owner, Entity.RemovalReason.DISCARDED);
                })
                .thenSucceed();
    }

}
