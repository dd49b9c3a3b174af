/*
 * Game tests that spawn passive mobs in an empty template, build a page from a shape name and a
 * heart name through PageTestKit, and fire it through strike, hitBlock or pulse. Each then asserts
 * on what the heart should leave behind: motion, effects, attributes, health, armor, block states
 * or payloads sent to a player. Spawn positions are template-relative and the helper converts
 * them. The whisper and growth tests call PageAction directly, so they convert positions to
 * absolute coordinates themselves.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageAction;
import net.norralix.quasium.magic.page.effect.HeartRegistry;
import net.norralix.quasium.network.OreGlowPacket;

// Checks that each page heart applies its effect to real mobs.
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public class PageHeartGameTests {

    /**
     * With PrefixGameTestTemplate(false) this name is used as given, not prefixed by the class
     * name, so every test shares one structure.
     */
    private static final String TEMPLATE = "empty";

    /**
     * Delegates to SmokecraftGameTests so these tests build their caster the same way; the
     * arguments pass through unchanged.
     */
    private static ServerPlayer caster(GameTestHelper helper) {
        return SmokecraftGameTests.caster(helper, 4, 1, 0.0f);
    }

    /**
     * The husk spawns with no AI at height 1, so any movement, effect or damage it shows comes
     * from the page.
     */
    private static Husk husk(GameTestHelper helper, float x, float z) {
        return helper.spawnWithNoFreeWill(EntityType.HUSK, x, 1, z);
    }

    @GameTest(template = TEMPLATE)
    public static void gustBlowsAFoeAwayAndDashesTheCasterAlongHisLook(GameTestHelper helper) {
        ServerPlayer caster = caster(helper);

        Husk husk = husk(helper, 4.5f, 4.5f);
        PageTestKit.strike(caster, PageTestKit.page("beam", "gust"), husk);
        // The 0.2 floor keeps small drift or rounding from passing as a gust push along positive
        // z.
        helper.assertTrue(husk.getDeltaMovement().z > 0.2,
                "the husk should fly away from the caster, got " + husk.getDeltaMovement());

        // The same caster is struck by a self-shaped page, and his dash must reach 0.5, a stronger
        // threshold than the push on the husk.
        PageTestKit.strike(caster, PageTestKit.page("self", "gust"), caster);
        helper.assertTrue(caster.getDeltaMovement().z > 0.5,
                "the caster should dash where he looks, got " + caster.getDeltaMovement());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void clarityCleansesTheLongestHarmOfAnAllyAndLightsUpAFoe(GameTestHelper helper) {
        ServerPlayer caster = caster(helper);

        Villager ally = helper.spawnWithNoFreeWill(EntityType.VILLAGER, 2.5f, 1, 4.5f);
        // Durations are 400 and 100 ticks, so poison is the longest harm and the one clarity
        // should remove.
        ally.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 0));   // the long one
        ally.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));  // the short one
        Husk foe = husk(helper, 6.5f, 4.5f);

        CompiledPage page = PageTestKit.page("beam", "clarity");
        // One compiled page is used on both targets, so the differing results depend on whether
        // the target is an ally or a foe.
        PageTestKit.strike(caster, page, ally);
        PageTestKit.strike(caster, page, foe);

        helper.assertFalse(ally.hasEffect(MobEffects.POISON), "the long poison should be gone");
        helper.assertTrue(ally.hasEffect(MobEffects.WEAKNESS), "only one harm is cleansed");
        helper.assertTrue(foe.hasEffect(MobEffects.GLOWING), "the foe should glow");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void blastHurtsFoesAroundTheHitAndBreaksNoBlocks(GameTestHelper helper) {
        ServerPlayer caster = caster(helper);

        Husk struck = husk(helper, 4.5f, 5.5f);
        // This husk is one block off the struck one in x and z and is never hit directly, so
        // damage to it can only come from the blast's area.
        Husk beside = husk(helper, 5.5f, 6.5f);
        BlockPos wall = new BlockPos(4, 1, 7);
        // The stone sits right behind the husks at z 7 and must still be there after the blast.
        helper.setBlock(wall, Blocks.STONE);

        PageTestKit.strike(caster, PageTestKit.page("beam", "blast"), struck);

        helper.assertTrue(struck.getHealth() < struck.getMaxHealth(), "the struck husk is not hurt");
        helper.assertTrue(beside.getHealth() < beside.getMaxHealth(), "the husk beside it is not hurt");
        helper.assertBlockPresent(Blocks.STONE, wall);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void whisperShowsTheOresAroundAWave(GameTestHelper helper) {
        List<CustomPacketPayload> sent = new ArrayList<>();
        // This player records every payload sent to it into the list, which lets the test inspect
        // the ore glow packet.
        ServerPlayer caster = AdvancementTestKit.realPlayer(helper, "ore-whisperer", sent);
        var corner = helper.absoluteVec(new Vec3(4.5, 1, 4.5));
        // moveTo takes absolute coordinates, so the template-relative corner is converted first.
        caster.moveTo(corner.x, corner.y, corner.z);

        BlockPos ore = new BlockPos(1, 1, 1);
        helper.setBlock(ore, Blocks.DIAMOND_ORE);

        CompiledPage whisper = PageTestKit.page("wave", "whisper");
        // pulse is called directly at the caster's position instead of letting a wave travel, so
        // the whole test runs in one tick.
        PageAction.INSTANCE.pulse(PageTestKit.cast(caster, whisper, 1f), caster.position(), 4);

        // The packet carries absolute positions, so the ore is converted before the contains
        // check.
        var diamond = helper.absolutePos(ore);
        boolean shown = sent.stream().anyMatch(payload ->
                payload instanceof OreGlowPacket glow
                        && glow.positions().contains(diamond));
        helper.assertTrue(shown, "the diamond ore should glow for the caster");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void stickinessSlowsAFoeAndTakesItsJump(GameTestHelper helper) {
        Husk husk = husk(helper, 4.5f, 4.5f);

        PageTestKit.strike(caster(helper), PageTestKit.page("beam", "sticky"), husk);

        MobEffectInstance slow = husk.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // Amplifiers count from zero, so amplifier 1 is Slowness II; a null effect fails instead
        // of throwing.
        helper.assertTrue(slow != null && slow.getAmplifier() == 1, "stickiness is slowness two");
        helper.assertTrue(husk.getAttributeValue(Attributes.JUMP_STRENGTH) == 0.0,
                "a stuck husk cannot jump");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void growthRipensTheWheatItTouches(GameTestHelper helper) {
        BlockPos crop = new BlockPos(4, 2, 4);
        // Wheat needs farmland below it to stay placed, so the farmland goes in first.
        helper.setBlock(crop.below(), Blocks.FARMLAND);
        helper.setBlock(crop, Blocks.WHEAT);

        CompiledPage growth = PageTestKit.page("cone", "growth");
        PageAction.INSTANCE.hitBlock(PageTestKit.cast(caster(helper), growth, 10f), helper.absolutePos(crop));

        int age = helper.getBlockState(crop).getValue(CropBlock.AGE);
        // Newly placed wheat has age 0, so any age above 0 shows that growth acted.
        helper.assertTrue(age > 0, "the wheat should grow, age " + age);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void calmMakesAMobForgetItsTargetAndHurtNobody(GameTestHelper helper) {
        Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 4.5f, 1, 4.5f);
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, 6.5f, 1, 6.5f);
        zombie.setTarget(pig);

        PageTestKit.strike(caster(helper), PageTestKit.page("beam", "calm"), zombie);
        helper.assertTrue(zombie.getTarget() == null, "the calm zombie still hunts");
        // The target is set again after the strike, and calm must block the new target as well as
        // clear the old one.
        zombie.setTarget(pig);
        helper.assertTrue(zombie.getTarget() == null, "a calm zombie cannot pick a new target");

        float pigHealth = pig.getHealth();
        // The pig is hurt directly with a mob attack source from the calm zombie, so no AI is
        // needed, and its health must stay unchanged.
        pig.hurt(helper.getLevel().damageSources().mobAttack(zombie), 3f);
        helper.assertValueEqual(pig.getHealth(), pigHealth, "the pig health after a calm bite");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void dissolveTakesFourArmorPoints(GameTestHelper helper) {
        Husk husk = husk(helper, 4.5f, 4.5f);
        // A base armor of 10 leaves room to take away 4 without hitting zero, so the result can
        // only be 6.
        husk.getAttribute(Attributes.ARMOR).setBaseValue(10);
        int armor = husk.getArmorValue();

        PageTestKit.strike(caster(helper), PageTestKit.page("beam", "dissolve"), husk);

        helper.assertValueEqual(husk.getArmorValue(), armor - 4, "armor after dissolve");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void shacklesHoldAFoeInPlaceForThreeSeconds(GameTestHelper helper) {
        Husk husk = husk(helper, 4.5f, 4.5f);

        PageTestKit.strike(caster(helper), PageTestKit.page("beam", "shackles"), husk);

        MobEffectInstance rooted = husk.getEffect(HeartRegistry.ROOTED);
        // 60 ticks is three seconds at 20 ticks per second. It is read in the same tick as the
        // strike, so the full duration is still left.
        helper.assertTrue(rooted != null && rooted.getDuration() == 60,
                "the husk should be rooted for 60 ticks");
        helper.assertTrue(husk.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0.0,
                "a rooted husk cannot walk");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void carapaceShieldsAnAllyButNotAFoe(GameTestHelper helper) {
        ServerPlayer caster = caster(helper);
        Villager ally = helper.spawnWithNoFreeWill(EntityType.VILLAGER, 2.5f, 1, 4.5f);
        Husk foe = husk(helper, 6.5f, 4.5f);

        CompiledPage page = PageTestKit.page("beam", "carapace");
        PageTestKit.strike(caster, page, ally);
        PageTestKit.strike(caster, page, foe);

        // Four absorption points are two hearts; the check uses at least four so absorption the
        // villager already had still passes.
        helper.assertTrue(ally.getAbsorptionAmount() >= 4f, "the villager should get four absorption");
        helper.assertFalse(foe.hasEffect(MobEffects.ABSORPTION), "carapace never shields a foe");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void blindnessBlindsAFoeAndMakesItLoseTheTarget(GameTestHelper helper) {
        Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 4.5f, 1, 4.5f);
        // The pig is spawned inline just so the zombie has a target to lose.
        zombie.setTarget(helper.spawnWithNoFreeWill(EntityType.PIG, 6.5f, 1, 6.5f));

        PageTestKit.strike(caster(helper), PageTestKit.page("beam", "blind"), zombie);

        helper.assertTrue(zombie.hasEffect(MobEffects.BLINDNESS), "the zombie is not blind");
        helper.assertTrue(zombie.getTarget() == null, "a blind zombie loses its target");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void decayWeakensAFoeAndWearsItsArmor(GameTestHelper helper) {
        Husk husk = husk(helper, 4.5f, 4.5f);
        husk.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));

        PageTestKit.strike(caster(helper), PageTestKit.page("beam", "decay"), husk);

        helper.assertTrue(husk.hasEffect(MobEffects.WEAKNESS), "the husk is not weak");
        // A new chestplate starts with zero damage, so a damage value of exactly 10 is all the
        // wear from decay.
        helper.assertValueEqual(husk.getItemBySlot(EquipmentSlot.CHEST).getDamageValue(), 10,
                "chestplate wear");
        helper.succeed();
    }
}
