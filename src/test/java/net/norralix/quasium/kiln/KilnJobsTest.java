package net.norralix.quasium.kiln;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KilnJobsTest {

    /** A world that has run a second, as any world a player clicks in has. */
    @BeforeAll
    static void settle() {
        if (Kit.level().getGameTime() < 20) {
            Kit.tick(20);
        }
    }


    /** Job 67: a sword and an ember bottle loaded through the kiln's item handler come out as an ember-infused sword. */
    @Test
    void kilnInfusesToolWithNote() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, KilnBlocks.SMOKE_KILN.get());
        IItemHandler hopper = Kit.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(hopper);
        int ml = Config.KILN_ML_PER_ITEM.getAsInt();
        assertTrue(hopper.insertItem(0, new ItemStack(Items.IRON_SWORD), false).isEmpty());
        assertTrue(hopper.insertItem(4, EssenceBottleItem.of(NoteType.EMBER.id(), ml + 5), false).isEmpty());
        assertTrue(hopper.extractItem(0, 1, true).isEmpty());
        for (int i = 0; i < 400 && NoteInfusion.of(hopper.getStackInSlot(0)) != NoteType.EMBER; i++) {
            Kit.tick(1);
        }
        assertEquals(NoteType.EMBER, NoteInfusion.of(hopper.getStackInSlot(0)));
        assertEquals(5, EssenceBottleItem.amountOf(hopper.getStackInSlot(4)));
        assertTrue(!hopper.extractItem(0, 1, true).isEmpty());
    }

    /** Job 68: a menthol-infused pickaxe breaks ice into an ice block instead of its usual loot. */
    @Test
    void mentholPickaxeKeepsIceWhole() {
        BlockPos ice = Kit.spot();
        Kit.place(ice, Blocks.ICE);
        ServerPlayer miner = Kit.player(ice.south(2));
        miner.setItemInHand(InteractionHand.MAIN_HAND, NoteInfusion.infused(new ItemStack(Items.IRON_PICKAXE), NoteType.MENTHOL));
        miner.gameMode.destroyBlock(ice);
        assertTrue(Kit.level().getBlockState(ice).isAir());
        int dropped = Kit.level().getEntitiesOfClass(ItemEntity.class, new AABB(ice).inflate(1),
                e -> e.getItem().is(Items.ICE)).stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(1, dropped);
    }

    /** Resin stretches a tool's durability by its percent; another note replaces the resin and the stretch goes with it. */
    @Test
    void resinStretchesDurabilityUntilReinfused() {
        int base = new ItemStack(Items.IRON_PICKAXE).getMaxDamage();
        ItemStack resin = NoteInfusion.infused(new ItemStack(Items.IRON_PICKAXE), NoteType.RESIN);
        assertEquals(base + base * Config.INFUSION_RESIN_DURABILITY_PCT.getAsInt() / 100, resin.getMaxDamage());
        assertEquals(base, NoteInfusion.infused(resin, NoteType.EMBER).getMaxDamage());
    }
}
