/*
 * Game tests for the Smoke Warden's friend roster, which is built up by the owner's named paper
 * and consulted whenever the warden chooses whom to fight. Each test claims a warden with `claim`,
 * then drives it through direct `interact`, `hurt` or posted damage events, and checks `isFriend`,
 * `getTarget` and `fuel`. Tests that wait on behaviour use a tick sequence, and the two that don't
 * assert and succeed at once. One test packs the warden into its item and places it again,
 * expecting coal and friends to survive. The last one loads a hand-built tag in the older
 * Owner/Whitelist layout.
 */
package net.norralix.quasium.gametest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.SmokeWardenEntity;
import net.norralix.quasium.golem.WardenGolems;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class WardenFriendGameTests {
    private WardenFriendGameTests() {
    }

    /**
     * Unlike the bare player helper, this moves the fake player to structure-relative (x, 0, z)
     * and adds it to the level, so the warden can actually see and target it.
     */
    private static ServerPlayer playerAt(GameTestHelper helper, String name, double x, double z) {
        ServerPlayer player = WardenGameTests.player(helper, name);
        Vec3 spot = helper.absoluteVec(new Vec3(x, 0, z));
        player.moveTo(spot.x, spot.y, spot.z, 180f, 0f);
        helper.getLevel().addNewPlayer(player);
        return player;
    }

    /**
     * A paper whose custom name is the player name to write down. The first test writes
     * "Paper-Friend" for a player called "paper-friend", so it expects the name match to ignore
     * case.
     */
    private static ItemStack paper(String name) {
        ItemStack paper = new ItemStack(Items.PAPER);
        paper.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return paper;
    }

    /**
     * Posts a damage event straight to the event bus rather than hurting the victim, so no health
     * is lost and only event listeners react. The source is a 1-point player attack by `attacker`.
     */
    private static void punch(ServerPlayer victim, ServerPlayer attacker) {
        NeoForge.EVENT_BUS.post(
                new LivingDamageEvent.Post(victim, new DamageContainer(victim.damageSources().playerAttack(attacker), 1f))
        );
    }

    @GameTest(template = WardenGameTests.TEMPLATE, timeoutTicks = 200)
    public static void ownerWritesAndCrossesOutFriendByPaper(GameTestHelper helper) {
        // One coal is enough for one shot. Fuel still at 1 later proves the warden held fire, and
        // fuel 0 proves it spent the coal on the friend.
        SmokeWardenEntity warden = WardenGameTests.warden(helper, 4.5f, 4.5f, 1);
        // The owner only holds and uses items here, so it is never added to the level.
        ServerPlayer owner = WardenGameTests.player(helper, "paper-owner");
        warden.claim(owner);
        ServerPlayer friend = playerAt(helper, "paper-friend", 4.5, 7.5);

        // The owner hands the warden a paper bearing the friend's name...
        owner.setItemInHand(InteractionHand.MAIN_HAND, paper("Paper-Friend"));
        // The owner holds the named paper, so interacting writes that player into the roster.
        warden.interact(owner, InteractionHand.MAIN_HAND);

        // ...so the warden leaves the friend alone even after being hit by him
        warden.hurt(warden.damageSources().playerAttack(friend), 1f);
        // Idling 60 ticks gives the warden time to retaliate for the hit before the check runs.
        helper.startSequence()
                .thenIdle(60)
                .thenExecute(() -> {
                    // Passing needs all three: still listed as a friend, no target, and no coal
                    // burned.
                    helper.assertTrue(warden.isFriend(friend.getUUID()) && warden.getTarget() == null && warden.fuel() == 1,
                            "warden aimed at a friend the owner wrote down");

                    // Sneak-using the same paper crosses the friend out again
                    owner.setShiftKeyDown(true);
                    // The owner still holds the same paper from before, and sneaking turns the use
                    // into a removal.
                    warden.interact(owner, InteractionHand.MAIN_HAND);
                    // Both writing and crossing out must leave the paper in hand.
                    helper.assertTrue(owner.getMainHandItem().is(Items.PAPER), "the paper got used up");

                    // The second hit comes after removal, so this time the warden must retaliate
                    // within the 200-tick timeout.
                    warden.hurt(warden.damageSources().playerAttack(friend), 1f);
                })
                .thenWaitUntil(() -> helper.assertTrue(warden.getTarget() == friend && warden.fuel() == 0,
                        "warden forgave a crossed out friend who hit it"))
                .thenExecute(() -> WardenGameTests.discard(warden, friend))
                .thenSucceed();
    }

    @GameTest(template = WardenGameTests.TEMPLATE, timeoutTicks = 200)
    public static void strangerCannotBefriendWarden(GameTestHelper helper) {
        SmokeWardenEntity warden = WardenGameTests.warden(helper, 4.5f, 4.5f, 1);
        // The real owner exists only to claim the warden and never enters the level.
        warden.claim(WardenGameTests.player(helper, "lonely-owner"));
        ServerPlayer stranger = playerAt(helper, "pushy-stranger", 4.5, 7.5);

        // Neither empty hand pokes nor paper grant friendship to a stranger
        warden.interact(stranger, InteractionHand.MAIN_HAND);
        // The paper carries the stranger's own exact name, so a refusal can only come from him not
        // being the owner.
        stranger.setItemInHand(InteractionHand.MAIN_HAND, paper("pushy-stranger"));
        warden.interact(stranger, InteractionHand.MAIN_HAND);
        helper.assertFalse(warden.isFriend(stranger.getUUID()),
                "a stranger wrote himself into the friend list");

        // Being refused must not protect the stranger: a hit from him has to make him the target.
        warden.hurt(warden.damageSources().playerAttack(stranger), 1f);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(warden.getTarget() == stranger,
                        "warden let a stranger hit it"))
                .thenExecute(() -> WardenGameTests.discard(warden, stranger))
                .thenSucceed();
    }

    @GameTest(template = WardenGameTests.TEMPLATE, timeoutTicks = 200)
    public static void wardenStandsUpForFriendInPvp(GameTestHelper helper) {
        SmokeWardenEntity warden = WardenGameTests.warden(helper, 4.5f, 4.5f, 1);
        // The owner is placed in the level here, unlike in the paper tests, because it is the
        // victim of the second punch.
        ServerPlayer owner = playerAt(helper, "guarded-owner", 2.5, 2.5);
        warden.claim(owner);
        ServerPlayer bystander = playerAt(helper, "pvp-bystander", 6.5, 2.5);
        ServerPlayer bully = playerAt(helper, "pvp-bully", 4.5, 7.5);

        // A fight between strangers is none of the warden's business
        punch(bystander, bully);
        helper.startSequence()
                .thenIdle(30)
                .thenExecute(() -> {
                    // Thirty idle ticks give the warden a window to react wrongly before this
                    // check.
                    helper.assertTrue(warden.getTarget() == null,
                            "warden took sides in a fight between strangers");

                    // ...but bully the owner and it fights back
                    punch(owner, bully);
                })
                .thenWaitUntil(() -> helper.assertTrue(warden.getTarget() == bully,
                        "warden watched its owner get beaten"))
                .thenExecute(() -> WardenGameTests.discard(warden, owner, bystander, bully))
                .thenSucceed();
    }

    @GameTest(template = WardenGameTests.TEMPLATE)
    public static void ownerPicksWardenUpWithCoalAndFriends(GameTestHelper helper) {
        // Three coal gives a fuel count that must match exactly after the round trip.
        SmokeWardenEntity warden = WardenGameTests.warden(helper, 4.5f, 4.5f, 3);
        ServerPlayer owner = WardenGameTests.player(helper, "carry-owner");
        ServerPlayer friend = playerAt(helper, "carry-friend", 1.5, 1.5);
        // Claiming after the friend is placed makes the owner's UUID a roster entry too, which the
        // final check confirms.
        warden.claim(owner);

        // Befriend the neighbour — the roster must travel along
        owner.setItemInHand(InteractionHand.MAIN_HAND, paper("carry-friend"));
        warden.interact(owner, InteractionHand.MAIN_HAND);

        // Strangers cannot lift the warden
        ServerPlayer stranger = WardenGameTests.player(helper, "carry-stranger");
        stranger.setShiftKeyDown(true);
        warden.interact(stranger, InteractionHand.MAIN_HAND);
        helper.assertFalse(warden.isRemoved(), "a stranger carried the warden off");

        // Shift + empty hand picks it up — coal and friends included
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        owner.setShiftKeyDown(true);
        warden.interact(owner, InteractionHand.MAIN_HAND);
        // A successful pick-up both removes the entity and leaves the warden item in the owner's
        // main hand.
        helper.assertTrue(warden.isRemoved() && owner.getMainHandItem().is(WardenGolems.SMOKE_WARDEN_ITEM.get()),
                "owner could not pick the warden up");

        // Placing the item must bring back the coal and friends in the placed warden
        owner.setShiftKeyDown(false);
        // The block just under the spawn spot, hit on its top face, so the item places the warden
        // back on the floor.
        BlockPos ground = helper.absolutePos(new BlockPos(4, -1, 4));
        owner.getMainHandItem().useOn(new UseOnContext(owner, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        SmokeWardenEntity placed = helper.findOneEntity(WardenGolems.SMOKE_WARDEN.get());
        // The placed entity is a new warden, so fuel 3 and both roster entries must have come
        // through the item.
        helper.assertTrue(placed.fuel() == 3 && placed.isFriend(friend.getUUID()) && placed.isFriend(owner.getUUID()),
                "the warden lost its coal or friends on the way");

        WardenGameTests.discard(placed, friend);
        helper.succeed();
    }

    /**
     * Old wardens kept their players in a "Whitelist" tag next to an "Owner" tag. Loading such
     * a warden must keep all of them and reset its max health to the configured value.
     */
    @GameTest(template = WardenGameTests.TEMPLATE)
    public static void oldWardenKeepsWhitelistAndTakesNewHealth(GameTestHelper helper) {
        // Zero coal keeps this warden from firing while its tag is being rewritten.
        SmokeWardenEntity warden = WardenGameTests.warden(helper, 4.5f, 4.5f, 0);
        UUID owner = UUID.randomUUID();
        UUID friend = UUID.randomUUID();
        // Raising the base max health 10 above the configured value makes a reset on load
        // observable.
        warden.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Config.WARDEN_MAX_HEALTH.getAsInt() + 10);

        // Starting from the warden's own full save keeps every other field valid. Dropping
        // "Friends" leaves only the older tags to carry the players.
        CompoundTag old = warden.saveWithoutId(new CompoundTag());
        old.remove("Friends");
        old.putUUID("Owner", owner);
        ListTag whitelist = new ListTag();
        // The list holds UUIDs in NBT int-array form, one each for owner and friend.
        whitelist.add(NbtUtils.createUUID(owner));
        whitelist.add(NbtUtils.createUUID(friend));
        old.put("Whitelist", whitelist);
        // Reloading the same entity applies the rewritten tag in place.
        warden.load(old);

        // A fresh random UUID must not match, so loading cannot have turned into "everyone is a
        // friend".
        helper.assertTrue(warden.isFriend(owner) && warden.isFriend(friend) && !warden.isFriend(UUID.randomUUID()),
                "old whitelist got lost on load");
        helper.assertTrue(warden.getMaxHealth() == Config.WARDEN_MAX_HEALTH.getAsInt(),
                "old warden kept its old max health");

        WardenGameTests.discard(warden);
        helper.succeed();
    }
}
