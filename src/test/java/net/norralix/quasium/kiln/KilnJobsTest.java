/*
 * Checks the smoke kiln and the effects that note infusions give to tools and weapons. Kiln tests
 * load the block through the item handler it exposes on its top face: tools go into slots 0 and 1
 * and the essence bottle into slot 4, then the test ticks until NoteInfusion reports the note,
 * giving up after 400 ticks. Effect tests skip the kiln and build infused stacks directly with
 * NoteInfusion.infused. Expected amounts come from Config, so the checks follow whatever values it
 * holds. The zombie helper spawns a mob centred on a block for the weapon checks.
 */
package net.norralix.quasium.kiln;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.screen.SmokeKilnScreen;

import org.junit.jupiter.api.Test;

class KilnJobsTest {

    /** Job 67: the kiln opens its screen; a sword and an ember bottle loaded through its item handler come out as an ember-infused sword. */
    @Test
    void kilnInfusesToolWithNote() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, KilnBlocks.SMOKE_KILN.get());
        // The local player stands one block north, so the click at pos reaches the kiln.
        Kit.local(pos.north());
        Kit.click(pos);
        assertInstanceOf(SmokeKilnScreen.class, Minecraft.getInstance().screen, "a plain click opens the kiln's screen");
        // The handler is asked for from the UP side, the way a hopper above would reach it.
        IItemHandler hopper = Kit.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(hopper);
        int ml = Config.KILN_ML_PER_ITEM.getAsInt();
        assertTrue(hopper.insertItem(0, new ItemStack(Items.IRON_SWORD), false).isEmpty());
        // The bottle holds ml + 5, so one infusion that spends KILN_ML_PER_ITEM leaves exactly 5;
        // with ml = 10 the bottle goes 15 → 5.
        assertTrue(hopper.insertItem(4, EssenceBottleItem.of(NoteType.EMBER.id(), ml + 5), false).isEmpty());
        // A simulated extract (true leaves the slot unchanged) must find nothing, so a tool still
        // waiting for its infusion can't be pulled out.
        assertTrue(hopper.extractItem(0, 1, true).isEmpty());
        // Stops as soon as the sword carries ember, or after 400 ticks; the assertion below then
        // reports a timeout.
        for (int i = 0; i < 400 && NoteInfusion.of(hopper.getStackInSlot(0)) != NoteType.EMBER; i++) {
            Kit.tick(1);
        }
        assertEquals(NoteType.EMBER, NoteInfusion.of(hopper.getStackInSlot(0)));
        assertEquals(5, EssenceBottleItem.amountOf(hopper.getStackInSlot(4)));
        assertTrue(!hopper.extractItem(0, 1, true).isEmpty());
    }

    /**
     * Job 68: a menthol-infused pickaxe names its note in its tooltip and breaks ice into an ice block instead of its usual
     * loot; a dew-infused rod cast into water and reeled in after the bite lands an extra catch at the hook.
     */
    @Test
    void mentholPickaxeKeepsIceWhole() {
        BlockPos ice = Kit.spot();
        Kit.place(ice, Blocks.ICE);
        ServerPlayer miner = Kit.player(ice.south(2));
        miner.setItemInHand(InteractionHand.MAIN_HAND, NoteInfusion.infused(new ItemStack(Items.IRON_PICKAXE), NoteType.MENTHOL));
        List<Component> tooltip = Screen.getTooltipFromItem(Minecraft.getInstance(), miner.getMainHandItem());
        // The infusion line is expected right after the item name, at tooltip index 1.
        assertEquals(Component.translatable("quasium.infusion.tooltip", NoteType.MENTHOL.displayName()).getString(), tooltip.get(1).getString());
        miner.gameMode.destroyBlock(ice);
        assertTrue(Kit.level().getBlockState(ice).isAir());
        // Adds up the ice item counts within one block of the broken spot; ice normally drops
        // nothing without Silk Touch, so a count of 1 shows the infusion's drop.
        int dropped = Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(ice).inflate(1),
                e -> e.getItem().is(Items.ICE)).stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(1, dropped);

        BlockPos shore = Kit.spot();
        // Water fills z 2 to 4 one level down, so the cast lands over water; the catch is then
        // searched for around the middle, z 3.
        for (int z = 2; z <= 4; z++) {
            Kit.place(shore.offset(0, -1, z), Blocks.WATER);
        }
        ServerPlayer fisher = Kit.local(shore);
        // A pitch of 30 tilts the view downward toward the water before casting.
        fisher.setXRot(30);
        Kit.hold(NoteInfusion.infused(new ItemStack(Items.FISHING_ROD), NoteType.DEW));
        Kit.click();
        // The first click casts; the wait gives the bobber time to get a bite before the second
        // click reels it in.
        Kit.tick(600);
        Kit.click();
        List<ItemStack> extra = Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(shore.offset(0, -1, 3)).inflate(1),
                e -> true).stream().map(ItemEntity::getItem).toList();
        // Only one item entity may lie near the hook: the extra catch, whose stack size must equal
        // INFUSION_DEW_EXTRA_DROPS.
        assertEquals(1, extra.size(), "one extra catch at the hook");
        assertEquals(Config.INFUSION_DEW_EXTRA_DROPS.getAsInt(), extra.get(0).getCount());
        assertTrue(fisher.getInventory().contains(extra.get(0).copyWithCount(1)), "the catch is the player's");
    }

    /** Resin stretches a tool's durability by its percent; another note replaces the resin and the stretch goes with it. */
    @Test
    void resinStretchesDurabilityUntilReinfused() {
        Kit.host();
        int base = new ItemStack(Items.IRON_PICKAXE).getMaxDamage();
        ItemStack resin = NoteInfusion.infused(new ItemStack(Items.IRON_PICKAXE), NoteType.RESIN);
        // Multiplies before dividing so small percents don't truncate to zero: with an iron
        // pickaxe (250) and 20 percent, 250 + 5000 / 100 = 300.
        assertEquals(base + base * Config.INFUSION_RESIN_DURABILITY_PCT.getAsInt() / 100, resin.getMaxDamage());
        // Infusing the resin pickaxe with ember replaces the note, and the max damage drops back
        // to base.
        assertEquals(base, NoteInfusion.infused(resin, NoteType.EMBER).getMaxDamage());
    }

    /** Kiln rules: only damageable tools and a bottle holding essence go in; a tool already carrying the note is skipped and may leave while the working bottle stays; a bottle spent to nothing turns back into glass. */
    @Test
    void kilnSlotAndBottleRules() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, KilnBlocks.SMOKE_KILN.get());
        IItemHandler hopper = Kit.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        // insertItem returns what it couldn't take, so a non-empty result means the slot refused
        // the item.
        assertFalse(hopper.insertItem(0, new ItemStack(Items.APPLE), false).isEmpty(), "an apple is no tool");
        assertFalse(hopper.insertItem(4, EssenceBottleItem.of(NoteType.EMBER.id(), 0), false).isEmpty(), "an empty bottle is refused");

        int ml = Config.KILN_ML_PER_ITEM.getAsInt();
        // This sword already carries ember, the same note as the bottle below, so the kiln has
        // nothing to do with it.
        assertTrue(hopper.insertItem(0, NoteInfusion.infused(new ItemStack(Items.IRON_SWORD), NoteType.EMBER), false).isEmpty());
        assertTrue(hopper.insertItem(4, EssenceBottleItem.of(NoteType.EMBER.id(), ml), false).isEmpty());
        Kit.tick(5);
        assertFalse(Kit.level().getBlockState(pos).getValue(SmokeKilnBlock.LIT), "a sword already of ember is skipped");
        // The bottle keeps its full amount, so no essence was spent on the skipped sword.
        assertEquals(ml, EssenceBottleItem.amountOf(hopper.getStackInSlot(4)));
        assertFalse(hopper.extractItem(0, 1, true).isEmpty(), "the finished sword may leave");
        assertTrue(hopper.extractItem(4, 1, true).isEmpty(), "a bottle that can still infuse stays");

        // The pickaxe in slot 1 uses up the bottle's ml exactly, leaving 0.
        assertTrue(hopper.insertItem(1, new ItemStack(Items.IRON_PICKAXE), false).isEmpty());
        for (int i = 0; i < 400 && NoteInfusion.of(hopper.getStackInSlot(1)) != NoteType.EMBER; i++) {
            Kit.tick(1);
        }
        assertEquals(NoteType.EMBER, NoteInfusion.of(hopper.getStackInSlot(1)));
        assertTrue(hopper.getStackInSlot(4).is(Items.GLASS_BOTTLE), "a bottle spent to 0 ml is a glass bottle again");
        assertFalse(hopper.extractItem(4, 1, true).isEmpty(), "and may leave");
        // One more tick lets the kiln see it has no work and clear LIT.
        Kit.tick(1);
        assertFalse(Kit.level().getBlockState(pos).getValue(SmokeKilnBlock.LIT), "the kiln goes out with nothing to do");
    }

    /** Weapon infusions: ember sets the struck mob alight; ash turns a finishing blow on a weakened mob into 1 ml of ash instead of its drops. */
    @Test
    void infusedWeaponRules() {
        BlockPos pos = Kit.spot();
        ServerPlayer fighter = Kit.player(pos.south(2));
        Zombie struck = zombie(pos.west(2));
        fighter.setItemInHand(InteractionHand.MAIN_HAND, NoteInfusion.infused(new ItemStack(Items.IRON_SWORD), NoteType.EMBER));
        // The freshly spawned zombie must not already be burning, or the next check would prove
        // nothing.
        assertTrue(struck.getRemainingFireTicks() <= 0);
        fighter.attack(struck);
        assertTrue(struck.getRemainingFireTicks() > 0, "an ember sword sets the zombie on fire");
        struck.discard();

        Zombie weak = zombie(pos.east(2));
        weak.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        // A drop chance above 1 makes the helmet drop on a normal death, so empty ground
        // afterwards shows the ash kill suppressed drops.
        weak.setDropChance(EquipmentSlot.HEAD, 2.0F);
        // At 0.1 health a single sword hit is a finishing blow.
        weak.setHealth(0.1F);
        fighter.setItemInHand(InteractionHand.MAIN_HAND, NoteInfusion.infused(new ItemStack(Items.IRON_SWORD), NoteType.ASH));
        fighter.attack(weak);
        assertTrue(weak.isDeadOrDying());
        assertEquals(List.of(), Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos.east(2)).inflate(3)), "the ash-burned body drops nothing");
        // Adds up the ml across every ash bottle in the main inventory, so the ash must be counted
        // whichever slot it lands in.
        int ash = fighter.getInventory().items.stream().filter(stack -> EssenceBottleItem.typeOf(stack).equals(NoteType.ASH.id()))
                .mapToInt(EssenceBottleItem::amountOf).sum();
        assertEquals(1, ash, "the finisher gets 1 ml of ash");
    }

    /** A nectar hoe reaps every ripe crop of the 3x3 around the clicked one and leaves young ones standing. */
    @Test
    void nectarHoeReapsRipeCropsAround() {
        BlockPos centre = Kit.spot();
        // One corner of the 3x3 stays young at age 3; the other eight are set to age 7, the
        // carrots' ripe age.
        BlockPos young = centre.offset(1, 0, 1);
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            Kit.place(pos.below(), Blocks.FARMLAND);
            // Farmland goes under each spot first, then the crop state is set directly with its
            // age.
            Kit.level().setBlockAndUpdate(pos, ((CropBlock) Blocks.CARROTS).getStateForAge(pos.equals(young) ? 3 : 7));
        }
        ServerPlayer farmer = Kit.player(centre.south(3));
        Kit.use(farmer, centre, NoteInfusion.infused(new ItemStack(Items.IRON_HOE), NoteType.NECTAR));
        // Replanted at age 0 in the game; the stand-in's carrots drop no seed, so reaped ones are left as air here.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            BlockState crop = Kit.level().getBlockState(pos);
            // A spot without carrots counts as age 0, so both a reaped spot left empty and one
            // replanted at age 0 pass.
            assertEquals(pos.equals(young) ? 3 : 0, crop.is(Blocks.CARROTS) ? (int) crop.getValue(CropBlock.AGE) : 0, pos.toString());
        }
    }

    /**
     * Spawns a zombie centred on the block at pos and returns it.
     */
    static Zombie zombie(BlockPos pos) {
        Zombie zombie = EntityType.ZOMBIE.create(Kit.level());
        zombie.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        Kit.level().addFreshEntity(zombie);
        return zombie;
    }
}
